/*
 * Collects device identifiers and build facts for one process through a lazily created singleton
 * that keeps the application context and the telephony service. The build getters read static
 * android.os.Build fields. The MAC comes from Brasaria_PushServer_Statics, the user agent from the
 * http.agent system property, and the udid from the ANDROID_ID secure setting. The four telephony
 * getters go through withPermission, which turns a SecurityException into an empty string, so
 * callers need not check the runtime permission first.
 */
package brasaria.android.PushServer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.function.Supplier;

/** 手机信息（每个进程一个实例） **/
public class Brasaria_PushServer_DK_GetPhoneInfo {

	/**
	 * Created on the first getInstance call; the context passed to any later call is ignored.
	 */
	private static Brasaria_PushServer_DK_GetPhoneInfo mInstance;
	private Context mContext;
	private TelephonyManager mTelephonyManager;

	private Brasaria_PushServer_DK_GetPhoneInfo(Context context) {
		// Keeping the application context rather than the caller's Activity keeps the singleton
		// from holding a closed screen alive.
		mContext = context.getApplicationContext();
		mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static synchronized Brasaria_PushServer_DK_GetPhoneInfo getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new Brasaria_PushServer_DK_GetPhoneInfo(context);
		}
		return mInstance;
	}

	public String getAndroidVersion() {
		return Build.VERSION.RELEASE;
	}

	public String getDeviceType() {
		return Build.DEVICE;
	}

	public String getFirmwareOS() {
		return Build.DISPLAY;
	}

	public String getPhoneBrand() {
		return Build.BRAND;
	}

	public String getPhoneModel() {
		return Build.MODEL;
	}

	public String getPhoneMAC() {
		return Brasaria_PushServer_Statics.getPhoneMAC(mContext);
	}

	public String getPhoneUA() {
		return System.getProperty("http.agent");
	}

	public String getDeviceUdid() {
		return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	// 以下需要 READ_PHONE_STATE 权限，没有权限时返回 ""
	@SuppressLint({ "MissingPermission", "HardwareIds" })
	public String getPhoneIMEI() {
		return withPermission(mTelephonyManager::getDeviceId);
	}

	@SuppressLint({ "MissingPermission", "HardwareIds" })
	public String getPhoneIMSI() {
		return withPermission(mTelephonyManager::getSubscriberId);
	}

	@SuppressLint({ "MissingPermission", "HardwareIds" })
	public String getPhoneNumber() {
		return withPermission(mTelephonyManager::getLine1Number);
	}

	public String getSimType() {
		return withPermission(mTelephonyManager::getSimOperator);
	}

	/**
	 * Only SecurityException is caught; a null returned by the supplier passes straight through to
	 * the caller.
	 */
	private static String withPermission(Supplier<String> value) {
		try {
			return value.get();
		} catch (SecurityException e) {
			return "";
		}
	}
}
