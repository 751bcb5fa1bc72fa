/*
 * Base for tests that need a game already set up. Before each test it starts a server, builds a
 * Robolectric Activity, stores it in Brasaria_Entry_Model, and sets netInitData to the server's
 * /ucenter URL and a session id; after each test the server is stopped. The helpers wait for
 * background work by idling the main looper, run a quick login as a game would, and read the game
 * log back.
 */
package brasaria.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import brasaria.android.account.net.Brasaria_Account_Net_Login_Quick;
import brasaria.android.info.NetInitData;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.statistics.Brasaria_Statistics_Mode;
import brasaria.stubs.StandInServer;

/** A game's setup (its Activity and netInitData) against the stand-in server, started for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTestBase {
	protected StandInServer server;
	protected Activity activity;

	@Before
	public void startGame() throws Exception {
		// Started first because netInitData needs server.getPort().
		server = startServer();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Static SDK state; each test overwrites it so it never sees a previous test's Activity.
		Brasaria_Entry_Model.mActivity = activity;
		NetInitData netInitData = new NetInitData();
		netInitData.setUser_url("http://localhost:" + server.getPort() + "/ucenter");
		netInitData.setSessionId("session-1");
		// Replaces netInitData as a whole, discarding any push URL or session id a previous test
		// changed.
		Brasaria_Entry_Model.getInstance().netInitData = netInitData;
	}

	/**
	 * Subclasses override this to serve other data; PushPollAndLogTest uses a fixed port and a
	 * messages file.
	 */
	protected StandInServer startServer() throws Exception {
		// "limited-device" is the id AccountErrorsTest logs in with to get the refusal tip.
		return new StandInServer(0, null, List.of("limited-device"));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until done (the AsyncTasks work in the background), 10 s at most. */
	protected static void waitFor(BooleanSupplier done) throws InterruptedException {
		// 1000 rounds of 10 ms give the 10 s limit; waitFor returns quietly on timeout, so callers
		// must assert afterwards.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			// Idling runs whatever was posted to the main looper, such as AsyncTask results
			// reaching the callbacks.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Login_Quick as a game calls it, until the callback is heard. */
	protected AccountResult login(String deviceId) throws Exception {
		AccountResult result = new AccountResult();
		new Brasaria_Account_Net_Login_Quick(activity, result).Login_Quick(deviceId);
		waitFor(result::heard);
		return result;
	}

	protected List<JSONObject> gameLog() throws Exception {
		List<JSONObject> entries = new ArrayList<JSONObject>();
		File file = activity.getFileStreamPath(Brasaria_Statistics_Mode.GameLogFile);
		// No file means nothing has been logged yet, which gives an empty list.
		if (file.exists()) {
			for (String line : Files.readAllLines(file.toPath())) {
				entries.add(new JSONObject(line));
			}
		}
		return entries;
	}
}
