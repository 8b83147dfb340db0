package components.common.objects;

import components.base.cipher.AESFile;

import java.security.Key;
import java.security.NoSuchAlgorithmException;

/**
 * Keys of the encrypted definition files and of the local agent transfer. The passwords are
 * placeholders.
 */
public class KeyHolder {

	/**
	 * Kept as char arrays, the form generateKeyFromPassword takes.
	 */
	private static final char[] definitionPwd = {'C','H','A','N','G','E','_','M','E'};
	private static final char[] localAgentPwd = {'C','H','A','N','G','E','_','M','E'};

	/**
	 * Derived again on every call; no key is cached here.
	 */
	public static Key getDefinitionKey() throws NoSuchAlgorithmException {
		return AESFile.generateKeyFromPassword(definitionPwd);
	}

	public static Key getLocalAgentKey() throws NoSuchAlgorithmException {
		return AESFile.generateKeyFromPassword(localAgentPwd);
	}
}
