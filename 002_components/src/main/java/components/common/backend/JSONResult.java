package components.common.backend;

import components.base.utils.StringUtils;
import components.common.mapper.JSONMapper;
import components.common.mapper.JSONStreamException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Store objects in the json result
 *
 * @param <T> any object
 */
@XmlRootElement
public class JSONResult<T> extends EXTJSDataStore<T> {

	/**
	 * req, resp and contentType are transient so XML binding leaves the servlet objects out of the
	 * payload.
	 */
	@XmlTransient
	private HttpServletRequest req;
	@XmlTransient
	private HttpServletResponse resp;
	@XmlTransient
	public String contentType = "application/json";
	public String nestedMessage;
	public String fileName;

	private static final String CALLBACK_PATTERN = "[A-Za-z_$][A-Za-z0-9_$]*(\\.[A-Za-z_$][A-Za-z0-9_$]*)*";

	public JSONResult() {
		super();
	}

	/**
	 * Create instance
	 *
	 * @param req
	 * @param resp
	 */
	public JSONResult(HttpServletRequest req, HttpServletResponse resp) {
		super();
		this.req = req;
		this.resp = resp;
	}

	/**
	 * Json stream result on entity
	 *
	 * @throws JSONStreamException
	 * @throws IOException
	 */
	public void stream2Json()
			throws JSONStreamException, IOException {
		stream2Json(req, resp, this, contentType);
	}

	/**
	 * Json stream result on entity
	 *
	 * @param contentType to set on result
	 * @throws JSONStreamException
	 * @throws IOException
	 */
	public void stream2Json(String contentType)
			throws JSONStreamException, IOException {
		stream2Json(req, resp, this, contentType);
	}

	/**
	 * Json stream an entity with its object
	 *
	 * @param req
	 * @param resp
	 * @param object
	 * @param contentType to set on result
	 * @throws JSONStreamException
	 * @throws IOException
	 */
	public void stream2Json(HttpServletRequest req, HttpServletResponse resp, Object object, String contentType)
			throws JSONStreamException, IOException {

		// total is taken from this instance's data even when another object is streamed. It is set
		// only while still -1, so an explicit count survives.
		if (total == -1) {
			total = data.size();
		}
		resp.setContentType(contentType);
		resp.setStatus(HttpServletResponse.SC_OK);

		String callback = req.getParameter("callback");
		ServletOutputStream os = resp.getOutputStream();
		// A callback that is not a dotted JavaScript identifier, e.g. Ext.cb1, is ignored and
		// plain JSON is written. A valid one wraps the body as cb1({...}); for JSONP.
		if (StringUtils.isNullOrEmpty(callback) || !callback.matches(CALLBACK_PATTERN)) {
			JSONMapper.toJSONStreamBuffered(object, os);
		} else {
			os.print(callback + "(");
			JSONMapper.toJSONStreamBuffered(object, os);
			os.print(");");
		}

	}

	/**
	 * Json stream an entity with its object
	 *
	 * @param req
	 * @param resp
	 * @param object
	 * @param contentType to set on result
	 * @throws JSONStreamException
	 * @throws IOException
	 */
	public void stream2Json2(HttpServletRequest req, HttpServletResponse resp, Object object, String contentType)
			throws JSONStreamException, IOException {

		if (total == -1) {
			total = data.size();
		}
		resp.setContentType(contentType);
		resp.setStatus(HttpServletResponse.SC_OK);

		String callback = req.getParameter("callback");
		// The whole body is built in memory first so its byte length is known.
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		ServletOutputStream os = resp.getOutputStream();
		if (StringUtils.isNullOrEmpty(callback) || !callback.matches(CALLBACK_PATTERN)) {
			JSONMapper.toJSONStreamBuffered(object, bout);
		} else {
			// wrap the buffered body so the callback encloses it
			bout.write((callback + "(").getBytes(StandardCharsets.UTF_8));
			JSONMapper.toJSONStreamBuffered(object, bout);
			bout.write(");".getBytes(StandardCharsets.UTF_8));
		}
		// Must come before writeTo: once body bytes reach the response it may be committed and
		// headers can no longer change. bout.size() counts UTF-8 bytes, including the callback
		// wrapper.
		resp.setHeader("Content-Length", String.valueOf(bout.size()));
		bout.writeTo(os);
	}

	/**
	 * @return the req
	 */
	@XmlTransient
	public synchronized HttpServletRequest getReq() {
		return req;
	}

	/**
	 * @param req the req to set
	 */
	public synchronized void setReq(HttpServletRequest req) {
		this.req = req;
	}

	/**
	 * @return the resp
	 */
	@XmlTransient
	public synchronized HttpServletResponse getResp() {
		return resp;
	}

	/**
	 * @param resp the resp to set
	 */
	public synchronized void setResp(HttpServletResponse resp) {
		this.resp = resp;
	}
}
