/*
 * Wraps request and reply text in an envelope that carries its own key. The data is DES-encrypted
 * in hex under a per-call key, and that key, encrypted under Brasaria_Statics.Brasaria_kkey,
 * follows it. Decryption recovers the key from the tail and then decrypts the rest with it.
 */
package brasaria.android.sdkjni;

import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.secret.DK_CreateSecret;

/** 请求与返回的加解密（纯 Java，没有 native 库） **/
public class brasaria_android_SdkJni {

	/** 数据用 key 加密，后面接上用 Brasaria_kkey 加密的 key **/
	public static String EncryptToDESFromKey(String data, String key) throws Exception {
		return DK_CreateSecret.EncryptByDESFromStringKey(data, key)
				+ DK_CreateSecret.EncryptByDESFromStringKey(key, Brasaria_Statics.Brasaria_kkey);
	}

	/** 最后 16 个字符是加密的 key，前面是用它加密的数据 **/
	public static String DecryptByDESFromKey(String data) throws Exception {
		// The split assumes the key was at most 8 UTF-8 bytes, so its ciphertext is one 16-hex
		// block. For example, a 5-byte body gives 16 hex, the key adds 16 more, and the
		// 32-character input splits at 16.
		int split = data.length() - 16;
		String key = DK_CreateSecret.DecryptByDESFromStringKey(data.substring(split), Brasaria_Statics.Brasaria_kkey);
		return DK_CreateSecret.DecryptByDESFromStringKey(data.substring(0, split), key);
	}
}
