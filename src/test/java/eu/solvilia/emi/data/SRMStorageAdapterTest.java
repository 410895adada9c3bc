/*
 * Drives the SRM storage adapter end to end against the SRMServer stub on localhost and checks the
 * results on the files under a temporary folder. Each test starts a fresh server on a free port,
 * builds a fresh adapter from the factory for that host and port, and stops the server afterwards.
 * refused() expects an ExecutionException, which is the form the adapter's failures must take.
 */
package eu.solvilia.emi.data;

import static de.fzj.solvilia.xnjs.io.ChangePermissions.Mode.*;
import static de.fzj.solvilia.xnjs.io.ChangePermissions.PermissionsClass.*;
import static org.junit.Assert.*;

import de.fzj.solvilia.uas.impl.UASWSResourceImpl;
import de.fzj.solvilia.xnjs.ems.ExecutionException;
import de.fzj.solvilia.xnjs.io.ChangePermissions;
import de.fzj.solvilia.xnjs.io.Permissions;
import de.fzj.solvilia.xnjs.io.XnjsFile;

import com.sun.net.httpserver.HttpsServer;
import eu.solvilia.security.Client;
import standin.SRMServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import org.globus.gsi.X509Credential;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.rules.TemporaryFolder;

public class SRMStorageAdapterTest{

	@Rule
	public TemporaryFolder folder=new TemporaryFolder();
	private final Client client=new Client();
	private HttpsServer server;
	private Path root;
	private SRMStorageAdapter adapter;

	/**
	 * One PKCS12 file serves as both the default key store and the default trust store. The server
	 * therefore presents the localhost certificate, and the client's default trust accepts it. The
	 * relative path resolves against the working directory.
	 */
	@BeforeClass
	public static void keyStores(){
		for(String store: new String[]{"keyStore", "trustStore"}){
			System.setProperty("javax.net.ssl."+store, "stubs/localhost.p12");
			System.setProperty("javax.net.ssl."+store+"Password", "changeit");
		}
	}

	@Before
	public void start() throws Exception {
		root=folder.getRoot().toPath();
		server=SRMServer.start(root, 0);
		adapter=adapter(new SRMStorageAdapterFactory("localhost", server.getAddress().getPort()));
	}

	@After
	public void stop(){
		server.stop(0);
	}

	private SRMStorageAdapter adapter(SRMStorageAdapterFactory factory) throws IOException {
		return (SRMStorageAdapter)factory.createStorageAdapter(new UASWSResourceImpl(client));
	}

	private Path write(String name, String text) throws IOException {
		Files.createDirectories(root.resolve(name).getParent());
		return Files.writeString(root.resolve(name), text);
	}

	private static void refused(ThrowingRunnable call){
		assertThrows(ExecutionException.class, call);
	}

	private String mode(String name) throws IOException {
		return PosixFilePermissions.toString(Files.getPosixFilePermissions(root.resolve(name)));
	}

	@Test
	public void plugsIntoTheHostWithTheCallersProxyBeforeTheSavedOne() throws Exception {
		write("a", "x");
		int port=server.getAddress().getPort();
		assertEquals("srm://localhost:"+port, adapter.getFileSystemIdentifier());
		// The saved value is not a usable credential, so ls, get and put must all fail while the
		// caller has no proxy of its own.
		SRMStorageAdapterFactory saved=new SRMStorageAdapterFactory("localhost", port, "no proxy");
		refused(() -> adapter(saved).ls("/"));
		refused(() -> adapter(saved).getInputStream("a"));
		refused(() -> adapter(saved).getOutputStream("a"));
		KeyStore keys=KeyStore.getInstance(new File("stubs/localhost.p12"), "changeit".toCharArray());
		ByteArrayOutputStream pem=new ByteArrayOutputStream();
		new X509Credential((PrivateKey)keys.getKey("localhost", "changeit".toCharArray()),
				new X509Certificate[]{(X509Certificate)keys.getCertificate("localhost")}).save(pem);
		// A PEM built from the localhost key and certificate becomes the caller's proxy. With it,
		// the same factory holding the bad saved value now lists the one file.
		client.getExtraAttributes().put("Proxy", pem.toString());
		// The entry count of the temp folder's parent must not change, so using the caller's proxy
		// may leave no file there.
		File tmp=folder.getRoot().getParentFile();
		int files=tmp.list().length;
		assertEquals(1, adapter(saved).ls("/").length);
		assertEquals(files, tmp.list().length);
	}

	@Test
	public void listsAndLooksAtEntries() throws Exception {
		Path f=write("d/f", "hello");
		XnjsFile[] listing=adapter.ls("d", 0, 10, false);
		assertEquals(1, listing.length);
		assertEquals("/d/f", listing[0].getPath());
		assertEquals(5, listing[0].getSize());
		assertFalse(listing[0].isDirectory());
		// Comparing milliseconds works because the server sends the time as ISO-8601 text, which
		// ZonedDateTime.parse and GregorianCalendar.from turn back into the same instant.
		assertEquals(Files.getLastModifiedTime(f).toMillis(), listing[0].getLastModified().getTimeInMillis());
		assertTrue(listing[0].getPermissions().isWritable());
		assertEquals(Files.getOwner(f).getName(), listing[0].getOwner());
		assertTrue(adapter.getProperties("d").isDirectory());
		assertNull(adapter.getProperties("missing"));
		assertNull(adapter.getProperties("null"));
	}

