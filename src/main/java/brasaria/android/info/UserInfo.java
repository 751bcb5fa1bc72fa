/*
 * Holds the logged-in user's id, name and token, filled only from a login reply, since there are
 * no setters.
 */
package brasaria.android.info;

import org.json.JSONObject;

/** 当前登录的用户 **/
public class UserInfo {
	private String userID;
	private String userName;
	private String userToken;

	/** 从登录接口的返回里取用户信息 **/
	public void praseToBaseInfo_Server(JSONObject res) {
		// If the reply has no "data" object, all three fields keep their previous values; a key
		// missing inside data sets its field to null through the null fallback.
		JSONObject data = res.optJSONObject("data");
		if (data != null) {
			userID = data.optString("userId", null);
			userName = data.optString("userName", null);
			userToken = data.optString("token", null);
		}
	}

	public String getUserID() {
		return userID;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserToken() {
		return userToken;
	}
}
