package components.agent.net;

import components.agent.sync.TicketSyncData;
import components.base.mapper.XMLMapper;
import components.base.utils.FileUtils;
import components.base.utils.StringUtils;
import components.common.notifications.NotificationBase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.stream.XMLStreamException;

/**
 * Agent HTTP connection: the common connection plus the pushes of notifications and tickets to
 * the sync server. Both are posted as a zip archive holding the object as XML and its files.
 */
public class HTTPConnection extends components.common.net.HTTPConnection {

	public void sendMail(String url, NotificationBase n, String agentId, String user, String password, int speedLimit) throws Exception {
		// The archive is built in memory before posting. The name is the notification id plus
		// .zip.
		sendPost(url, new ByteArrayInputStream(zipMail(n)), n.notificationId + ".zip", agentId, user, password, speedLimit);
	}

	public void sendTicket(String url, TicketSyncData data, String agentId, String ticketPath, String user, String password, int speedLimit) throws Exception {
		// data.ticket must be set here for the file name; only zipTicket tolerates a null ticket.
		sendPost(url, new ByteArrayInputStream(zipTicket(data, ticketPath)), data.ticket.ticketId + ".zip", agentId, user, password, speedLimit);
	}

	/**
	 * notification.xml plus the body file and the attachments, each under its file name.
	 */
	static byte[] zipMail(NotificationBase n) throws IOException, JAXBException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		zip.putNextEntry(new ZipEntry("notification.xml"));
		// bound as NotificationBase: the notification classes have no no-arg constructor for JAXB
		JAXBContext.newInstance(NotificationBase.class).createMarshaller().marshal(n, zip);
		// Empty names and paths that are not regular files are skipped. Two files with the same
		// base name would make ZipOutputStream throw ZipException for the duplicate entry.
		for (String file : new String[] { n.bodyFile, n.attachment1, n.attachment2, n.attachment3 })
			zipFile(zip, file);
		// Closing writes the zip directory. The bytes taken before it would not be a complete
		// archive.
		zip.close();
		return out.toByteArray();
	}

	/**
	 * ticket.xml plus the ticket's html file from the ticket path.
	 */
	static byte[] zipTicket(TicketSyncData data, String ticketPath) throws IOException, XMLStreamException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		zip.putNextEntry(new ZipEntry("ticket.xml"));
		XMLMapper.toXMLStream(data, zip);
		if (data.ticket != null && !StringUtils.isNullOrEmpty(data.ticket.ticketFile))
			zipFile(zip, ticketPath + "/" + data.ticket.ticketFile);
		zip.close();
		return out.toByteArray();
	}

	private static void zipFile(ZipOutputStream zip, String file) throws IOException {
		if (StringUtils.isNullOrEmpty(file) || !new File(file).isFile()) return;
		// Entries carry only the file name, not the folder.
		zip.putNextEntry(new ZipEntry(new File(file).getName()));
		// The file content is written through FileUtils.rewrite into the entry just opened.
		FileUtils.rewrite(file, zip);
	}
}
