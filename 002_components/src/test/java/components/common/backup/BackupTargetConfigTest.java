/*
 * Round-trips a BackupTargetConfig through its XML file. The password must not appear in plain
 * text on disk, yet it reads back unchanged. A second save leaves a .bak copy, and loading from a
 * folder without the file returns false.
 */
package components.common.backup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BackupTargetConfigTest {

	@TempDir
	Path dir;

	@Test
	void savedConfigLoadsBackWithPasswordEncodedOnDisk() throws Exception {
		BackupTargetConfig config = new BackupTargetConfig();
		config.setBackupLogin("user");
		config.setBackupPassword("pa55word");
		config.save(dir.toString(), true, true);

		Path file = dir.resolve("backupTargetConfig.xml");
		assertFalse(Files.readString(file).contains("pa55word"));
		assertEquals("pa55word", config.getBackupPassword());

		// The .bak is checked only after this second save, once an earlier backupTargetConfig.xml
		// exists.
		config.save(dir.toString(), true, true);
		assertTrue(Files.exists(dir.resolve("backupTargetConfig.bak")));

		BackupTargetConfig loaded = new BackupTargetConfig();
		assertTrue(loaded.load(dir.toString()));
		assertEquals("user", loaded.getBackupLogin());
		assertEquals("pa55word", loaded.getBackupPassword());
		assertNotNull(loaded.getRecordTimestamp());
		assertFalse(new BackupTargetConfig().load(dir.resolve("none").toString()));
	}
}
