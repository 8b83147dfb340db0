package components.base.cipher;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.Key;

import org.junit.jupiter.api.Test;

class AESFileTest {

	@Test
	void encryptedStreamDecryptsToTheSameBytes() throws Exception {
		Key key = AESFile.generateKeyFromPassword("secret".toCharArray());
		byte[] plain = "<config><value>some text</value></config>".getBytes(StandardCharsets.UTF_8);

		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		OutputStream out = AESFile.encryptOutputStream(buf, key);
		out.write(plain);
		out.close();

		assertFalse(new String(buf.toByteArray(), StandardCharsets.ISO_8859_1).contains("some text"));
		byte[] back = AESFile.decryptInputStream(new ByteArrayInputStream(buf.toByteArray()),
				AESFile.generateKeyFromPassword("secret".toCharArray())).readAllBytes();
		assertArrayEquals(plain, back);
	}
}
