/*
 * The key text is cut or zero-padded to 8 bytes, so only its first 8 UTF-8 bytes matter.
 * Encryption pads the data with zero bytes up to a whole block. Decryption strips every trailing
 * zero byte, so a plaintext that itself ends in NUL characters comes back shorter.
 */
package brasaria.tools.android.secret;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/** DES 加解密：文本密钥，数据补零到 8 字节的倍数，密文写成十六进制 **/
public class DK_CreateSecret {

	public static String EncryptByDESFromStringKey(String data, String key) throws Exception {
		byte[] plain = data.getBytes(StandardCharsets.UTF_8);
		// (len + 7) / 8 * 8 rounds up to a block: 5 bytes become 8, 8 stays 8, 9 becomes 16, and
		// empty data gives empty output.
		byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(Arrays.copyOf(plain, (plain.length + 7) / 8 * 8));
		StringBuilder hex = new StringBuilder();
		for (byte b : out) {
			// %02x on a byte prints the unsigned value, so -1 becomes "ff" and every byte gives
			// exactly two characters.
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	public static String DecryptByDESFromStringKey(String data, String key) throws Exception {
		// A trailing odd character is ignored, a non-hex pair throws NumberFormatException, and a
		// length that is not a whole number of 16-hex blocks makes doFinal throw.
		byte[] in = new byte[data.length() / 2];
		for (int i = 0; i < in.length; i++) {
			in[i] = (byte) Integer.parseInt(data.substring(i * 2, i * 2 + 2), 16);
		}
		byte[] plain = cipher(Cipher.DECRYPT_MODE, key).doFinal(in);
		int len = plain.length;
		while (len > 0 && plain[len - 1] == 0) {
			len--;
		}
		return new String(plain, 0, len, StandardCharsets.UTF_8);
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		// DESKeySpec needs at least 8 bytes; copyOf pads a short key with zeros and cuts a long
		// one.
		byte[] keyBytes = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8);
		Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes)));
		return cipher;
	}
}
