/*
 * Base class for encrypted account requests to the user-center server. A subclass sets Url, builds
 * a JSON request and runs ExecuteTask, which sends the request and decrypts the reply on a worker
 * thread. The reply then goes to Response on the main thread. Overrides call this Response first
 * and read their own fields only when it returns true. Failures reach the Account_Net_callback as
 * Fail with a code.
 */
package brasaria.android.account.net;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.sdkjni.brasaria_android_SdkJni;
import brasaria.android.view.Brasaria_Tip;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Account_Net{
	
	protected String DefineUrl;
	protected Account_Net_callback mCallback;
	protected Context mContext;
	protected ExecuteTask mTask;
	protected String Url;
	protected String message;
	protected String RandomDeviceId;
	protected String QuickUserName;
	protected String QuickUserPwb;
	protected Brasaria_Tip mBrasaria_Tip;
	protected boolean Net_stop = false; // 用来控制Dialog消失时候是否接着执行到callback的函数
	
	public Brasaria_Account_Net(Context context,Account_Net_callback callback){
		mCallback = callback;
		mContext = context;
		// Read once here; IsUrl tests this value, not the Url field that subclasses set for each
		// request.
		DefineUrl = Brasaria_Entry_Model.getInstance().netInitData.getUser_url();
		
	}
	public void setNetStop(boolean stop){
		Net_stop = stop;
	}
	
	protected boolean IsUrl(){
		// && binds tighter than ||, so a missing callback also passes the check. A blank URL with
		// a callback reports Fail(-2) and stops the request.
		if(DefineUrl != null && !DefineUrl.isEmpty() || mCallback == null){
			return true;
		}else{
			mCallback.Fail(-2, mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_net_usercenterurl_error", "string")));
			return false;
		}
	}
	
	/**
	 * Returns true only for status "1" with no active limit. Every false path has already reported
	 * to the callback (-3 for an empty reply, -6 for bad JSON or a missing key, the status number
	 * for a server error) or has shown the limit dialog.
	 */
	protected boolean Response(String data){
		Logs.i("info", "Response 1");
		if(data != null && data.length() > 0){
			try {
				JSONObject res = new JSONObject(data);
				// Kept so that overrides can reuse the server's text when their own parsing fails.
				message = res.getString("errorDesc");
				String status = res.getString("status");
				String errorCode = res.getString("errorCode");
				if("1".equals(status)){
					// 数据支持 返回接口一般都有data数据结构不管是否是摆设还是要用的
					JSONObject jsondata = res.getJSONObject("data");
					if(jsondata.has("limit")){
						JSONObject Limitdata = jsondata.getJSONObject("limit");
						String islimit = Limitdata.getString("isLimit");
						String LimitDes = Limitdata.getString("limitDesc");
						if(LimitLogin(islimit,LimitDes))
							return false;
						
					}
					
					
					return true;
					
				}else{
					if(mCallback != null){
						mCallback.Fail(Integer.parseInt(status), message+"["+errorCode+"]");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if(mCallback != null){
					mCallback.Fail(-6, Brasaria_GetResId.GetString(mContext, "brasaria_http_error_nodata"));
				}
			}
		}else if(mCallback != null){
			mCallback.Fail(-3, Brasaria_GetResId.GetString(mContext, "brasaria_http_error_nodata"));
		}
		return false;
	}
	/**
	 * Returns true when isLimit is "1", after showing a tip on the entry activity. Its confirm
	 * button clears IsExecute and reports Fail(10) with the limit text. An exception while
	 * building the dialog lets the login go ahead.
	 */
	private boolean LimitLogin(String islimit, String LimitDes) {
		try {
			if(islimit.equals("1"))
			{
				mBrasaria_Tip = new Brasaria_Tip(Brasaria_Entry_Model.mActivity, true, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_dialog_confirm"), null, LimitDes, new Brasaria_Tip.OnTipClickListener() {
					
					@Override
					public void onClickConfirm() {
						mBrasaria_Tip.cancel();
						Brasaria_Statics.IsExecute= false;
						if(mCallback != null){
						mCallback.Fail(10,LimitDes);}
					}
					
					@Override
					public void onClickCancel() {
						
					}
				});
				mBrasaria_Tip.show();
				
				return true;
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
		
	}
	/**
	 * The request is encrypted with SecretKey and the reply decrypted. Any exception, or a null
	 * HTTP reply, yields null, which Response reports as Fail(-3).
	 */
	private String GetData(String req) {
		String res = null;
		try {
			Brasaria_Go_Http go_http = new Brasaria_Go_Http(mContext);
			String body = brasaria_android_SdkJni.EncryptToDESFromKey(req, Brasaria_Statics.SecretKey);
			Logs.i("info", "GetData DecryptByDESFromStringKey  req");
			String res_tem = go_http.Get_HttpString(Url, body, false, true, Brasaria_Statics.getHeader(), 0);
			if(res_tem != null){
				res = brasaria_android_SdkJni.DecryptByDESFromKey(res_tem);
			}
			Logs.i("info", "GetData DecryptByDESFromStringKey  res");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
	protected class ExecuteTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onCancelled() {
		}

		@Override
		protected String doInBackground(String... params) {
			return GetData(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			if (isCancelled()) {
				result = null;
			}
			// Once setNetStop(true) is called, the reply is dropped and no callback fires.
			if(!Net_stop){
				Response(result);
			}
		}
	}
	
	public static interface Account_Net_callback{
		public void Fail(int code,String msg);
		public void Success(String token,JSONObject userinfo);
	}
	
}
