/*
 * Builds an installed folder and an update folder under a JUnit temporary directory, backs up the
 * installed one with Main.runBackup, then copies the update over it with FileUtils.copy. The
 * asserts check that config and db were each copied once into sibling folders whose names start
 * with config_ and db_, and that the update overwrote version.nfo and added a file in a subfolder
 * the installed tree did not have.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import components.base.utils.FileUtils;

class UpdaterTest {

	@TempDir
	Path dir;

	@Test
	void backupCopiesConfigAndDbThenUpdateTreeReplacesFiles() throws Exception {
		Path sys = dir.resolve("sys");
		Files.createDirectories(sys.resolve("config"));
		Files.createDirectories(sys.resolve("db/hsql"));
		Files.createDirectories(sys.resolve("lib"));
		Files.writeString(sys.resolve("config/systemConfig.xml"), "<c/>");
		Files.writeString(sys.resolve("db/hsql/db.script"), "data");
		Files.writeString(sys.resolve("lib/version.nfo"), "version.agent=1.0.0");
		Path upd = dir.resolve("upd");
		Files.createDirectories(upd.resolve("lib/sub"));
		Files.writeString(upd.resolve("lib/version.nfo"), "version.agent=1.0.1");
		Files.writeString(upd.resolve("lib/sub/new.txt"), "new");

		Main.initLog(sys.toString());
		Main.runBackup(sys.toString());
		FileUtils.copy(upd.toString(), sys.toString(), true);

		// Only the name prefix is matched, so the rest of each backup folder name may be anything;
		// a length of one means exactly one backup per folder.
		File[] configBackup = sys.toFile().listFiles((d, n) -> n.startsWith("config_"));
		File[] dbBackup = sys.toFile().listFiles((d, n) -> n.startsWith("db_"));
		assertEquals(1, configBackup.length);
		assertEquals(1, dbBackup.length);
		assertEquals("<c/>", Files.readString(configBackup[0].toPath().resolve("systemConfig.xml")));
		assertEquals("data", Files.readString(dbBackup[0].toPath().resolve("hsql/db.script")));
		assertEquals("version.agent=1.0.1", Files.readString(sys.resolve("lib/version.nfo")));
		assertTrue(Files.exists(sys.resolve("lib/sub/new.txt")));
	}
}
