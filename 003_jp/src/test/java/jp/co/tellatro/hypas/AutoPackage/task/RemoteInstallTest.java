/*
 * Runs the Ant RemoteInstall task end to end against a local Mfp device object started once for
 * the class, then checks the device's application table. Setup makes HTTPS connections trust the
 * certificate in the keystore the device writes and sends Derby's error log to a field of the
 * task's database class; teardown restores the saved socket factory, clears that property and
 * stops the device.
 */
package jp.co.tellatro.hypas.AutoPackage.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Vector;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.apache.tools.ant.Project;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import device.Mfp;
import jp.co.tellatro.packagingTool.Executor;
import jp.co.tellatro.packagingTool.KsfAppData;
import jp.co.tellatro.packagingTool.UI.PackToolConfig;

/** The Ant remoteInstall task against the device stand-in, which binds the fixed ports 443 and 161 on 127.0.0.1. */
class RemoteInstallTest
{
	@TempDir
	static Path dir;

	private static Mfp mfp;
	private static SSLSocketFactory defaultFactory;

	@BeforeAll
	static void start() throws Exception
	{
		String keystore = dir.resolve("mfp.jks").toString();
		mfp = new Mfp("ABC0123456", "admin", "password");
		mfp.start(keystore);
		KeyStore trusted = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(keystore))
		{
			trusted.load(in, "changeit".toCharArray());
		}
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trusted);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, tmf.getTrustManagers(), null);
		// The old default is saved so stop can restore it for later tests in the same JVM.
		defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
		// Setting the JVM-wide default lets HttpsURLConnections opened inside the task trust the
		// device's certificate.
		HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
		// Derby's log goes where the task's database class sends it, not into the working folder
		System.setProperty("derby.stream.error.method", "jp.co.tellatro.hypas.AutoPackage.remote.DBConn.DEV_NULL");
	}

	@AfterAll
	static void stop() throws Exception
	{
		HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
		System.clearProperty("derby.stream.error.method");
		mfp.stop();
	}

	@Test
	void packageIsInstalledAndActivated() throws Exception
	{
		Vector apps = new Vector();
		apps.add(new KsfAppData(new String[] { "Demo" }, new String[] { "Go" }, "1.0", "XXXXX1", "Vendor", "", "45", "3", 1, 1, null));
		PackToolConfig config = new PackToolConfig();
		config.setJarStream(new ByteArrayInputStream("jar".getBytes()));
		config.setInstallFilePath("demo.jar");
		config.setInsFileData(new HashMap());
		config.setOutputFileDir(dir.toString());
		config.setOutputFileName("demo.pkg");
		config.setAppVOList(apps);

		RemoteInstall task = new RemoteInstall();
		task.setProject(new Project());
		// The path returned by packaging is the package the task installs.
		task.setPackagePath(new Executor().packaging(config, null));
		task.setSerialNo("ABC0123456");
		task.setIpAddress("127.0.0.1");
		task.setActivationKey("0000-0000-0000-0000-0001");
		task.setSnmpv3Username("admin");
		task.setSnmpv3Password("password");
		task.setMfpUsername("admin");
		task.setMfpPassword("password");
		task.execute();

		// One row is expected, built from XXXXX1, 1.0 and Demo given to KsfAppData, followed by 1.
		assertEquals("XXXXX1 1.0 Demo 1\n", mfp.table());
	}
}
