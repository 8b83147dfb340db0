/*
 * Stand-in for the FTP client class FileTransferClient of the edtFTPj 2 library (com.enterprisedt;
 * Maven Central serves only version 1.5.3, which lacks it). Only the members BackupUtil calls; the
 * FTP work is done by Apache commons-net's FTPClient.
 */
package com.enterprisedt.net.ftp;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class FileTransferClient {

	private final FTPClient client = new FTPClient();
	private String remoteHost;
	private int remotePort = FTP.DEFAULT_PORT;
	private String userName = "anonymous";
	private String password = "";

	public void setRemoteHost(String remoteHost) {
		this.remoteHost = remoteHost;
	}

	public void setRemotePort(int remotePort) {
		this.remotePort = remotePort;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Connects, logs in and switches to passive binary transfers.
	 */
	public void connect() throws IOException {
		client.connect(remoteHost, remotePort);
		if (!FTPReply.isPositiveCompletion(client.getReplyCode())) {
			client.disconnect();
			throw new IOException("FTP server refused connection: " + client.getReplyString());
		}
		if (!client.login(userName, password)) {
			client.disconnect();
			throw new IOException("FTP login failed: " + client.getReplyString());
		}
		client.enterLocalPassiveMode();
		client.setFileType(FTP.BINARY_FILE_TYPE);
	}

	/**
	 * This stub's uploadFile returns nothing, unlike edtFTPj's FileTransferClient, where
	 * uploadFile returns the name of the remote file.
	 */
	public void uploadFile(String localFileName, String remoteFileName) throws IOException {
		try (InputStream in = new FileInputStream(localFileName)) {
			if (!client.storeFile(remoteFileName, in))
				throw new IOException("FTP upload of " + remoteFileName + " failed: " + client.getReplyString());
		}
	}

	public FTPFile[] directoryList(String directory) throws IOException {
		org.apache.commons.net.ftp.FTPFile[] list = client.listFiles(directory);
		FTPFile[] result = new FTPFile[list.length];
		for (int i = 0; i < list.length; i++)
			result[i] = new FTPFile(list[i]);
		return result;
	}

	public void deleteFile(String remoteFileName) throws IOException {
		if (!client.deleteFile(remoteFileName))
			throw new IOException("FTP delete of " + remoteFileName + " failed: " + client.getReplyString());
	}

	public void disconnect() throws IOException {
		try {
			client.logout();
		} finally {
			client.disconnect();
		}
	}
}
