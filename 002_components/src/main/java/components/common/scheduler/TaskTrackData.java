/*
 * Keeps a task's last and planned execution times and stores them as an XML file named after the
 * task's class under the task's track path, with a ".bak" copy as fallback. save copies the
 * previous file to the backup before writing, so load can recover from an unreadable primary file;
 * checkTrack then tells whether a planned run was missed. Accessors and file I/O share the
 * instance monitor, so a load or save never interleaves with a setter.
 */
package components.common.scheduler;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import components.base.mapper.XMLMapper;
import components.base.utils.FileUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.stream.XMLStreamException;

/**
 * TaskTrackData
 * 
 * Object for runtime data of Task-Object
 * 
 */

@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class TaskTrackData {

	private Date lastExecution = null;
	private Date plannedExecution = null;

	public synchronized Date getLastExecution() {
		return lastExecution;
	}

	public synchronized void setLastExecution(Date lastExecution) {
		this.lastExecution = lastExecution;
	}

	public synchronized Date getPlannedExecution() {
		return plannedExecution;
	}

	public synchronized void setPlannedExecution(Date plannedExecution) {
		this.plannedExecution = plannedExecution;
	}

	/**
	 * Returns false only when the ".xml" file is absent, even if a ".bak" exists. If reading the
	 * primary file throws, the backup is read instead, and the original error is rethrown when
	 * there is no backup.
	 */
	public synchronized boolean load(Task task) throws XMLStreamException, IOException {
		String fileName = task.getTrackTaskPath() + "/" + task.getClass().getSimpleName() + ".xml";
		String bakName = task.getTrackTaskPath() + "/" + task.getClass().getSimpleName() + ".bak";
		if (Files.exists(Paths.get(fileName, ""), LinkOption.NOFOLLOW_LINKS)) {
			try {
				XMLMapper.updateFromXMLFile(fileName, this);
				return true;
			} catch (Exception e) {
				if (Files.exists(Paths.get(bakName, ""), LinkOption.NOFOLLOW_LINKS)) {
					XMLMapper.updateFromXMLFile(bakName, this);
					return true;
				} else {
					throw e;
				}
			}
		}
		return false;
	}

	public synchronized void save(Task task, boolean writeBak) throws XMLStreamException, IOException {
		String fileName = task.getTrackTaskPath() + "/" + task.getClass().getSimpleName() + ".xml";
		String bakName = task.getTrackTaskPath() + "/" + task.getClass().getSimpleName() + ".bak";
		// The old file is copied over the backup before it is overwritten, which is what gives
		// load its fallback.
		if (writeBak && FileUtils.exists(fileName)) {
			FileUtils.copy(fileName, bakName, true);
		}
		XMLMapper.toXMLFile(this, fileName);
	}

	/**
	 * Returns false once the current time is more than one minute past plannedExecution, e.g.
	 * planned 10:00 and now 10:02; a null plan always passes.
	 */
	public boolean checkTrack(Task task) {
		if (plannedExecution != null) {
			Calendar current = Calendar.getInstance();

			current.setTime(new Date());

			Calendar planned = Calendar.getInstance();

			planned.setTime(plannedExecution);
			planned.add(Calendar.MINUTE, 1); // Puffer Minute

			if (current.after(planned)) {
				// Task was started, but didn't executed update
				return false;
			}
		}
		return true;
	}

}
