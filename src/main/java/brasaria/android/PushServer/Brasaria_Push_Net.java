/*
 * Polls a push server for this app. PushStart builds a JSON request holding a code made from
 * config ids, a pipe-joined device description and a root flag. An AsyncTask then encrypts the
 * request, sends it with headers from getHeader, and decrypts the reply off the main thread. The
 * parsed reply, or a failure, goes back through Push_Net_callback on the main thread. Device
 * details live in the shared static map Brasaria_Statics.mMapPhoneInfo, which initMapPhoneInfo
 * fills and getNetSourceInfo and getHeader read. serviceId, channelId, deviceGroupId and localeId
 * come from parseLocalData, and PushStart calls both helpers when their data is absent before
 * building the request.
 */
package brasaria.android.PushServer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.account.net.Brasaria_Account_Net_Login_Quick;
import brasaria.android.info.GameInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.secret.DK_CreateSecret;

/**
 * One instance serves one callback; each PushStart call overwrites mFlag and mTask.
 */
public class Brasaria_Push_Net {

	private Push_Net_callback mCallback;
	private ExecuteTask mTask;
	private Context mContext;
	private static final int Push_Net_Flag_Push = 1;
	/**
	 * Resolved in the constructor and resolved again in GetData if it is still empty.
	 */
	private String Url;
	/**
	 * Passed to Push_Success so a shared callback can tell which request answered; only
	 * Push_Net_Flag_Push (1) is assigned here.
	 */
	private int mFlag; // 区分net
	/**
	 * When true, onPostExecute drops the result and calls neither callback method.
	 */
	private boolean Net_stop = false;

	/**
	 * Filled by parseLocalData; concatenated into pCode and also sent as the oService, oChannel,
	 * deviceGroupId and localeId headers.
	 */
	private String serviceId;
	private String channelId;
	private String deviceGroupId;
	private String localeId;

	/**
	 * Both methods are invoked from onPostExecute, so they run on the main thread.
	 */
	public interface Push_Net_callback {
		public void Push_Success(int flag, JSONObject obj);

		public void Push_Fail();
	}

	/**
	 * The push URL from the entry model's init data wins; local push data is the fallback when
	 * that is absent or IsNull rejects it.
	 */
	public Brasaria_Push_Net(Context cx, Push_Net_callback callback) {
		mCallback = callback;
		mContext = cx;
		if (Brasaria_Entry_Model.getInstance().netInitData != null) {
			if (Brasaria_Entry_Model.getInstance().netInitData
					.getPushServer_Url() != null) {
				Url = Brasaria_Entry_Model.getInstance().netInitData
						.getPushServer_Url();
			}
		}
		if (Brasaria_Statics.IsNull(Url)) {
			Url = Brasaria_PushServer_Statics.parseLocalData(mContext,
					Brasaria_PushServer_Statics.PushNetUrl);
		}
	}

	/**
	 * Needs a Context that can open assets and default preferences; the reply arrives later
	 * through the callback, never as a return value.
	 */
	public void PushStart() {
		mFlag = Push_Net_Flag_Push;
		JSONObject req = new JSONObject();

		try {
			if (Brasaria_Statics.mMapPhoneInfo == null) {
				initMapPhoneInfo();
			}
			// Only serviceId and channelId are tested, but parseLocalData reloads deviceGroupId
			// and localeId along with them.
			if (Brasaria_Statics.IsNull(serviceId)
					|| Brasaria_Statics.IsNull(channelId)) {
				parseLocalData();
			}

			// With serviceId "10", channelId "20", deviceGroupId "3" and localeId "1", pCode is
			// "102031"; a null id is appended as the text "null".
			String pCode = serviceId + channelId + deviceGroupId + localeId;

			req.put("service", "palm.platform.push.androidPollData");
			req.put("pCode", pCode);

			Logs.i("info", "  Brasaria_Statics.mMapPhoneInfo111 = "
					+ Brasaria_Statics.mMapPhoneInfo);
			req.put("netSourceInfo", getNetSourceInfo());

			req.put("isRoot", Brasaria_PushServer_Statics.isRoot() ? "1" : "0");// 1代表返回手机已经root，0代表没有root

		} catch (JSONException e) {
			e.printStackTrace();
		}

		Log.i("info", "PushStart  req.toString() = " + req.toString());
		// A fresh task per call, because an AsyncTask instance can be executed only once.
		mTask = new ExecuteTask();
		mTask.execute(req.toString());
	}

