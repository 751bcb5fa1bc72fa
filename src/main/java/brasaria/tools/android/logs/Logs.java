/*
 * Global switch for Android logging through info and error wrappers.
 */
package brasaria.tools.android.logs;

import android.util.Log;

public class Logs {
	/** 是否输出日志 **/
	public static Boolean isShowLog = true;

	public static void i(String tag, String msg) {
		if (isShowLog) {
			Log.i(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (isShowLog) {
			Log.e(tag, msg);
		}
	}
}
