/*
 * Checks how a quick login reports failures: server refusal, empty user-centre URL, no server, a
 * null callback, a limited device and a stopped net task. The expected fail codes are 0 for a
 * refusal with the message "desc[code]", -2 at once for an empty URL, -3 when no data comes back,
 * and 10 after the limited-device tip is confirmed.
 */
package brasaria.android.account.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.os.AsyncTask;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import brasaria.android.R;
import brasaria.android.AccountResult;
import brasaria.android.StandInTestBase;
import brasaria.android.pay.Brasaria_Entry_Model;

public class AccountErrorsTest extends StandInTestBase {

	@Test
	public void serverRefusalGivesStatusAndDescWithCode() throws Exception {
		// Without a sessionId the server refuses; its status 0 becomes the fail code, and its code
		// 1001 follows the description in brackets.
		Brasaria_Entry_Model.getInstance().netInitData.setSessionId(null);

		AccountResult result = login("device-1");

		assertEquals(Integer.valueOf(0), result.failCode);
		assertEquals("sessionId is missing[1001]", result.message);
	}

	@Test
	public void emptyUserCentreUrlFailsAtOnce() throws Exception {
		Brasaria_Entry_Model.getInstance().netInitData.setUser_url("");

		AccountResult result = new AccountResult();
		// No waitFor: the -2 failure must be reported synchronously, before any background work.
		new Brasaria_Account_Net_Login_Quick(activity, result).Login_Quick("device-1");

		assertEquals(Integer.valueOf(-2), result.failCode);
		assertEquals(activity.getString(R.string.brasaria_net_usercenterurl_error), result.message);
	}

	@Test
	public void noServerGivesNoData() throws Exception {
		server.stop();

		AccountResult result = login("device-1");

		assertEquals(Integer.valueOf(-3), result.failCode);
		assertEquals(activity.getString(R.string.brasaria_http_error_nodata), result.message);
	}

	@Test
	public void noServerWithoutCallbackCrashesNothing() throws Exception {
		server.stop();
		List<String> answers = new ArrayList<String>();
		Brasaria_Account_Net_Login_Quick login = new Brasaria_Account_Net_Login_Quick(activity, null);
		login.setLogin_Net_callback(answers::add);
		// Two calls are made, yet exactly one null answer is expected; with no server the raw hook
		// gets null instead of text, and a null main callback throws nothing.
		login.Login_Quick(null);
		login.Login_Quick("device-1");
		waitFor(() -> !answers.isEmpty());

		assertEquals(Collections.singletonList(null), answers);
	}

	@Test
	public void limitedLoginShowsTipAndConfirmFails() throws Exception {
		AccountResult result = new AccountResult();
		new Brasaria_Account_Net_Login_Quick(activity, result).Login_Quick("limited-device");
		// The tip appears through the main looper, so the test waits for the dialog rather than
		// the callback.
		waitFor(() -> ShadowDialog.getLatestDialog() != null);

		Dialog tip = ShadowDialog.getLatestDialog();
		assertEquals("This device may not log in.", ((TextView) tip.findViewById(R.id.brasaria_tip_message)).getText().toString());
		assertFalse(result.heard());
		// The callback is still silent until this click, which delivers code 10 with the server's
		// message and closes the tip.
		tip.findViewById(R.id.brasaria_tip_confirm).performClick();

		assertEquals(Integer.valueOf(10), result.failCode);
		assertEquals("This device may not log in.", result.message);
		assertFalse(tip.isShowing());
	}

	@Test
	public void stoppedNetGivesNoCallback() throws Exception {
		AccountResult result = new AccountResult();
		Brasaria_Account_Net_Login_Quick login = new Brasaria_Account_Net_Login_Quick(activity, result);
		// With the net stopped, the task still runs to FINISHED but delivers nothing to the
		// callback.
		login.setNetStop(true);
		login.Login_Quick("device-1");
		waitFor(() -> login.mTask.getStatus() == AsyncTask.Status.FINISHED);

		assertEquals(AsyncTask.Status.FINISHED, login.mTask.getStatus());
		assertFalse(result.heard());
	}
}