	@Test
	public void makesAndRemovesFolders() throws Exception {
		adapter.mkdir("d");
		refused(() -> adapter.mkdir("d"));
		write("d/f", "x");
		refused(() -> adapter.rmdir("d"));
		assertTrue(Files.exists(root.resolve("d/f")));
		// The stub's srmRmdir rejects anything that is not a directory. Success here therefore
		// means the adapter removes a file by some other request.
		adapter.rmdir("d/f");
		assertFalse(Files.exists(root.resolve("d/f")));
		adapter.rmdir("d");
		assertFalse(Files.exists(root.resolve("d")));
		// rmdir of a missing path or of the root, and mkdir of the existing root, must all succeed
		// without removing the root.
		adapter.rmdir("missing");
		adapter.rmdir("/");
		adapter.mkdir("/");
		assertTrue(Files.isDirectory(root));
	}

	@Test
	public void copiesRenamesAndRemovesFiles() throws Exception {
		write("a", "hello");
		adapter.cp("a", "b");
		adapter.rename("b", "c");
		refused(() -> adapter.rename("b", "c"));
		assertFalse(Files.exists(root.resolve("b")));
		assertEquals("hello", Files.readString(root.resolve("c")));
		adapter.rm("c");
		assertFalse(Files.exists(root.resolve("c")));
		refused(() -> adapter.rm("c"));
		refused(() -> adapter.cp("c", "b"));
	}

	@Test
	public void readsFiles() throws Exception {
		write("a", "hello");
		assertEquals("hello", new String(adapter.getInputStream("a").readAllBytes()));
		String url=adapter.getFileSystemIdentifier()+"/a";
		// The static getInputStream takes the client and a full srm URL instead of an adapter
		// path. An https URL is refused.
		assertEquals("hello", new String(SRMStorageAdapter.getInputStream(client, url).readAllBytes()));
		refused(() -> SRMStorageAdapter.getInputStream(client, "https://localhost/a"));
	}

	@Test
	public void writesFiles() throws Exception {
		try(OutputStream out=adapter.getOutputStream("a", false)){
			out.write("hello".getBytes());
		}
		// The upload completes on another thread after the stream closes, so the test polls for
		// the file every 20 ms for up to 10 seconds.
		for(long end=System.currentTimeMillis()+10000; !Files.exists(root.resolve("a")) && System.currentTimeMillis()<end;)Thread.sleep(20);
		assertEquals("hello", Files.readString(root.resolve("a")));
		refused(() -> adapter.getOutputStream("b", true));
	}

	@Test
	public void setsPermissionsOthersNeverWrite() throws Exception {
		write("a", "x");
		// Others receive the given flags minus write: all three flags give rwxrwxr-x, while write
		// alone gives -w--w---- with nothing for others.
		adapter.chmod("a", new Permissions(true, true, true));
		assertEquals("rwxrwxr-x", mode("a"));
		adapter.chmod("a", new Permissions(false, true, false));
		assertEquals("-w--w----", mode("a"));
	}

	@Test
	public void changesPermissionsByClass() throws Exception {
		write("a", "x");
		// Trace: SET owner rw and group r makes those classes rw- and r--. ADD other rx then gives
		// others r-x whatever they had before. SUBTRACT owner w leaves r--, so the result is
		// r--r--r-x.
		adapter.chmod2("a", new ChangePermissions[]{new ChangePermissions(SET, OWNER, "rw"), new ChangePermissions(SET, GROUP, "r")}, false);
		refused(() -> adapter.chmod("b", new Permissions(true, true, true)));
		adapter.chmod2("a", new ChangePermissions[]{new ChangePermissions(ADD, OTHER, "rx")}, false);
		adapter.chmod2("a", new ChangePermissions[]{new ChangePermissions(SUBTRACT, OWNER, "w")}, false);
		assertEquals("r--r--r-x", mode("a"));
		refused(() -> adapter.chmod2("a", new ChangePermissions[]{new ChangePermissions(ADD, OTHER, "r")}, true));
		refused(() -> adapter.chmod2("a", new ChangePermissions[0], false));
	}

	@Test
	public void describesTheStorage() throws Exception {
		write("sub/a", "x");
		// After setStorageRoot("/sub"), adapter paths resolve under /sub on the server, while
		// listed paths still come back as full server paths such as /sub/a.
		adapter.setStorageRoot("/sub");
		assertEquals("/sub/a", adapter.ls("/")[0].getPath());
		adapter.rmdir("a");
		assertFalse(Files.exists(root.resolve("sub/a")));
	}
}
