/*
 * Asks the server for a new random device id and saves it locally in the ImplicitLogon_newver
 * record. The id comes back through Success as the token argument, with null user info.
 * CreateRandomDeviceId sends the request, and the reply reaches the overridden Response, which
 * lets the base class check the status first.
 */
package brasaria.android.account.net;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Account_Net_CreateRandomDeviceId extends Brasaria_Account_Net{
	
	private static final String LOGINFLAG_Service_CreateRandomDeviceId = "palm.platform.ucenter.createRandomDeviceId";
	private Account_Net_callback mCallback;

	public Brasaria_Account_Net_CreateRandomDeviceId(Context context,Account_Net_callback callback) {
		super(context,callback);
		mCallback = callback;
	}

	
	public void CreateRandomDeviceId() {
		Url = Brasaria_Entry_Model.getInstance().netInitData.getUser_url();
		if (IsUrl()) {
			// This is fallback text only. The base Response replaces message with the server's
			// errorDesc before the -6 path below can use it.
			message = Brasaria_GetResId.GetString(mContext, "brasaria_tip_paramserror");
			JSONObject req = new JSONObject();
			try {
				req.put("service", LOGINFLAG_Service_CreateRandomDeviceId);
				req.put("sessionId", Brasaria_Entry_Model.getInstance().netInitData.getSessionId());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mTask = new ExecuteTask();
			mTask.execute(req.toString());
		}
	}
	
	@Override
	protected boolean Response(String data) {
		// A false result means the base class has already reported the failure, so only the
		// success path is handled here.
		boolean DataHandle = super.Response(data);
		if(DataHandle){
			try {
				JSONObject res = new JSONObject(data);
				JSONObject jsondata = res.getJSONObject("data");
				RandomDeviceId = jsondata.getString("randomDeviceId");
				
				SaveQuickUserToSDcar(RandomDeviceId);
				if (mCallback != null) {
					mCallback.Success(RandomDeviceId, null);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Logs.i("info", "Brasaria_Account_Net Response e = " + e.toString());
				if (mCallback != null) {
					mCallback.Fail(-6, message);
				}
			}
		}
		return true;
	}
	
	/**
	 * Writes {"RandomDeviceId": id} to SD storage, falling back to phone storage when that save
	 * fails. Login_Quick.GetUserRandomDeviceId reads this same record.
	 */
	private void SaveQuickUserToSDcar(String deviceId) {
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
