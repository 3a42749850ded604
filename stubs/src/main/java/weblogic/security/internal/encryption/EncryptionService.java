/* Working replacement of the application server's client library (outside code), with the members this plug-in calls. */
package weblogic.security.internal.encryption;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** AES/CBC encryption with a domain's key; the random IV leads the cipher text. */
public class EncryptionService {
	private final SecretKeySpec key;

	public EncryptionService(byte[] key) {
		this.key = new SecretKeySpec(key, "AES");
	}

	public byte[] encryptBytes(byte[] clear) {
		try {
			byte[] iv = new byte[16];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
			byte[] body = cipher.doFinal(clear);
			byte[] out = Arrays.copyOf(iv, iv.length + body.length);
			System.arraycopy(body, 0, out, iv.length, body.length);
			return out;
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public byte[] decryptBytes(byte[] encrypted) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(encrypted, 0, 16));
			return cipher.doFinal(encrypted, 16, encrypted.length - 16);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
