/*
 * Turns account events into game log entries. Each public send method picks a tag, and
 * sendAccountLog records the current user's id, name and local time through
 * Brasaria_Statistics_Mode. userInfo is read at call time, so the login reply must already be
 * parsed, and Brasaria_Entry_Model.mActivity must already be set.
 */
package brasaria.android.statistics;

import java.util.HashMap;

import brasaria.android.info.UserInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;

/** 账号统计 **/
public class Brasaria_Statistics_Entry {

	private static Brasaria_Statistics_Entry mInstance;

	public static synchronized Brasaria_Statistics_Entry getInstance() {
		if (mInstance == null) {
			mInstance = new Brasaria_Statistics_Entry();
		}
		return mInstance;
	}

	public void sendAccountRegister() {
		sendAccountLog("account-register");
	}

	public void sendAccountLogin() {
		sendAccountLog("account-login");
	}

	private void sendAccountLog(String tag) {
		UserInfo user = Brasaria_Entry_Model.getInstance().userInfo;
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("uid", user.getUserID());
		map.put("accountName", user.getUserName());
		map.put("time", Brasaria_Statics.getTimeDate());
		// The entry's type is "account", and the tag distinguishes register from login.
		new Brasaria_Statistics_Mode().saveGameLog("account", tag, map, Brasaria_Entry_Model.mActivity);
	}
}
