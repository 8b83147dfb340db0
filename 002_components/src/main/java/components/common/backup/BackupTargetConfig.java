/*
 * Holds where and how backups are sent: a target URL string with login and password, a schedule
 * choice and how many copies to keep. setBackupUncPath parses the string into a URL, and the UNC
 * getters read protocol, host, port and path from it. load decodes the stored password, and save
 * encodes it only for the duration of the write. getAutoBackupIntervalConfig turns the stored
 * schedule integer into a scheduler configuration.
 */
package components.common.backup;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import components.base.utils.StringUtils;
import components.common.configuration.ConfigBase;
import components.common.objectchanges.ObjectPropertyChange;
import components.common.scheduler.IntervalUnitEnum;
import components.common.scheduler.TaskIntervalConfig;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.stream.XMLStreamException;

@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class BackupTargetConfig extends ConfigBase
{
	@ObjectPropertyChange private	String	backupUncPath = "";
	@ObjectPropertyChange private	String	backupLogin = "";
	@ObjectPropertyChange private	String	backupPassword = "";
	/**
	 * Parsed form of backupUncPath; in the shown code only setBackupUncPath assigns it, and the
	 * UNC getters return empty values while it is null.
	 */
	private							URL		url;
	/**
	 * Stores a BackupIntervalEnum value; the default 1 is Daily, since Off has ordinal 0.
	 */
	private							int		backupInterval = 1;
	private							int		backupsToKeep = 5;

	@Override
	protected int currentVersion()
	{
		return 0;
	}

	@XmlTransient
	public String getUNCPath()
	{
		if (url == null)
			return "";
		return url.getPath();
	}

	@XmlTransient
	public String getUncProtocol()
	{
		if (url == null)
			return "";
		return url.getProtocol();
	}

	@XmlTransient
	public String getUncHost()
	{
		if (url == null)
			return "";
		return url.getHost();
	}

	@XmlTransient
	public int getUncPort()
	{
		// URL.getPort yields -1 when the URL names no explicit port, and BackupUtil treats -1 as
		// "keep the client's default port".
		if (url == null)
			return 0;
		return url.getPort();
	}

	@Override
	public synchronized boolean load(String xmlFileName) throws XMLStreamException, IOException
	{
		boolean result = super.load(xmlFileName);
		// The file holds the encoded form, so decoding here leaves plaintext in memory for the
		// upload code.
		backupPassword = decodePassword(backupPassword);
		return result;
	}

	@Override
	public synchronized void save(String xmlFileName, boolean buildUniqueNames, boolean autoDelete) 
			throws XMLStreamException,IOException
	{
		// The plaintext is swapped for its encoded form only while super.save writes, and the
		// finally block puts it back even if the write throws; a null or empty password is
		// restored as "".
		String	backupPasswordOld = backupPassword;
		
		if (!StringUtils.isNullOrEmpty(backupPassword))
			backupPassword = encodePassword(backupPassword);
		else
			backupPasswordOld = "";
		try
		{
			super.save(xmlFileName, buildUniqueNames, autoDelete);
		}
		finally
		{
			backupPassword = backupPasswordOld;
		}
	}

	public synchronized String getBackupUncPath()
	{
		return backupUncPath;
	}

	public synchronized void setBackupUncPath(String backupUncPath) throws MalformedURLException
	{
		this.backupUncPath = backupUncPath;
		if (StringUtils.isNullOrEmpty(backupUncPath))
			url = null;
		else
			url = new URL(backupUncPath);
	}

	public synchronized String getBackupLogin()
	{
		return backupLogin;
	}

	public synchronized void setBackupLogin(String backupLogin)
	{
		this.backupLogin = backupLogin;
	}

	public synchronized String getBackupPassword()
	{
		return backupPassword;
	}

	public synchronized void setBackupPassword(String backupPassword)
	{
		this.backupPassword = backupPassword;
	}

	public synchronized int getBackupInterval()
	{
		return backupInterval;
	}

	public synchronized void setBackupInterval(int backupInterval)
	{
		this.backupInterval = backupInterval;
	}
	
	public synchronized int getBackupsToKeep()
	{
		return backupsToKeep;
	}
	
	public synchronized void setBackupsToKeep(int backupsToKeep)
	{
		this.backupsToKeep = backupsToKeep;
	}
	
	@XmlTransient
	public TaskIntervalConfig getAutoBackupIntervalConfig()
	{
		TaskIntervalConfig	config;
		Calendar			cal;
		
		config = new TaskIntervalConfig();
		config.interval = 1;
		config.runMinute = 15;
		
		// Off and any other unmatched value fall to default, leaving only interval 1 and runMinute
		// 15 set, with no interval unit.
		switch(BackupIntervalEnum.get(backupInterval))
		{
		case Daily:
			config.intervalUnit = IntervalUnitEnum.Day.getValue();
			config.setDays(true);
			config.setHours(false);
			// All three schedules pass hour 13 here, together with runMinute 15 above.
			config.setHour(13, true);
			break;
		case Weekly:
			config.intervalUnit = IntervalUnitEnum.Week.getValue();
			config.setDays(false);
			config.setHours(false);
			config.setHour(13, true);
			// Weekly backups run only on Friday.
			config.runFriday = true;
			break;
		case Monthly:
			config.intervalUnit = IntervalUnitEnum.Month.getValue();
			config.setDays(false);
			config.setHours(false);
			config.setHour(13, true);
			// First run becomes day 1 of the current month at the current time of day, so monthly
			// runs count from the start of the month.
			cal = Calendar.getInstance();
			cal.setTime(new Date());
			cal.set(Calendar.DATE, 1);
			config.firstRun = cal.getTime();
			break;
		default:
		}
		return config;
	}
}
