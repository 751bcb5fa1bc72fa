/*
 * Shared SDK state and helpers: the per-request DES key pair, the user-centre request header, a
 * timestamp, Base64, a root check, and file helpers for external and app-private storage.
 * SecretKey and SecretDK are produced together by UpdateSecretKey, which the static initializer
 * runs once so both exist before first use. Most file helpers catch their exceptions and report
 * failure as false or null, or only log it.
 */
package brasaria.android.pay;

import android.content.Context;
import android.os.Environment;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import brasaria.android.PushServer.Brasaria_PushServer_Statics;
import brasaria.android.info.NetInitData;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.secret.DK_CreateSecret;

public class Brasaria_Statics {
	/** SDK 版本 **/
	public static final String SDKVER = "1.0.0";
	/** 是否正在执行 **/
	public static boolean IsExecute = false;
	/** 加密 SecretKey 用的密钥 **/
	public static String Brasaria_kkey = "CHANGEME";
	/** 本次请求的密钥 **/
	public static String SecretKey;
	/** 用 Brasaria_kkey 加密的 SecretKey **/
	public static String SecretDK;
	/** 手机信息，由 Brasaria_Push_Net.initMapPhoneInfo 填写 **/
	public static HashMap<String, String> mMapPhoneInfo;

	/** SD 卡上的文件夹 **/
	private static final String SD_DIR = "brasaria";
	/**
	 * 62 characters; each of the 8 key characters is drawn uniformly from them with SecureRandom.
	 */
	private static final String KEY_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	private static final SecureRandom RANDOM = new SecureRandom();

	static {
		// Runs when the class is first used, so SecretKey and SecretDK are set before any request
		// reads them.
		UpdateSecretKey();
	}

	/** 换一个随机的 8 位密钥 **/
	public static void UpdateSecretKey() {
		StringBuilder key = new StringBuilder();
		for (int i = 0; i < 8; i++) {
			key.append(KEY_CHARS.charAt(RANDOM.nextInt(KEY_CHARS.length())));
		}
		try {
			// An 8-character ASCII key is 8 UTF-8 bytes, exactly one DES block, so SecretDK is
			// always 16 hex characters. That is the length DecryptByDESFromKey splits off the end.
			SecretDK = DK_CreateSecret.EncryptByDESFromStringKey(key.toString(), Brasaria_kkey);
			// Assigned only after encryption succeeds, so a failure leaves the previous pair
			// intact and the two fields never come from different keys.
			SecretKey = key.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 用户中心请求的 header **/
	public static HashMap<String, String> getHeader() {
		HashMap<String, String> map = new HashMap<String, String>();
		NetInitData netInitData = Brasaria_Entry_Model.getInstance().netInitData;
		// A missing netInitData is passed on as a null session id rather than failing;
		// getHeaderValue decides what the header then holds.
		map.put("sessionId", Brasaria_PushServer_Statics.getHeaderValue(netInitData == null ? null : netInitData.getSessionId()));
		map.put("version", SDKVER);
		return map;
	}

	/**
	 * True for null and "", but false for a string of only spaces.
	 */
	public static boolean IsNull(String str) {
		return str == null || str.length() == 0;
	}

	public static String getTimeDate() {
		// Builds a new formatter on each call because SimpleDateFormat is not thread-safe.
		// Locale.US keeps the digits and separators the same on every device locale.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	public static String base64encode(String str) {
		if (str == null) {
			return null;
		}
		// NO_WRAP keeps the result on one line with no trailing newline; null in gives null out.
		return Base64.encodeToString(str.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	/** 有 su 文件就算已 root **/
	public static boolean isRoot() {
		// Only checks whether a file named su exists in these five directories; it never tries to
		// run it.
		String[] dirs = { "/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/" };
		for (String dir : dirs) {
			if (new File(dir + "su").exists()) {
				return true;
			}
		}
		return false;
	}

	private static File sdFile(String name) {
		// Unmounted external storage yields null, which each SD helper treats as a failure.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), SD_DIR);
		// The result of mkdirs is ignored; if the folder cannot be made, the later read or write
		// fails and is caught.
		dir.mkdirs();
		return new File(dir, name);
	}

	public static boolean SaveDataToSD(byte[] data, String name) {
		File file = sdFile(name);
		if (file == null) {
			return false;
		}
		try {
			// Files.write creates or truncates the file, replacing any earlier content.
			Files.write(file.toPath(), data);
			return true;
		} catch (Exception e) {
			Logs.e("info", "SaveDataToSD e = " + e);
			return false;
		}
	}

	public static byte[] GetDataFromSD(String name) {
		File file = sdFile(name);
		try {
			// A missing file gives null, the same result as unmounted storage or a read error.
			return file != null && file.exists() ? Files.readAllBytes(file.toPath()) : null;
		} catch (Exception e) {
			Logs.e("info", "GetDataFromSD e = " + e);
			return null;
		}
	}

	public static void DelFileToSD(String name) {
		File file = sdFile(name);
		if (file != null) {
			file.delete();
		}
	}

	public static void SaveDataToPhone(Context context, byte[] data, String name) {
		try {
			// MODE_PRIVATE overwrites any existing app-private file of the same name.
			FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
			out.write(data);
			out.close();
		} catch (Exception e) {
			Logs.e("info", "SaveDataToPhone e = " + e);
		}
	}

	public static byte[] GetDataFromPhone(Context context, String name) {
		try {
			InputStream in = context.openFileInput(name);
			// Any failure, including a missing file, returns null without logging.
			byte[] data = in.readAllBytes();
			in.close();
			return data;
		} catch (Exception e) {
			return null;
		}
	}

	public static void DelFileToPhone(String name) {
		// Uses the game's Activity rather than a passed context, so Brasaria_Entry_Model.mActivity
		// must be set first.
		Brasaria_Entry_Model.mActivity.deleteFile(name);
	}
}
