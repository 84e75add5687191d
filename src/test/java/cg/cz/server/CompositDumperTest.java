/*
 * Runs CompositDumper against a temporary cgmserver root and a separate Java process serving
 * upgrade.php from per-user catalogue files. The process and the upgrade.url property are set up
 * once per class, while each test gets a fresh root with two local packages and a deploy.xml. The
 * tests render the local and the remote catalogue into a string and check which revisions appear,
 * how local entries are marked and linked, and that a user's remote catalogue is saved under
 * data/updates/available.
 */
package cg.cz.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.ServletException;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// CompositDumper as UpgradeMessengerServlet builds it, on a cgmserver root of its own for each test,
// against the upgrade server's stand-in in stubs/
public class CompositDumperTest {

	@ClassRule
	public static TemporaryFolder remoteFolder = new TemporaryFolder();

	@Rule
	public TemporaryFolder rootFolder = new TemporaryFolder();

	/**
	 * Shared by all tests and destroyed once after the last one.
	 */
	static Process upgradeServer;
	static String upgradeUrl;

	Path data;
	Path uctoPackage;
	CompositDumper dumper;

	@BeforeClass
	public static void startUpgradeServer() throws Exception {
		Path remote = remoteFolder.newFolder("remote").toPath();
		// Every catalogue holds MZDY revisions only; the HF entries carry the oldest product date
		// they need, and r31 matches the local mzdy-hf1.mxx package.
		String catalogue = "<hotfixInfoCollection>"
				+ remote("r1", summary("r1", "MZDY", "2026-05-01", "", ""))
				+ remote("r2", summary("r2", "MZDY", "2026-07-01", "", ""))
				+ remote("r3", summary("r3", "MZDY", "2026-09-01", "", ""))
				+ remote("r41", summary("r41", "MZDY", "2026-10-01", "HF2", "2026-09-15"))
				+ remote("r42", summary("r42", "MZDY", "2026-10-10", "HF2", "2026-09-15"))
				+ remote("r43", summary("r43", "MZDY", "2026-10-20", "HF3", "2026-08-01"))
				+ remote("r31", summary("r31", "MZDY", "2026-11-05", "HF1", "2026-10-01"))
				+ "</hotfixInfoCollection>";
		// alice and bob get the same catalogue; nikdo gets none, so the server answers 404 for
		// that user.
		Files.write(remote.resolve("alice.xml"), catalogue.getBytes(StandardCharsets.UTF_8));
		Files.write(remote.resolve("bob.xml"), catalogue.getBytes(StandardCharsets.UTF_8));
		// This file lands in remoteFolder itself, one level above the served folder, and is
		// reached by the user name ../x.
		Files.write(remote.resolve("../x.xml"), catalogue.getBytes(StandardCharsets.UTF_8));

		int port;
		// The socket is closed right away so the child process can bind the port it just reported
		// as free.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// The child's output is discarded but its errors go to the test's stderr, so a failure to
		// start shows up in the build log.
		upgradeServer = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"stubs/UpgradeServer.java", Integer.toString(port), remote.toString())
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		upgradeUrl = "http://localhost:" + port + "/upgrade/upgrade.php";
		System.setProperty("upgrade.url", upgradeUrl);
		// Polls with a plain connect for up to 150 × 200 ms, that is 30 seconds, before failing
		// the class.
		for (int i = 0; i < 150; i++) {
			try (Socket socket = new Socket("localhost", port)) {
				return;
			} catch (IOException e) {
				Thread.sleep(200);
			}
		}
		fail("UpgradeServer nenastartoval");
	}

	@AfterClass
	public static void stopUpgradeServer() {
		upgradeServer.destroy();
		// Cleared so the property does not leak into other test classes in the same JVM.
		System.clearProperty("upgrade.url");
	}

	@Before
	public void createRoot() throws Exception {
		Path root = rootFolder.getRoot().toPath();
		this.data = root.resolve("data");
		Files.createDirectories(data.resolve("updates").resolve("available"));
		this.uctoPackage = data.resolve("web/package/client/Ucto/ucto-server.mxx");
		// The UCTO package sits under web/package/client/Ucto, the MZDY hotfix straight under
		// web/package; the local test expects different markup for the two.
		mxx(uctoPackage, summary("r20", "UCTO", "2026-11-01", "", ""));
		mxx(data.resolve("web/package/mzdy-hf1.mxx"), summary("r31", "MZDY", "2026-11-05", "HF1", "2026-10-01"));
		// The deployed MZDY product was last saved 2026-06-01, which decides which remote
		// revisions count as newer.
		Files.write(root.resolve("deploy.xml"),
				"<deploy><product><s pc=\"MZDY\" ls=\"2026-06-01\"/></product></deploy>".getBytes(StandardCharsets.UTF_8));
		this.dumper = new CompositDumper(root, data, new CachedMxxFileFactory());
	}

	@Test
	public void localCatalogueListsEachPackageAndReadsAReplacedOneAnew() throws Exception {
		String result = dumpLocal();
		// The URL is built from the scheme, host and port passed in plus the path below data/web,
		// and hotfixSize must equal the file's byte length.
		assertTrue(result, result.contains("<hotfixInfo LocalServer=\"true\" serverModule=\"ucto\">"
				+ "<hotfixFullFileName>http://cgm.example:8080/package/client/Ucto/ucto-server.mxx</hotfixFullFileName>"
				+ "<hotfixSize>" + Files.size(uctoPackage) + "</hotfixSize>"
				+ summary("r20", "UCTO", "2026-11-01", "", "") + "</hotfixInfo>"));
		assertTrue(result, result.contains("<hotfixInfo LocalServer=\"false\">"
				+ "<hotfixFullFileName>http://cgm.example:8080/package/mzdy-hf1.mxx</hotfixFullFileName>"));

		// The zip comment is stored uncompressed, so the longer revision makes the file grow and
		// the second dump must not reuse what the first one read.
		mxx(uctoPackage, summary("r20-opraveny", "UCTO", "2026-11-02", "", ""));
		result = dumpLocal();
		assertTrue(result, result.contains("<revision>r20-opraveny</revision>"));
		assertFalse(result, result.contains("<revision>r20</revision>"));
	}

	@Test
	public void upgradeCatalogueDropsNeedlessPackagesAndMergesLocalOnes() throws Exception {
		// With the deployed date 2026-06-01, r1 of 2026-05-01 is older and goes, while r3 of
		// 2026-09-01 is the newest plain MZDY revision and stays.
		String result = dumpRemote("alice");
		// r1 is not newer than the deployed product, r3 is newer than r2, r42 than r41,
		// r43 needs no newer product than r3
		for (String dropped : new String[] { "r1", "r2", "r41", "r43" }) {
			assertFalse(dropped, result.contains("<revision>" + dropped + "</revision>"));
		}
		for (String kept : new String[] { "r3", "r42", "r20" }) {
			assertTrue(kept, result.contains("<revision>" + kept + "</revision>"));
		}
		// the local r31 replaces the remote one and takes over its hotfixExeFullFileName
		assertEquals(result, 1, result.split("<revision>r31</revision>", -1).length - 1);
		// (?s) lets .* span newlines; the pattern needs the local file name before r31's download
		// URL closing a hotfixInfo.
		assertTrue(result, result.matches("(?s).*mzdy-hf1\\.mxx</hotfixFullFileName>.*"
				+ "<hotfixExeFullFileName>http://download.example/r31.exe</hotfixExeFullFileName></hotfixInfo>.*"));
	}

	@Test
	public void upgradeCatalogueIsKeptPerUserForAMinute() throws Exception {
		String result = dumpRemote("bob");
		assertTrue(Files.exists(data.resolve("updates/available/bob.xml")));

		// Port 1 has no listener, so an identical second answer for bob must come from the copy
		// saved by the first call.
		System.setProperty("upgrade.url", "http://localhost:1/upgrade/upgrade.php");
		try {
			assertEquals(result, dumpRemote("bob"));
		} finally {
			System.setProperty("upgrade.url", upgradeUrl);
		}

		// The user name ../x still reaches the server's catalogue, but no file may be written one
		// level up under data/updates.
		assertTrue(dumpRemote("../x").contains("<revision>r3</revision>"));
		assertFalse(Files.exists(data.resolve("updates/x.xml")));
	}

	@Test(expected = ServletException.class)
	public void upgradeServerRefusalEndsTheRequest() throws Exception {
		// The server answers 404 for nikdo, and the test expects a ServletException.
		dumpRemote("nikdo");
	}

	String dumpLocal() throws IOException {
		StringWriter result = new StringWriter();
		// dumpLocal gets the scheme, host and port separately, and they appear in each
		// hotfixFullFileName.
		dumper.dumpLocal("http", "cgm.example", 8080, new PrintWriter(result));
		return result.toString();
	}

	String dumpRemote(String user) throws Exception {
		StringWriter result = new StringWriter();
		// The password is fixed; the server looks at the user name alone, the part before the
		// first colon.
		String credentials = Base64.getEncoder().encodeToString((user + ":heslo").getBytes(StandardCharsets.UTF_8));
		dumper.dumpRemote("http", "cgm.example", 8080, new PrintWriter(result), "Basic " + credentials);
		return result.toString();
	}

	static String summary(String revision, String productCode, String lastSaveDate, String hotfixName,
			String minProductDate) {
		// Empty hotfixName and minProductDate mark a plain product revision rather than a hotfix.
		return "<summaryInfo><revision>" + revision + "</revision><productCode>" + productCode + "</productCode>"
				+ "<lastSaveDateString>" + lastSaveDate + "</lastSaveDateString><hotfixName>" + hotfixName
				+ "</hotfixName><minProductDate>" + minProductDate + "</minProductDate></summaryInfo>";
	}

	static String remote(String revision, String summary) {
		// Each remote entry gets a download URL named after its revision, which the merge test
		// looks for on the local r31.
		return "<hotfixInfo><hotfixExeFullFileName>http://download.example/" + revision
				+ ".exe</hotfixExeFullFileName>" + summary + "</hotfixInfo>";
	}

	/**
	 * The summary is written both as the setup.txt entry and as the zip comment, and any missing
	 * parent directories are created first.
	 */
	static void mxx(Path path, String summary) throws IOException {
		Files.createDirectories(path.getParent());
		try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(path))) {
			zip.putNextEntry(new ZipEntry("setup.txt"));
			zip.write(summary.getBytes(StandardCharsets.UTF_8));
			// Setting the comment before the stream closes puts it into the central directory
			// written on close.
			zip.setComment(summary);
		}
	}
}
