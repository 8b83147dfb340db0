/*
 * Stand-in for the zip entry type jp.archive.zip.ZipEntry (no registry serves it): one entry of a
 * ZipArchive, backed by a zip4j file header.
 */
package jp.archive.zip;

import net.lingala.zip4j.model.FileHeader;

public class ZipEntry {

	final FileHeader header;

	ZipEntry(FileHeader header) {
		this.header = header;
	}

	public String getName() {
		return header.getFileName();
	}
}
