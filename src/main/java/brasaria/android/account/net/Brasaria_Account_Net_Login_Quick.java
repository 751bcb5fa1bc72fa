/*
 * Performs quick login by device id. Login_Quick uses a given id directly, or first gets one from
 * the server through Brasaria_Account_Net_CreateRandomDeviceId. Login_Quick_net then sends the
 * speedy-login request, and RandomDeviceId carries the id to Response. Response saves the id after
 * a speedy registration, stores the user data, sends register or login statistics and reports
 * Success with the user id. GetUserRandomDeviceId reads a saved id back, moving a record in the
 * older format into the current one.
 */
package brasaria.android.account.net;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.PushServer.Brasaria_PushServer_Statics;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.statistics.Brasaria_Statistics_Entry;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Account_Net_Login_Quick extends Brasaria_Account_Net {

	private static final String LOGINFLAG_Service_Login_Quick = "palm.platform.ucenter.speedyLogin";
	private Login_Quick_Net_callback mLogin_Net_callback;

	/** QuickLogin 回调使用的 **/
	public interface Login_Quick_Net_callback {

		public void Data_Response(String data);
	}

	public Brasaria_Account_Net_Login_Quick(Context context, Account_Net_callback callback) {
		super(context, callback);
	}

	/**
	 * When this is set, Response hands it the raw decrypted reply and skips the parsing, saving,
	 * statistics and Success steps.
	 */
	public void setLogin_Net_callback(Login_Quick_Net_callback callback) {
		mLogin_Net_callback = callback;
	}

	// ＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝ 快速登陆 ＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝
	public void Login_Quick(String deviceId) {
		// 已有设备ID则直接登录
		if (!Brasaria_Statics.IsNull(deviceId)) {
			Login_Quick_net(deviceId);
		} else {
			// 调用接口 创建一个设备ID 然后本地保存一下 下次登陆直接就读取本地保存的那个
			new Brasaria_Account_Net_CreateRandomDeviceId(mContext, new Account_Net_callback() {
				@Override
				public void Success(String token, JSONObject userinfo) {
					Logs.i("info", "Brasaria_Account_Net_CreateRandomDeviceId Success");
					// The token from this callback is the new device id, which the creating
					// request has already saved.
					Login_Quick_net(token);
				}

				@Override
				public void Fail(int code, String msg) {
					Logs.i("info", "Brasaria_Account_Net_CreateRandomDeviceId Response msg = " + msg);
					if (mCallback != null) {
						// Every creation failure is forwarded as -6, whatever code it carried.
						mCallback.Fail(-6, msg);
					}
				}
			}).CreateRandomDeviceId();
		}
	}

	public void Login_Quick_net(String deviceId) {
		Url = Brasaria_Entry_Model.getInstance().netInitData.getUser_url();
		// Stored for Response, which needs the id to save it after a registration.
		RandomDeviceId = deviceId;
		if (IsUrl()) {
			message = mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_dialog_login_login_fail", "string"));

			JSONObject req = new JSONObject();
			try {
				req.put("service", LOGINFLAG_Service_Login_Quick);
				req.put("sessionId", Brasaria_Entry_Model.getInstance().netInitData.getSessionId());
				req.put("activateTokenId", Brasaria_PushServer_Statics.getNotNull(Brasaria_Entry_Model.getInstance().netInitData.getActivateTokenId()));
				req.put("deviceId", deviceId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Logs.i("info", "Login  cjson_params");
			mTask = new ExecuteTask();
			mTask.execute(req.toString());
		}
	}

	@Override
	protected boolean Response(String data) {
		// Runs first even when the raw-data callback is set, so failure reports and the
		// login-limit dialog still happen.
		boolean DataHandle = super.Response(data);
		if (mLogin_Net_callback != null) {
			mLogin_Net_callback.Data_Response(data);
		} else {
			if (DataHandle) {
				try {
					JSONObject res = new JSONObject(data);
					JSONObject jsondata = res.getJSONObject("data");
					String userId = jsondata.getString("userId");
					String logintype = jsondata.getString("loginType");

					SaveQuickUserToSDcar(logintype, RandomDeviceId);
					// 保存用户数据
					Brasaria_Entry_Model.getInstance().userInfo.praseToBaseInfo_Server(res);
					/** 注册特殊判断 **/
					if ("commonRegister".equals(logintype)) {// 普通注册
						Brasaria_Statistics_Entry.getInstance().sendAccountRegister();
					} else if ("speedyRegister".equals(logintype)) { // 设备ID快速注册

						// 注册登录分开 发一个注册一个登陆
						Brasaria_Statistics_Entry.getInstance().sendAccountRegister();
						Brasaria_Statistics_Entry.getInstance().sendAccountLogin();
					} else if ("speedyLogin".equals(logintype) || "commonLogin".equals(logintype) || "phoneLogin".equals(logintype) || "emailLogin".equals(logintype)) { // /登录特殊判断
						Brasaria_Statistics_Entry.getInstance().sendAccountLogin();
					} else {
						// Types not listed above fall back on their suffix. A type ending in
						// Register sends both register and login events, one ending in Login sends
						// only the login event, and any other type sends none.
						if (logintype.endsWith("Register")) {
							Brasaria_Statistics_Entry.getInstance().sendAccountRegister();
							Brasaria_Statistics_Entry.getInstance().sendAccountLogin();
						} else if (logintype.endsWith("Login")) {
							Brasaria_Statistics_Entry.getInstance().sendAccountLogin();
						}
					}
					// The first argument to Success is userId, not a token, and the whole reply
					// goes as the user info.
					mCallback.Success(userId, res);
				} catch (JSONException e) {
					e.printStackTrace();
					Logs.i("info", "Brasaria_Account_Net Response e = " + e.toString());
					// At this point message holds the server's errorDesc, set by the base
					// Response.
					mCallback.Fail(-6, message);
				}
			}
		}
		return true;
	}

	private void SaveQuickUserToSDcar(String logintype, String deviceId) {
		if (logintype != null && logintype.equals("speedyRegister")) { // 快速登陆才记录
			JSONObject json = new JSONObject();
			try {
				json.put("RandomDeviceId", deviceId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (!Brasaria_Statics.SaveDataToSD(json.toString().getBytes(), "ImplicitLogon_newver")) {
				Brasaria_Statics.SaveDataToPhone(Brasaria_Entry_Model.mActivity, json.toString().getBytes(), "ImplicitLogon_newver");
			}
		}
	}

	/**
	 * Looks for ImplicitLogon_newver on SD, then on the phone. Only when both are empty does it
	 * try the old ImplicitLogon record in the same order. An old record with a RandomDeviceId key
	 * is copied to the new name and the old files are deleted, so the next call finds it directly.
	 * Returns null when nothing is saved or the JSON lacks the key.
	 */
	public static String GetUserRandomDeviceId(Context context) {
		String userdata = null;
		byte[] data = Brasaria_Statics.GetDataFromSD("ImplicitLogon_newver");
		if (data != null) {
			userdata = new String(data);
		}
		if (userdata == null) {
			byte[] Phonedata = Brasaria_Statics.GetDataFromPhone(context, "ImplicitLogon_newver");
			if (Phonedata != null) {
				userdata = new String(Phonedata);
			}
		}

		// 延续老版本的登陆
		if (userdata == null) {
			String userdata_old = null;
			byte[] data_old = Brasaria_Statics.GetDataFromSD("ImplicitLogon");
			if (data_old != null) {
				userdata_old = new String(data_old);
			}
			if (userdata_old == null) {
				byte[] Phonedata_old = Brasaria_Statics.GetDataFromPhone(context, "ImplicitLogon");
				if (Phonedata_old != null) {
					userdata_old = new String(Phonedata_old);
				}
			}
			try {
				if (userdata_old != null && new JSONObject(userdata_old).has("RandomDeviceId")) {
					userdata = userdata_old;
					UpdateQuickUserToSDcar(context, userdata);
					Brasaria_Statics.DelFileToSD("ImplicitLogon");
					Brasaria_Statics.DelFileToPhone("ImplicitLogon");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (userdata != null) {
			Logs.i("info", "Account_login  mQuickBtn  data found");
			try {
				JSONObject jsonobj = new JSONObject(userdata);
				return jsonobj.getString("RandomDeviceId");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 快速登陆本地保存！
	 */
	private static void UpdateQuickUserToSDcar(Context context, String userdata) {
		// Writes the old record's text unchanged, to SD first and to phone storage if the SD save
		// fails.
		if (!Brasaria_Statics.SaveDataToSD(userdata.getBytes(), "ImplicitLogon_newver")) {
			Brasaria_Statics.SaveDataToPhone(context, userdata.getBytes(), "ImplicitLogon_newver");
		}
	}
}
