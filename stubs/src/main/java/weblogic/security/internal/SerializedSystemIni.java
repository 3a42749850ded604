/* Working replacement of the application server's client library (outside code), with the members this plug-in calls. */
package weblogic.security.internal;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import weblogic.security.internal.encryption.EncryptionService;

/** A domain's key file, security/SerializedSystemIni.dat: its AES key, Base64-encoded. */
public class SerializedSystemIni {
	public static final String KEY_FILE = "security/SerializedSystemIni.dat";

	/** The encryption service of the domain's own key; fails when the domain has no key file. */
	public static EncryptionService getEncryptionService(String domainDir) {
		try {
			String key = new String(Files.readAllBytes(new File(domainDir, KEY_FILE).toPath()), StandardCharsets.UTF_8);
			return new EncryptionService(Base64.getDecoder().decode(key.trim()));
		} catch (java.io.IOException e) {
			throw new IllegalStateException("Cannot read the key file of domain " + domainDir, e);
		}
	}
}
