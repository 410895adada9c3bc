// Stand-in for an SRM v2.2 storage server: serves ../shared/SRM.md on the files under one folder, on localhost only;
// srmLs gives the owner's permission alone.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryNotEmptyException;
import java.nio.file.DirectoryStream;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.FileSystemException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class SRMServer implements HttpHandler{

	private static final String NS="http://srm.lbl.gov/StorageResourceManager";
	private static final List<String> MODES=Arrays.asList("NONE", "X", "W", "WX", "R", "RX", "RW", "RWX");
	private final Path root;

	public SRMServer(Path root){
		this.root=root;
	}

	/** args: folder port */
	public static void main(String[] args) throws Exception {
		start(Path.of(args[0]), Integer.parseInt(args[1]));
	}

	public static HttpsServer start(Path root, int port) throws Exception {
		HttpsServer server=HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		server.createContext("/", new SRMServer(root));
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return server;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path=ex.getRequestURI().getPath();
		byte[] answer=new byte[0];
		int code=200;
		try(InputStream in=ex.getRequestBody()){
			if(path.startsWith("/get/"))answer=Files.readAllBytes(file(path.substring(4)));
			else if(path.startsWith("/put/"))Files.copy(in, upload(path.substring(5)), StandardCopyOption.REPLACE_EXISTING);
			else answer=soap(ex, in).getBytes(StandardCharsets.UTF_8);
		}catch(Exception e){
			code=500;
			answer=e.toString().getBytes(StandardCharsets.UTF_8);
		}
		ex.sendResponseHeaders(code, answer.length==0 ? -1 : answer.length);
		ex.getResponseBody().write(answer);
		ex.close();
	}

	private String soap(HttpExchange ex, InputStream in) throws Exception {
		DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document doc=factory.newDocumentBuilder().parse(in);
		String op=doc.getElementsByTagNameNS(NS, "*").item(0).getLocalName(), body;
		try{
			body="<returnStatus><statusCode>SRM_SUCCESS</statusCode></returnStatus>"+operate(op, doc, "https://localhost:"+ex.getLocalAddress().getPort());
		}catch(Exception e){
			body="<returnStatus><statusCode>"+code(e)+"</statusCode><explanation>"+e+"</explanation></returnStatus>";
		}
		return "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><srm:"+op+"Response xmlns:srm=\""+NS+"\"><"
				+op+"Response>"+body+"</"+op+"Response></srm:"+op+"Response></soap:Body></soap:Envelope>";
	}

	private String operate(String op, Document doc, String base) throws Exception {
		switch(op){
		case "srmLs":
			StringBuilder sb=new StringBuilder("<details>");
			for(String surl: values(doc, "urlArray"))detail(sb, file(surl), Integer.parseInt(value(doc, "numOfLevels")));
			return sb.append("</details>").toString();
		case "srmMkdir":
			Files.createDirectory(file(value(doc, "SURL")));
			return "";
		case "srmRmdir":
			Files.delete(need(file(value(doc, "SURL")), true));
			return "";
		case "srmRm":
			for(String surl: values(doc, "urlArray"))Files.delete(need(file(surl), false));
			return "";
		case "srmMv":
			Files.move(file(value(doc, "fromSURL")), file(value(doc, "toSURL")));
			return "";
		case "srmCopy":
			List<String> targets=values(doc, "targetSURL");
			for(String surl: values(doc, "sourceSURL"))Files.copy(file(surl), file(targets.remove(0)));
			return "";
		case "srmSetPermission":
			setPermission(doc);
			return "";
		case "srmPrepareToGet":
			String source=value(doc, "sourceSURL");
			need(file(source), false);
			// This stub answers SRM_FILE_PINNED with a transfer URL at once. An SRM v2.2 server
			// may instead answer SRM_REQUEST_QUEUED and hand out the transfer URL only through
			// later status requests.
			return fileStatus(UUID.randomUUID().toString(), "SRM_FILE_PINNED", base+"/get"+path(source));
		case "srmPrepareToPut":
			String token=UUID.randomUUID().toString();
			// This stub grants SRM_SPACE_AVAILABLE at once. An SRM v2.2 server may instead answer
			// SRM_REQUEST_QUEUED and give the transfer URL only through later status requests.
			return fileStatus(token, "SRM_SPACE_AVAILABLE", base+"/put/"+token);
		case "srmPutDone":
			Files.move(upload(value(doc, "requestToken")), file(value(doc, "urlArray")), StandardCopyOption.REPLACE_EXISTING);
			return "";
		default:
			throw new UnsupportedOperationException(op);
		}
	}

	private void setPermission(Document doc) throws Exception {
		Path p=file(value(doc, "SURL"));
		String[] modes={value(doc, "ownerPermission"), value(doc, "mode"), value(doc, "otherPermission")};
		int given=0, mask=0;
		for(int i=0; i<3; i++){
			if(modes[i]==null)continue;
			if(!MODES.contains(modes[i]))throw new IllegalArgumentException("no permission mode: "+modes[i]);
			given|=MODES.indexOf(modes[i])<<(6-3*i);
			mask|=7<<(6-3*i);
		}
		int mode=bits(Files.getPosixFilePermissions(p));
		String type=value(doc, "permissionType");
		mode="ADD".equals(type) ? mode|given : "REMOVE".equals(type) ? mode&~given : mode&~mask|given;
		Set<PosixFilePermission> permissions=EnumSet.noneOf(PosixFilePermission.class);
		for(PosixFilePermission b: PosixFilePermission.values()){
			if((mode&256>>b.ordinal())!=0)permissions.add(b);
		}
		Files.setPosixFilePermissions(p, permissions);
	}

	private void detail(StringBuilder sb, Path f, int levels) throws IOException {
		PosixFileAttributes a=Files.readAttributes(f, PosixFileAttributes.class);
		sb.append("<pathDetailArray><path>/").append(root.relativize(f)).append("</path><size>").append(a.size())
			.append("</size><type>").append(a.isDirectory() ? "DIRECTORY" : "FILE").append("</type><lastModificationTime>")
			.append(a.lastModifiedTime()).append("</lastModificationTime><ownerPermission><userID>").append(a.owner().getName())
			.append("</userID><mode>").append(MODES.get(bits(a.permissions())>>6)).append("</mode></ownerPermission>");
		if(a.isDirectory() && levels>0){
			sb.append("<arrayOfSubPaths>");
			try(DirectoryStream<Path> children=Files.newDirectoryStream(f)){
				for(Path c: children)detail(sb, c, levels-1);
			}
			sb.append("</arrayOfSubPaths>");
		}
		sb.append("</pathDetailArray>");
	}

	private static String fileStatus(String token, String code, String turl){
		return "<requestToken>"+token+"</requestToken><arrayOfFileStatuses><statusArray><status><statusCode>"+code
				+"</statusCode></status><transferURL>"+turl+"</transferURL></statusArray></arrayOfFileStatuses>";
	}

	private static int bits(Set<PosixFilePermission> permissions){
		int mode=0;
		for(PosixFilePermission b: permissions)mode|=256>>b.ordinal();
		return mode;
	}

	private static String code(Exception e){
		return e instanceof DirectoryNotEmptyException ? "SRM_NON_EMPTY_DIRECTORY"
				: e instanceof FileAlreadyExistsException ? "SRM_DUPLICATION_ERROR"
				: e instanceof FileSystemException ? "SRM_INVALID_PATH" : "SRM_FAILURE";
	}

	private static Path need(Path p, boolean directory) throws IOException {
		if(Files.readAttributes(p, BasicFileAttributes.class).isDirectory()!=directory)throw new FileSystemException(p+": wrong type");
		return p;
	}

	private static String path(String surl){
		return surl.replaceFirst("^srm://[^/]*", "");
	}

	private Path file(String surl){
		return Path.of(root.toString(), path(surl));
	}

	private static Path upload(String token){
		return Path.of(System.getProperty("java.io.tmpdir"), "srm-upload-"+token);
	}

	private static String value(Document doc, String name){
		List<String> values=values(doc, name);
		return values.isEmpty() ? null : values.get(0);
	}

	private static List<String> values(Document doc, String name){
		NodeList nodes=doc.getElementsByTagName(name);
		List<String> values=new ArrayList<>();
		for(int i=0; i<nodes.getLength(); i++)values.add(nodes.item(i).getTextContent());
		return values;
	}
}
