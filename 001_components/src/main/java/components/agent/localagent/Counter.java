/*
 * JAXB root element carrying one snapshot of a device's page and usage counters, with the time
 * they were read; counterDate is converted through TimestampAdapter for XML.
 */
package components.agent.localagent;

import components.base.mapper.TimestampAdapter;

import java.sql.Timestamp;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement
public class Counter {

	/**
	 * Every counter starts at -99999, so any field never assigned is marshalled with that value
	 * rather than zero.
	 */
	public long lifeCount = -99999L;
	
	public long printerColor = -99999L;

	public long printerMono = -99999L;

	public long copierColor = -99999L;

	public long copierMono = -99999L;

	public long faxMono = -99999L;

	public long faxColor = -99999L;

	public long scannerCopier = -99999L;

	public long scannerFax = -99999L;

	public long scannerOther = -99999L;

	public long duplex = -99999L;

	public long stapples = -99999L;

	public long pagesColorA4 = -99999L;

	public long pagesMonoA4 = -99999L;

	public long pagesColorA3 = -99999L;

	public long pagesMonoA3 = -99999L;

	public long pagesColorA5 = -99999L;

	public long pagesMonoA5 = -99999L;

	public long pagesColorOther = -99999L;

	public long pagesMonoOther = -99999L;
	
	@XmlJavaTypeAdapter(TimestampAdapter.class)
	public Timestamp counterDate;
}