	/**
	 * A null result (network, decryption or cancel failure) and an unparseable body both end in
	 * Push_Fail.
	 */
	private void Response(String data) {
		if (data == null) {
			mCallback.Push_Fail();
		} else {
			try {
				JSONObject res = new JSONObject(data);
				mCallback.Push_Success(mFlag, res);
			} catch (JSONException e) {
				e.printStackTrace();
				mCallback.Push_Fail();
			}
		}
	}

	/**
	 * Runs on the AsyncTask worker thread; any exception is caught, so the method returns null
	 * instead of throwing.
	 */
	private String GetData(String req) {
		String res = null;
		try {
			Brasaria_Go_Http go_http = new Brasaria_Go_Http(mContext);
			if (Brasaria_PushServer_Statics.IsNull(Url)) {
				Url = Brasaria_PushServer_Statics.parseLocalData(mContext,
						Brasaria_PushServer_Statics.PushNetUrl);
			}
			// Brasaria_kkey is assigned before UpdateSecretKey runs; the same value later decrypts
			// the 16-character key suffix of the reply.
			Brasaria_Statics.Brasaria_kkey = "CHANGEME";
			Brasaria_Statics.UpdateSecretKey();
			String body = DK_CreateSecret.EncryptByDESFromStringKey(req,
					Brasaria_Statics.SecretKey);
			Logs.i("info", "GetData  push pid = " + android.os.Process.myPid());
			// The encrypted request is sent with Brasaria_Statics.SecretDK appended directly after
			// it.
			String res_tem = go_http.Get_HttpString(Url, body
					+ Brasaria_Statics.SecretDK, false, true, getHeader(), 0);

			if (res_tem != null) {
				// the last 16 characters carry the encrypted key for the body
				String reskey_tem = res_tem.substring(res_tem.length() - 16,
						res_tem.length());
				String reskey = DK_CreateSecret.DecryptByDESFromStringKey(
						reskey_tem, Brasaria_Statics.Brasaria_kkey);
				res = DK_CreateSecret.DecryptByDESFromStringKey(res_tem
						.substring(0, res_tem.length() - 16), reskey);
				Log.i("info", " GetData push res  = " + res);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("info", "GetData DecryptByDESFromStringKeypush  e = " + e
					+ " pid = " + android.os.Process.myPid());
		}
		return res;
	}




	/**
	 * Reads mMapPhoneInfo without a null check, so initMapPhoneInfo or other code must have
	 * created the map first.
	 */
	public String getNetSourceInfo() {
		Logs.i("info", "  Brasaria_Statics.mMapPhoneInfo = "
				+ Brasaria_Statics.mMapPhoneInfo);
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		// A missing preference yields "-", which StringTransformation keeps as it is.
		String GameVersion = sharedPreferences.getString("game_version", "-");
		String GameResVersion = sharedPreferences.getString("gameres_version",
				"-");
		// Fourteen fields: MAC|-|-|model|os|screensize|udid|brand|imsi|0|sdk|game|res|imei.
		// initMapPhoneInfo does not put p_info_screensize, so that slot is "-" unless other code
		// sets it.
		String SourceInfo = StringTransformation(Brasaria_Statics.mMapPhoneInfo
				.get(Brasaria_PushServer_Statics.mPhoneInfo_MAC)) + "|"
				+ // MAC
				"-" + "|" +
				"-" + "|" +
				StringTransformation(Brasaria_Statics.mMapPhoneInfo
						.get("p_info_model"))
				+ "|"
				+
				// 手机型号
				StringTransformation(Brasaria_Statics.mMapPhoneInfo
						.get("p_info_os"))
				+ "|"
				+ // 手机系统信息
				StringTransformation(Brasaria_Statics.mMapPhoneInfo
						.get("p_info_screensize"))
				+ "|"
				+ // 手机屏幕尺寸
				StringTransformation(Brasaria_Statics.mMapPhoneInfo
						.get("p_info_udid"))
				+ "|"
				+ // 设备UDID
				StringTransformation(Brasaria_Statics.mMapPhoneInfo
						.get("p_info_brand"))
				+ "|"
				+
				// 制造商
				StringTransformation(Brasaria_Statics.mMapPhoneInfo
						.get("p_info_imsi"))
				+
				// IMSI值
				"|0"
				+ "|" + StringTransformation(Brasaria_Statics.SDKVER) + "|" + // SDK版本
				StringTransformation(GameVersion)
				+ // 游戏版本
				"|" + StringTransformation(GameResVersion) + "|"
				+
				// 游戏资源版本
				StringTransformation(Brasaria_Statics.mMapPhoneInfo
						.get("p_info_imei"));
		// IMEI值

		return SourceInfo;
	}

	/**
	 * Maps values that IsNull rejects to "-" so each pipe-separated slot is never empty.
	 */
	private String StringTransformation(String str) {
		if (Brasaria_Statics.IsNull(str))
			return "-";
		return str;
	}

	/**
	 * doInBackground runs GetData on a worker thread; onPostExecute delivers on the main thread.
	 */
	private class ExecuteTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... p) {
			return GetData(p[0]);
		}

