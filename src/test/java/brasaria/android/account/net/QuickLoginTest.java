/*
 * Runs quick login end to end against the test server. An unknown device id registers and a known
 * one logs in, and the saved random device id is read from SD storage first, then private storage,
 * with a record under the old file name moved to the new one. A raw-answer hook takes the place of
 * the normal callback for its own instance only. Game log tags show that a registration records
 * both account-register and account-login.
 */
package brasaria.android.account.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import brasaria.android.AccountResult;
import brasaria.android.StandInTestBase;
import brasaria.android.info.UserInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;

public class QuickLoginTest extends StandInTestBase {

	private List<String> gameLogTags() throws Exception {
		List<String> tags = new ArrayList<String>();
		for (JSONObject entry : gameLog()) {
			tags.add(entry.getString("tag"));
		}
		return tags;
	}

	@Test
	public void quickLoginWithSavedDeviceId() throws Exception {
		// The first login registers device-1; the second logs in with it and gets the same token.
		AccountResult first = login("device-1");
		AccountResult again = login("device-1");

		assertTrue(again.success);
		JSONObject data = again.userinfo.getJSONObject("data");
		assertEquals("speedyLogin", data.getString("loginType"));
		assertEquals(first.token, again.token);
		UserInfo user = Brasaria_Entry_Model.getInstance().userInfo;
		// The token the callback receives is the user id, while the user token is data's "token".
		assertEquals(again.token, user.getUserID());
		assertEquals(data.getString("userName"), user.getUserName());
		assertEquals(data.getString("token"), user.getUserToken());
		// Register plus login for the first call, then one login for the second.
		assertEquals(List.of("account-register", "account-login", "account-login"), gameLogTags());
		// Entry 2 belongs to the second login and carries the same user id.
		assertEquals(again.token, gameLog().get(2).getString("uid"));
	}

	@Test
	public void quickLoginOnNewDeviceRegisters() throws Exception {
		AccountResult result = login(null);

		assertTrue(result.success);
		assertEquals("speedyRegister", result.userinfo.getJSONObject("data").getString("loginType"));
		// Registering without an id creates a 32-character random device id and saves it.
		assertEquals(32, Brasaria_Account_Net_Login_Quick.GetUserRandomDeviceId(activity).length());
		assertEquals(List.of("account-register", "account-login"), gameLogTags());
	}

	@Test
	public void createRandomDeviceIdSavesIt() throws Exception {
		AccountResult result = new AccountResult();
		new Brasaria_Account_Net_CreateRandomDeviceId(activity, result).CreateRandomDeviceId();
		waitFor(result::heard);

		assertTrue(result.success);
		// The new id arrives as the token, with no userinfo, and is the one saved.
		assertNull(result.userinfo);
		assertEquals(result.token, Brasaria_Account_Net_Login_Quick.GetUserRandomDeviceId(activity));
	}

	@Test
	public void savedDeviceIdIsReadFromSdCardThenPhoneAndOldRecordMoves() throws Exception {
		// Storage is mounted so the SD helpers work; both copies use one file name with different
		// ids, so the result shows which copy wins.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Brasaria_Statics.SaveDataToSD("{\"RandomDeviceId\":\"sd-id\"}".getBytes(), "ImplicitLogon_newver");
		Brasaria_Statics.SaveDataToPhone(activity, "{\"RandomDeviceId\":\"phone-id\"}".getBytes(), "ImplicitLogon_newver");
		// The SD copy wins while storage is mounted.
		assertEquals("sd-id", Brasaria_Account_Net_Login_Quick.GetUserRandomDeviceId(activity));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// Unmounted storage makes the SD lookup fail, so the private copy is read.
		assertEquals("phone-id", Brasaria_Account_Net_Login_Quick.GetUserRandomDeviceId(activity));

		activity.deleteFile("ImplicitLogon_newver");
		// Only an old-name record is left, to check that it is still found.
		Brasaria_Statics.SaveDataToPhone(activity, "{\"RandomDeviceId\":\"old-id\"}".getBytes(), "ImplicitLogon");
		assertEquals("old-id", Brasaria_Account_Net_Login_Quick.GetUserRandomDeviceId(activity));
		// Reading it moves the record: the old file is deleted and the new-name file is written.
		assertFalse(activity.getFileStreamPath("ImplicitLogon").exists());
		assertTrue(activity.getFileStreamPath("ImplicitLogon_newver").exists());
	}

	@Test
	public void rawAnswerHookGetsTheDecryptedAnswer() throws Exception {
		List<String> answers = new ArrayList<String>();
		AccountResult result = new AccountResult();
		Brasaria_Account_Net_Login_Quick login = new Brasaria_Account_Net_Login_Quick(activity, result);
		login.setLogin_Net_callback(answers::add);
		login.Login_Quick("device-2");
		waitFor(() -> !answers.isEmpty());

		JSONObject answer = new JSONObject(answers.get(0));
		assertEquals("1", answer.getString("status"));
		assertEquals("speedyRegister", answer.getJSONObject("data").getString("loginType"));
		// With the hook set, the main callback hears nothing.
		assertFalse(result.heard());

		// the hook is that instance's own: a later login on another screen completes through its callback
		AccountResult later = login("device-3");
		assertTrue(later.success);
		// The first instance's hook still holds a single answer.
		assertEquals(1, answers.size());
	}
}
