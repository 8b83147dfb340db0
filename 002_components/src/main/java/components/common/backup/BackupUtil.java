/*
 * Builds zip archives of directories into a local staging folder, sends them to the target named
 * by a BackupTargetConfig, and prunes old copies there. buildArchive or addArchive fill the
 * archives list, which uploadArchives and cleanArchiveSources then walk, so archives must be added
 * before either is called. The target URL's protocol picks the transport: a host-less file URL
 * copies locally, FTP goes through a FileTransferClient, and HTTP, HTTPS and file URLs with a host
 * reach methods that throw. cleanArchives keeps, per archive base name, only the newest
 * backupsToKeep files whose names fit the timestamp pattern that buildArchive produces.
 */
package components.common.backup;

import com.enterprisedt.net.ftp.FTPFile;
import com.enterprisedt.net.ftp.FileTransferClient;

import components.base.utils.FileUtils;
import components.base.utils.StringUtils;
import components.base.utils.ZipUtils;

import java.io.File;
import java.io.FileFilter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BackupUtil
{
	private String 						archivePath;
	private BackupTargetConfig			targetConfig;
	/**
	 * Bare file names relative to archivePath, not full paths.
	 */
	private List<String>				archives = new ArrayList<String>();

	
	public BackupUtil(BackupTargetConfig targetConfig, String archivePath)
	{
		this.archivePath = archivePath;
		this.targetConfig = targetConfig;
	}
	
	public void uploadArchives() throws Exception
	{
		String uncProtocol = targetConfig.getUncProtocol();
		String targetPath = targetConfig.getUNCPath();
		
		for (String archive : archives)
		{
			// The protocol is upper-cased so "ftp" and "FTP" both match; an empty protocol (no URL
			// set) or an unlisted one uploads nothing.
			switch(uncProtocol.toUpperCase())
			{
			case "FILE":
				// A file URL with a host is routed to the CIFS method, which throws.
				if (StringUtils.isNullOrEmpty(targetConfig.getUncHost()))
					uploadFILE(archive, targetPath);
				else
					uploadCIFS(archive, targetPath, targetConfig.getUncHost(), targetConfig.getBackupLogin(), targetConfig.getBackupPassword());
				break;
			case "HTTP":
				uploadHTTP(archive, targetPath, targetConfig.getUncHost(), targetConfig.getUncPort(), 
						   targetConfig.getBackupLogin(), targetConfig.getBackupPassword());
				break;
			case "HTTPS":
				uploadHTTPS(archive, targetPath, targetConfig.getUncHost(), targetConfig.getUncPort(), 
						   targetConfig.getBackupLogin(), targetConfig.getBackupPassword());
				break;
			case "FTP":
				uploadFTP(archive, targetPath, targetConfig.getUncHost(), targetConfig.getUncPort(), 
						  targetConfig.getBackupLogin(), targetConfig.getBackupPassword());
				break;
				default:
			}
		}
	}
	
	public void cleanArchiveSources() throws Exception
	{
		for (String archive : archives)
		{
			File	f = new File(archivePath + "/" + archive);
			
			// Entries already missing locally are skipped.
			if (f.exists()) f.delete();
		}
	}
	
	public void cleanArchives(List<String> archiveNames) throws Exception
	{
		String uncProtocol = targetConfig.getUncProtocol();
		String targetPath = targetConfig.getUNCPath();
		
		// HTTP and HTTPS targets are not pruned; only local file and FTP targets are.
		switch(uncProtocol.toUpperCase())
		{
		case "FILE":
			if (StringUtils.isNullOrEmpty(targetConfig.getUncHost()))
				cleanFILE(archiveNames, targetPath);
			else
				cleanCIFS(archiveNames, targetPath, targetConfig.getUncHost(), targetConfig.getBackupLogin(), targetConfig.getBackupPassword());
			break;
		case "HTTP":
			break;
		case "HTTPS":
			break;
		case "FTP":
			cleanFTP(archiveNames, targetPath, targetConfig.getUncHost(), targetConfig.getUncPort(), 
					  targetConfig.getBackupLogin(), targetConfig.getBackupPassword());
			break;
			default:
		}	
	}

	public void uploadFTP(String archive, String target, String host, int port, String login, String password) throws Exception
	{
		FileTransferClient ftp = null;
		
		ftp = new FileTransferClient();
		ftp.setRemoteHost(host);
		if (!StringUtils.isNullOrEmpty(login))
			ftp.setUserName(login);
		if (!StringUtils.isNullOrEmpty(password))
			ftp.setPassword(password);
		// -1 comes from getUncPort when the URL has no explicit port, so the client keeps its
		// default.
		if (port != -1)
			ftp.setRemotePort(port);
		ftp.connect();
		ftp.uploadFile(archivePath + "/" + archive, target + "/" + archive);
		ftp.disconnect();
	}

	public void cleanFTP(List<String> archiveNames, String target, String host, int port, String login, String password) throws Exception
	{
		FileTransferClient ftp = null;
		
		ftp = new FileTransferClient();
		ftp.setRemoteHost(host);
		if (!StringUtils.isNullOrEmpty(login))
			ftp.setUserName(login);
		if (!StringUtils.isNullOrEmpty(password))
			ftp.setPassword(password);
		if (port != -1)
			ftp.setRemotePort(port);
		ftp.connect();
		
		FTPFile[] files = ftp.directoryList(target);
		Map<String, List<FTPFile>> filesPerArchive = new HashMap<>();
		
		// A file is counted for an archive name only when it is that name followed by the backup
		// timestamp (after an optional "_") and an extension, such as ".zip" or ".tgz".
		for (FTPFile file : files)
		{
			for(String aName : archiveNames)
			{
				// Every archive name gets a list, even if no file matches, so the pruning loop
				// below always finds one.
				List<FTPFile> curList = filesPerArchive.get(aName);
				
				if (curList == null)
				{
					curList = new ArrayList<FTPFile>();
					filesPerArchive.put(aName, curList);
				}
				if (file.isFile() && isArchiveOf(file.getName(), aName))
					curList.add(file);
			}
		}
		for(String aName : archiveNames)
		{
			List<FTPFile> curList = filesPerArchive.get(aName); 
			
			if (curList != null && curList.size() > targetConfig.getBackupsToKeep())
			{
				// Sorted oldest first by modification time, so the entries removed below are the
				// oldest.
				Collections.sort(curList, new Comparator<FTPFile>() {
					@Override
					public int compare(FTPFile o1, FTPFile o2) {
						if ((o1.lastModified().getTime()) == o2.lastModified().getTime())
							return 0;
						else if ((o1.lastModified().getTime()) < o2.lastModified().getTime())
							return -1;
						else
							return 1;
					}
				});
				// Deletes the first size minus backupsToKeep entries: with 7 matches and 5 to
				// keep, indexes 0 and 1, the two oldest, are removed; with backupsToKeep 0 every
				// match goes.
				for (int i = 0; i < curList.size() - targetConfig.getBackupsToKeep(); i++)
				{
					FTPFile file = curList.get(i);
					
					if (file.isFile())
						ftp.deleteFile(target + "/" + file.getName());
				}
			}
		}
		ftp.disconnect();
	}

	public void uploadHTTP(String archive, String target, String host, int port, String login, String password) throws Exception
	{
		throw new Exception("HTTP Upload currently not supported");
	}

	public void uploadHTTPS(String archive, String target, String host, int port, String login, String password) throws Exception
	{
		throw new Exception("HTTPS Upload currently not supported");
	}

	public void uploadCIFS(String archive, String target, String host, String login, String password) throws Exception
	{
		throw new Exception("CIFS Upload currently not supported");
	}

	public void cleanCIFS(List<String> archiveNames, String target, String host, String login, String password) throws Exception
	{
		throw new Exception("CIFS Upload currently not supported");
	}

	public void uploadFILE(String archive, String target) throws Exception
	{
		FileUtils.copy(archivePath + "/" + archive, target + "/" + archive, true);
	}

	public void cleanFILE(List<String> archiveNames, String target) throws Exception
	{
		Map<String, List<File>>	filesPerArchive = new HashMap<>();
		File files = new File(target);
		// A loose pre-filter that admits any regular file whose name contains an archive name; the
		// strict prefix and timestamp check happens in isArchiveOf below.
		FileFilter filter = new FileFilter() {
			
			@Override
			public boolean accept(File file) {
				
				if (file.isDirectory())
					return false;
				else if (file.isFile())
				{
					for (String aName : archiveNames)
					{
						if (file.getName().contains(aName))
							return true;
					}
					return false;
				}
				else
					return false;
			}
		};

		// A missing target directory leaves every list unset, so nothing is deleted.
		if (files.exists())
		{
			for (File file : files.listFiles(filter))
			{
				for(String aName : archiveNames)
				{
					List<File> curList = filesPerArchive.get(aName);
					
					if (curList == null)
					{
						curList = new ArrayList<File>();
						filesPerArchive.put(aName, curList);
					}
					if (isArchiveOf(file.getName(), aName))
						curList.add(file);
				}
			}
		
		}
		for(String aName : archiveNames)
		{
			List<File> curList = filesPerArchive.get(aName); 
			
			if (curList != null)
			{
				// Same rule as in cleanFTP: sort oldest first, then drop all but the newest
				// backupsToKeep.
				if (curList.size() > targetConfig.getBackupsToKeep())
				{
					Collections.sort(curList, new Comparator<File>() {
						@Override
						public int compare(File o1, File o2) {
							if (o1.lastModified() == o2.lastModified())
								return 0;
							else if (o1.lastModified() < o2.lastModified())
								return -1;
							else
								return 1;
						}
					});
					for (int i = 0; i < curList.size() - targetConfig.getBackupsToKeep(); i++)
					{
						File file = curList.get(i);

						if (file.isFile())
							file.delete();
					}
				}
			}
		}
	}

	private static boolean isArchiveOf(String fileName, String aName)
	{
		// The rest after the base name must be an optional "_", eight digits, "_", six digits, "."
		// and a word extension; for base "db", "db12345678_123456.zip" and
		// "db_12345678_123456.tgz" match, while "db2_12345678_123456.zip" does not.
		return fileName.startsWith(aName) && fileName.substring(aName.length()).matches("_?\\d{8}_\\d{6}\\.\\w+");
	}

	public void addArchive(String archiveFile)
	{
		// Registers a file already sitting in archivePath so it is uploaded and cleaned like a
		// built one.
		archives.add(archiveFile);
	}
	
	public void buildArchive(String archiveName, String sourcePath) throws Exception
	{
		// The pattern yields eight digits, "_", six digits, the form isArchiveOf expects right
		// after the name with no separator.
		DateFormat 	format = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String 		archive = archiveName + format.format(new Date()) + ".zip";
		
		// The zip is written into archivePath, and its bare name is recorded for the upload and
		// clean-up steps.
		ZipUtils.zipDir(archivePath + "/" + archive, sourcePath);
		archives.add(archive);
	}
	
	public synchronized String getArchivePath()
	{
		return archivePath;
	}

	public synchronized void setArchivePath(String archivePath)
	{
		this.archivePath = archivePath;
	}

	public synchronized List<String> getArchives()
	{
		// Returns the live list itself, so changes made by the caller affect later uploads.
		return archives;
	}

	public synchronized void setArchives(List<String> archives)
	{
		this.archives = archives;
	}

	public synchronized BackupTargetConfig getTargetConfig()
	{
		return targetConfig;
	}

	public synchronized void setTargetConfig(BackupTargetConfig targetConfig)
	{
		this.targetConfig = targetConfig;
	}
}
