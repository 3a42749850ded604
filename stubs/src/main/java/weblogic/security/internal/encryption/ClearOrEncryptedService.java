/* Working replacement of the application server's client library (outside code), with the members this plug-in calls. */
package weblogic.security.internal.encryption;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** Encrypts text to {AES} and Base64; decrypts such text and passes clear text through. */
public class ClearOrEncryptedService {
	private static final String PREFIX = "{AES}";
	private final EncryptionService service;

	public ClearOrEncryptedService(EncryptionService service) {
		this.service = service;
	}

	public String encrypt(String clear) {
		return PREFIX + Base64.getEncoder().encodeToString(service.encryptBytes(clear.getBytes(StandardCharsets.UTF_8)));
	}

	public String decrypt(String text) {
		if (!text.startsWith(PREFIX)) {
			return text;
		}
		byte[] encrypted = Base64.getDecoder().decode(text.substring(PREFIX.length()));
		return new String(service.decryptBytes(encrypted), StandardCharsets.UTF_8);
	}
}
