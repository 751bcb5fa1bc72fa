/*
 * Test callback that records what a login reported, so tests can poll heard() and then check the
 * fields. Success and Fail each fill their own fields, and heard() turns true once either has run.
 */
package brasaria.android;

import org.json.JSONObject;

import brasaria.android.account.net.Brasaria_Account_Net;

/** What a game's Account_Net_callback heard. */
public class AccountResult implements Brasaria_Account_Net.Account_Net_callback {
	public Integer failCode;
	public String message;
	public String token;
	public JSONObject userinfo;
	public boolean success;

	public boolean heard() {
		return success || failCode != null;
	}

	@Override
	public void Fail(int code, String msg) {
		failCode = code;
		message = msg;
	}

	@Override
	public void Success(String token, JSONObject userinfo) {
		success = true;
		this.token = token;
		this.userinfo = userinfo;
	}
}
