package components.base.config;

import components.base.cipher.AESFile;
import components.base.mapper.TimestampAdapter;
import components.base.mapper.XMLMapper;
import components.base.utils.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.sql.Timestamp;
import java.util.Base64;
import java.util.Date;

import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;
import javax.xml.stream.XMLStreamException;

/**
 * Base of the XML config files. Each config is stored as &lt;path&gt;/&lt;simple class name with a
 * lower case first letter&gt;.xml, its backup copy as .bak beside it. save writes the class's
 * current version into the file.
 */
public abstract class Config {

	/**
	 * Placeholder password of the config key (files saved encrypted, encoded passwords).
	 */
	private static final char[] defPwd = {'C','H','A','N','G','E','_','M','E'};

	/**
	 * Set to currentVersion() on every save; after a load it holds the version stored in the file,
	 * which may be older.
	 */
	protected int version = 0;

	protected Timestamp recordTimestamp;

	/**
	 * Format version of the subclass; prepareSave copies it into version.
	 */
	protected abstract int currentVersion();

	/**
	 * All configs share this one key, derived from defPwd; the wrapped exception comes from key
	 * generation.
	 */
	public static Key getKey() {
		try {
			return AESFile.generateKeyFromPassword(defPwd);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public synchronized int getVersion() {
		return version;
	}

	public synchronized void setVersion(int version) {
		this.version = version;
	}

	@XmlJavaTypeAdapter(TimestampAdapter.class)
	public synchronized Timestamp getRecordTimestamp() {
		return recordTimestamp;
	}

	public synchronized void setRecordTimestamp(Timestamp recordTimestamp) {
		this.recordTimestamp = recordTimestamp;
	}

	/**
	 * Not synchronized itself; prepareSave calls it while save holds the lock.
	 */
	public void updateTimestamp() {
		recordTimestamp = new Timestamp(new Date().getTime());
	}

	/**
	 * Takes the given timestamp when it is later than the own one (or none is set).
	 */
	public void updateMaxTimestamp(Timestamp timestamp) {
		if (timestamp == null)
			return;
		// Only a strictly later timestamp replaces the own one; an equal or earlier one leaves it
		// unchanged.
		if (recordTimestamp == null || recordTimestamp.before(timestamp))
			recordTimestamp = timestamp;
	}

	private String buildFileName(String path, String ext) {
		String name = getClass().getSimpleName();
		// E.g. class ServerConfig, path "conf", ext ".xml" gives "conf/serverConfig.xml". An
		// anonymous subclass has an empty simple name, so substring throws.
		return path + "/" + name.substring(0, 1).toLowerCase() + name.substring(1) + ext;
	}

	/**
	 * @return false if there is no file to load
	 */
	public synchronized boolean load(String path) throws XMLStreamException, IOException {
		return load(path, ".xml");
	}

	public synchronized boolean loadBak(String path) throws XMLStreamException, IOException {
		return load(path, ".bak");
	}

	private boolean load(String path, String ext) throws XMLStreamException, IOException {
		String fileName = buildFileName(path, ext);
		if (!FileUtils.exists(fileName))
			return false;
		XMLMapper.updateFromXMLFile(fileName, this);
		return true;
	}

	public synchronized boolean load(String path, boolean crypted) throws Exception {
		String fileName = buildFileName(path, ".xml");
		if (!FileUtils.exists(fileName))
			return false;
		try (InputStream in = new FileInputStream(fileName)) {
			// With crypted, the file must begin with the 16 byte IV that the encrypted save
			// writes.
			XMLMapper.updateFromXMLStream(crypted ? AESFile.decryptInputStream(in, getKey()) : in, this);
		}
		return true;
	}

	public synchronized void save(String path, boolean updateTimestamp, boolean writeBak) throws XMLStreamException, IOException {
		// prepareSave runs before the file is opened, so the backup is a copy of the previous
		// file, not the one being written.
		String fileName = prepareSave(path, updateTimestamp, writeBak);
		XMLMapper.toXMLFile(this, fileName);
	}

	public synchronized void save(String path, boolean encrypted, boolean updateTimestamp, boolean writeBak) throws Exception {
		String fileName = prepareSave(path, updateTimestamp, writeBak);
		try (OutputStream out = new FileOutputStream(fileName)) {
			OutputStream xmlStream = encrypted ? AESFile.encryptOutputStream(out, getKey()) : out;
			XMLMapper.toXMLStream(this, xmlStream);
			// Closing the cipher stream writes its last padded block; try-with-resources only
			// closes out, which is closed a second time after this.
			xmlStream.close();
		}
	}

	private String prepareSave(String path, boolean updateTimestamp, boolean writeBak) throws IOException {
		String fileName = buildFileName(path, ".xml");
		// A backup is made only when a file already exists.
		if (writeBak && FileUtils.exists(fileName))
			FileUtils.copy(fileName, buildFileName(path, ".bak"), true);
		if (updateTimestamp)
			updateTimestamp();
		// The saved file always carries the subclass's current version, even when it was loaded
		// with an older one.
		version = currentVersion();
		return fileName;
	}

	/**
	 * AES with the config key, as Base64 text (null and empty stay as they are).
	 */
	protected String encodePassword(String password) {
		if (password == null || password.isEmpty())
			return password;
		try {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			OutputStream out = AESFile.encryptOutputStream(buf, getKey());
			out.write(password.getBytes(StandardCharsets.UTF_8));
			out.close();
			// Base64 of IV plus cipher text, at least 32 bytes, i.e. 44 characters, for any
			// non-empty password.
			return Base64.getEncoder().encodeToString(buf.toByteArray());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Reverse of encodePassword; text that is not an encoded password comes back unchanged.
	 */
	protected String decodePassword(String password) {
		if (password == null || password.isEmpty())
			return password;
		try {
			InputStream in = AESFile.decryptInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(password)), getKey());
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return password;
		}
	}
}