		@Override
		protected void onCancelled() {
		}

		/**
		 * A cancelled task is treated like a failed request, so Push_Fail is called unless
		 * Net_stop is set.
		 */
		protected void onPostExecute(String str) {
			if (isCancelled())
				str = null;
			if (!Net_stop)
				Response(str);
		}
	}

	// 初始化获取手机信息 map
	public void initMapPhoneInfo() {
		// The map is shared and static, so entries written here are also visible to other users of
		// Brasaria_Statics.
		if (Brasaria_Statics.mMapPhoneInfo == null) {
			Brasaria_Statics.mMapPhoneInfo = new HashMap<String, String>();
		}
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		// A MAC saved under "Brasaria_Mac" is preferred; the device is queried only when that
		// entry is empty.
		String mac = sharedPreferences.getString("Brasaria_Mac", "");

		Brasaria_Statics.mMapPhoneInfo.put("p_info_androidversion",
				Brasaria_PushServer_DK_GetPhoneInfo.getInstance(mContext)
						.getAndroidVersion());
		Brasaria_Statics.mMapPhoneInfo.put("p_info_devicetype",
				Brasaria_PushServer_DK_GetPhoneInfo.getInstance(mContext)
						.getDeviceType());
		Brasaria_Statics.mMapPhoneInfo.put("p_info_os",
				Brasaria_PushServer_DK_GetPhoneInfo.getInstance(mContext)
						.getFirmwareOS());
		Brasaria_Statics.mMapPhoneInfo.put("p_info_imei",
				Brasaria_PushServer_DK_GetPhoneInfo.getInstance(mContext)
						.getPhoneIMEI());
		Brasaria_Statics.mMapPhoneInfo.put("p_info_imsi",
				Brasaria_PushServer_DK_GetPhoneInfo.getInstance(mContext)
						.getPhoneIMSI());
		if (mac == null || mac.equals("")) {
			Brasaria_Statics.mMapPhoneInfo.put(Brasaria_PushServer_Statics.mPhoneInfo_MAC,
					Brasaria_PushServer_DK_GetPhoneInfo.getInstance(mContext)
							.getPhoneMAC());
		} else {
			Brasaria_Statics.mMapPhoneInfo.put(Brasaria_PushServer_Statics.mPhoneInfo_MAC, mac);
		}
		Brasaria_Statics.mMapPhoneInfo.put("p_info_brand",
				Brasaria_PushServer_DK_GetPhoneInfo.getInstance(mContext)
						.getPhoneBrand());
		Brasaria_Statics.mMapPhoneInfo.put("p_info_model",
				Brasaria_PushServer_DK_GetPhoneInfo.getInstance(mContext)
						.getPhoneModel());
		Brasaria_Statics.mMapPhoneInfo.put("p_info_simtype",
				Brasaria_PushServer_DK_GetPhoneInfo.getInstance(mContext)
						.getSimType());
		Brasaria_Statics.mMapPhoneInfo.put("p_info_ua",
				Brasaria_PushServer_DK_GetPhoneInfo.getInstance(mContext)
						.getPhoneUA());
		Brasaria_Statics.mMapPhoneInfo.put("p_info_number",
				Brasaria_PushServer_DK_GetPhoneInfo.getInstance(mContext)
						.getPhoneNumber());
		Brasaria_Statics.mMapPhoneInfo.put("p_info_udid",
				Brasaria_PushServer_DK_GetPhoneInfo.getInstance(mContext)
						.getDeviceUdid());
	}

	/**
	 * Every value goes through getHeaderValue, so absent data is sent as "0", not left empty.
	 */
	public HashMap<String, String> getHeader() {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		String GameVersion = sharedPreferences.getString("game_version", "-");
		String GameResVersion = sharedPreferences.getString("gameres_version",
				"-");
		String init_sessionId = sharedPreferences.getString("init_sessionId",
				"0");
		HashMap<String, String> map = new HashMap<String, String>();

		// Eight fields: 0|model|os|screensize|udid|simtype|base64(number)|brand.
		String oUa = "0"
				+ "|"
				+ getHeaderValue(Brasaria_Statics.mMapPhoneInfo
						.get("p_info_model"))
				+ // 手机型号
				"|"
				+ getHeaderValue(Brasaria_Statics.mMapPhoneInfo
						.get("p_info_os"))
				+ // 手机系统信息
				"|"
				+ getHeaderValue(Brasaria_Statics.mMapPhoneInfo
						.get("p_info_screensize"))
				+ // 手机屏幕尺寸
				"|"
				+ getHeaderValue(Brasaria_Statics.mMapPhoneInfo
						.get("p_info_udid"))
				+ // 设备UDID
				"|"
				+ getHeaderValue(Brasaria_Statics.mMapPhoneInfo
						.get("p_info_simtype"))
				+// sim卡类型
				"|"
				+ getHeaderValue(Brasaria_Statics.base64encode(Brasaria_Statics.mMapPhoneInfo
						.get("p_info_number")))// 手机号码
				+ "|"
				+ getHeaderValue(Brasaria_Statics.mMapPhoneInfo
						.get("p_info_brand"));
		map.put("oUa", oUa);

		// With SDKVER "2.1" and no game preferences saved, this is "2.1|-|-"; "-" is non-empty, so
		// it is not replaced by "0".
		String version = getHeaderValue(Brasaria_Statics.SDKVER) + "|" +
				getHeaderValue(GameVersion) + "|" + getHeaderValue(GameResVersion); // SDK版本|游戏版本|游戏资源版本

		map.put("version", version);
		map.put("oService", getHeaderValue(serviceId));
		map.put("oChannel", getHeaderValue(channelId));
		// The MAC followed by two fixed zero fields, e.g. "0|0|0" when no MAC is known.
		String device = getHeaderValue(Brasaria_Statics.mMapPhoneInfo
				.get(Brasaria_PushServer_Statics.mPhoneInfo_MAC))
				+ "|"
				+ // MAC
				"0" + "|" +
				"0";
		map.put("device", device);

		// With no logged-in user, the three user headers are the literal "0".
		if(Brasaria_Entry_Model.getInstance().userInfo!=null){
			map.put("oUser", getHeaderValue(Brasaria_Statics.base64encode(Brasaria_Entry_Model.getInstance().userInfo
					.getUserID())));
			map.put("oToken", getHeaderValue(Brasaria_Statics.base64encode(Brasaria_Entry_Model.getInstance().userInfo
					.getUserToken())));
			map.put("userName", getHeaderValue(Brasaria_Statics.base64encode(Brasaria_Entry_Model.getInstance().userInfo
					.getUserName())));
		}else{
			map.put("oUser", "0");
			map.put("oToken", "0");
			map.put("userName", "0");
		}
		
		if (Brasaria_Entry_Model.getInstance().mGameInfo != null) {
			map.put("oRole",
					getHeaderValue(Brasaria_Entry_Model.getInstance().mGameInfo
							.getRoleId()));
			map.put("oServer",
					getHeaderValue(Brasaria_Entry_Model.getInstance().mGameInfo
							.getGameServerId()));
		}else{
			map.put("oRole", "0");
			map.put("oServer", "0");
		}
		

		map.put("actionId", "0");
		map.put("gameType", getHeaderValue(GameInfo.GameType));
		map.put("deviceGroupId", getHeaderValue(deviceGroupId));
		map.put("localeId", getHeaderValue(localeId));
		map.put("deviceIM", getHeaderValue(Brasaria_Statics.mMapPhoneInfo
				.get("p_info_imei")));
		// The init response's session id is preferred; otherwise the stored "init_sessionId" is
		// used, which defaults to "0".
		if (Brasaria_Entry_Model.getInstance().netInitData != null) {
			map.put("sessionId", getHeaderValue(Brasaria_Entry_Model
					.getInstance().netInitData.getSessionId()));
		} else {
			map.put("sessionId", getHeaderValue(init_sessionId));
		}
		map.put("User-Agent", getHeaderValue(Brasaria_Statics.mMapPhoneInfo
				.get("p_info_ua")));
		map.put("deviceUniqueId", getHeaderValue(Brasaria_Account_Net_Login_Quick.GetUserRandomDeviceId(mContext)));
		return map;
	}

	/**
	 * TextUtils.isEmpty treats both null and "" as empty, so either becomes "0".
	 */
	private static String getHeaderValue(String para) {
		if (TextUtils.isEmpty(para)) {
			return "0";
		}
		return para;
	}

	/**
	 * Any failure, such as a missing brasaria.cfg asset, is only printed, and the id fields keep
	 * their previous values.
	 */
	public void parseLocalData() {
		Properties props = new Properties();
		try {
			InputStream in = new BufferedInputStream(mContext.getAssets()
					.open("brasaria.cfg"));
			props.load(in);
			in.close();

			serviceId = getPropertyString(props, "serviceId");
			// A channel from Brasaria_PushServer_Statics takes priority over the channelId in the
			// config file.
			channelId = Brasaria_PushServer_Statics.getChannel(mContext);
			if (Brasaria_Statics.IsNull(channelId)) {
				channelId = getPropertyString(props, "channelId");
			}

			deviceGroupId = getPropertyString(props, "deviceGroupId");
			localeId = getPropertyString(props, "localeId");

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns null when the key is missing: the null result makes getBytes throw, the exception is
	 * caught, and result stays null.
	 */
	public static String getPropertyString(Properties props, String para) {
		String result = props.getProperty(para);
		try {
			// Properties.load reads bytes as ISO-8859-1, so re-encoding them and decoding as UTF-8
			// recovers UTF-8 text written in the file.
			result = new String(result.getBytes("ISO-8859-1"), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
