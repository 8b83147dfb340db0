/*
 * Checks that the Ant AutoPackage task reports several invalid attributes together in one
 * BuildException.
 */
package jp.co.tellatro.hypas.AutoPackage.task;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.junit.jupiter.api.Test;

class AutoPackageTest
{
	@Test
	void invalidAttributesAreReportedTogether()
	{
		AutoPackage task = new AutoPackage();
		task.setProject(new Project());
		task.setRegionCode("japan,mars");
		task.setTemplateNumber("template9");
		task.setPackageType("release");
		// Region, template number and package type are invalid and no destination folder is set;
		// the message must name the first three and not the folder.
		String message = assertThrows(BuildException.class, task::execute).getMessage();
		assertTrue(message.contains("Invalid region code"));
		assertTrue(message.contains("Invalid template number"));
		assertTrue(message.contains("Invalid package type"));
		assertFalse(message.contains("Invalid destination folder"));
	}
}
