/*
 * Stand-in for the FTPFile class of the edtFTPj 2 library (com.enterprisedt; not served in that
 * version). Only the members BackupUtil calls, read from an Apache commons-net FTPFile.
 */
package com.enterprisedt.net.ftp;

import java.util.Date;

public class FTPFile {

	private final org.apache.commons.net.ftp.FTPFile file;

	FTPFile(org.apache.commons.net.ftp.FTPFile file) {
		this.file = file;
	}

	public String getName() {
		return file.getName();
	}

	public boolean isFile() {
		return file.isFile();
	}

	public Date lastModified() {
		return file.getTimestamp() == null ? null : file.getTimestamp().getTime();
	}
}
