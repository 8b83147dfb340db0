/*
 * Stand-in for the zip archive reader jp.archive.zip.ZipArchive (no registry serves it): opens a zip
 * file, optionally password-protected, and hands the reading to zip4j.
 */
package jp.archive.zip;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;

public class ZipArchive {

	private final ZipFile zipFile;

	public ZipArchive(File file) {
		this.zipFile = new ZipFile(file);
	}

	/**
	 * An empty password means the entries are read unencrypted.
	 */
	public void setPassword(byte[] password) {
		if (password != null && password.length > 0) {
			zipFile.setPassword(new String(password).toCharArray());
		}
	}

	public Iterator entryIterator() throws IOException {
		List entries = new ArrayList();
		for (FileHeader header : zipFile.getFileHeaders()) {
			entries.add(new ZipEntry(header));
		}
		return entries.iterator();
	}

	public InputStream getInputStream(ZipEntry entry) throws IOException {
		return zipFile.getInputStream(entry.header);
	}

	public void close() throws IOException {
		zipFile.close();
	}
}
