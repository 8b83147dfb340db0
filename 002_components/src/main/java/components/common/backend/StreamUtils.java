package components.common.backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;

/**
 * Request body helpers for the REST servlets.
 */
public class StreamUtils {

	/**
	 * The request body as text, in the request's character encoding (UTF-8 if none is given).
	 */
	public static String getStringFromRequest(HttpServletRequest req) throws IOException {
		String encoding = req.getCharacterEncoding();
		byte[] body = req.getInputStream().readAllBytes();
		// Falls back to UTF-8, not the platform default, when the request names no charset. An
		// unknown charset name throws UnsupportedEncodingException.
		return encoding == null ? new String(body, StandardCharsets.UTF_8) : new String(body, encoding);
	}
}
