/*
 * Runs the push poll against a local server on the port from brasaria.cfg's initPushUrl, then
 * checks push log entries. The server holds message lists keyed by pCode, and the poll must come
 * back with only the list for the cfg's pCode. callback records successes and counts failures, and
 * waitFor drives the main looper until one arrives.
 */
package brasaria.android.PushServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

import brasaria.android.StandInTestBase;
import brasaria.android.info.GameInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.stubs.StandInServer;

public class PushPollAndLogTest extends StandInTestBase {

	private final List<JSONObject> successes = new ArrayList<JSONObject>();
	/**
	 * Written by callback when results are posted to the main looper, and read by the waitFor
	 * conditions.
	 */
	private int fails;

	private final Brasaria_Push_Net.Push_Net_callback callback = new Brasaria_Push_Net.Push_Net_callback() {
		@Override
		public void Push_Success(int flag, JSONObject obj) {
			// Every successful poll in these tests must report flag 1.
			assertEquals(1, flag);
			successes.add(obj);
		}

		@Override
		public void Push_Fail() {
			fails++;
		}
	};

	/** On brasaria.cfg's initPushUrl port, with one message for the cfg's pCode. */
	@Override
	protected StandInServer startServer() throws Exception {
		File messages = File.createTempFile("messages", ".json");
		messages.deleteOnExit();
		// Two lists under different keys; getting only the first back shows the poll sent the
		// cfg's pCode.
		Files.write(messages.toPath(), "{\"1001200234\":[{\"msgId\":\"m1\",\"content\":\"Hello\"}],\"other\":[{\"msgId\":\"m2\"}]}".getBytes());
		// Port 18080 is the port in the cfg's initPushUrl, as PushHelpersTest checks.
		return new StandInServer(18080, messages.getPath(), List.of());
	}

	@Test
	public void pushPollGetsTheMessagesForThePCode() throws Exception {
		// Cleared so the test can show that PushStart fills the phone info map itself.
		Brasaria_Statics.mMapPhoneInfo = null;

		new Brasaria_Push_Net(activity, callback).PushStart();
		waitFor(() -> !successes.isEmpty());

		JSONObject answer = successes.get(0);
		assertEquals("1", answer.getString("status"));
		assertEquals("[{\"msgId\":\"m1\",\"content\":\"Hello\"}]", answer.getJSONObject("data").getJSONArray("messages").toString());
		assertEquals(android.os.Build.MODEL, Brasaria_Statics.mMapPhoneInfo.get("p_info_model"));
	}

	@Test
	public void pushPollWithoutServerFails() throws Exception {
		// Points the poll at this server's port before stopping it, so the request reaches nothing
		// and has to fail.
		Brasaria_Entry_Model.getInstance().netInitData.setPushServer_Url("http://localhost:" + server.getPort() + "/push");
		server.stop();

		new Brasaria_Push_Net(activity, callback).PushStart();
		waitFor(() -> fails > 0);

		// Exactly one Push_Fail and no success.
		assertEquals(1, fails);
		assertTrue(successes.isEmpty());
	}

	@Test
	public void pushLogIsSavedWithItsFieldsAndTag() throws Exception {
		GameInfo game = new GameInfo();
		game.setRoleId("role-7");
		game.setRoleName("Knight");
		// Set here and cleared in finally, because Brasaria_Entry_Model is a process singleton and
		// a leftover role would appear in later tests' entries.
		Brasaria_Entry_Model.getInstance().mGameInfo = game;
		try {
			Brasaria_PushServer_Statics.SendPushLog(activity, Brasaria_PushServer_Statics.PushLogType_push, "m1", "1", "ot", "oi", "0");
			Brasaria_PushServer_Statics.SendPushLog(activity, Brasaria_PushServer_Statics.PushLogType_click, "m1", "1", "ot", "oi", "0");
			// An unknown log type, 12345, is expected to be saved with the click tag.
			Brasaria_PushServer_Statics.SendPushLog(activity, 12345, "m1", "1", "ot", "oi", "0");
		} finally {
			Brasaria_Entry_Model.getInstance().mGameInfo = null;
		}

		List<JSONObject> log = gameLog();
		assertEquals(3, log.size());
		JSONObject push = log.get(0);
		assertEquals("msg-push", push.getString("tag"));
		assertEquals("70001", push.getString("type"));
		assertEquals("1001", push.getString("msgServiceId"));
		// Equals the channel getChannel returns in PushHelpersTest; these fixed ids come from the
		// test app's configuration, not from the call.
		assertEquals("2002", push.getString("msgChannelId"));
		assertEquals("3", push.getString("platformId"));
		assertEquals("4", push.getString("msgLocaleId"));
		assertEquals("role-7", push.getString("roleId"));
		assertEquals("Knight", push.getString("roleName"));
		assertEquals("m1", push.getString("messageid"));
		assertEquals("oi", push.getString("orderInfo"));
		// ucenterUrl is the user_url that StandInTestBase set for this test.
		assertEquals(Brasaria_Entry_Model.getInstance().netInitData.getUser_url(), push.getString("ucenterUrl"));
		assertEquals("msg-click", log.get(1).getString("tag"));
		assertEquals("msg-click", log.get(2).getString("tag"));
	}
}
