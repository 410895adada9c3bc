/*
 * Base of the SRM clients: a subclass implements start() by building request XML and passing it to
 * call(). This class holds the endpoint, the TLS socket factory and the stream that is closed
 * after a run. connect() must come before start() or run(), because it sets the endpoint and
 * socket factory that open() and call() use. run() is meant as a worker thread's entry: it calls
 * start(), logs a failure instead of throwing it, and then closes pipe.
 */
package eu.solvilia.emi.data;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.xml.parsers.DocumentBuilderFactory;

import org.globus.gsi.X509Credential;
import org.globus.util.GlobusURL;
import org.slf4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Common part of the SRM v2.2 clients: endpoint, TLS with the user's proxy, and the SOAP call
 */
public abstract class EMI_SRMClient{

	/**
	 * Appended after the file requests of srmPrepareToGet and srmPrepareToPut to ask for an https
	 * transfer URL. open() can then reach that URL with the same socket factory.
	 */
	protected static final String HTTPS="<transferParameters><arrayOfTransferProtocols><stringArray>https</stringArray></arrayOfTransferProtocols></transferParameters>";

	protected final Logger logger;
	private final GlobusURL surl;
	private final String proxy;
	private boolean debug;
	private String endpoint;
	private SSLSocketFactory socketFactory;
	/**
	 * The streaming clients set this to their end of a pipe so that run() closes it once start()
	 * ends. Closing the writing end gives the reader end of stream; closing the reading end makes
	 * the writer's next write fail.
	 */
	protected Closeable pipe;

	protected EMI_SRMClient(EMI_Configuration conf, GlobusURL surl){
		this.logger=conf.getLogger();
		this.surl=surl;
		this.proxy=conf.isUseproxy() ? conf.getX509_user_proxy() : null;
		this.debug=conf.isDebug();
	}

	public void connect() throws Exception {
		endpoint="https://"+surl.getHost()+":"+surl.getPort()+"/srm/managerv2";
		KeyManager[] keyManagers=null;
		if(proxy!=null){
			X509Credential credential=new X509Credential(proxy);
			// The proxy's key and chain go into an empty in-memory PKCS12 store under an empty
			// password. That lets a standard KeyManagerFactory offer them as the TLS client
			// certificate.
			KeyStore keyStore=KeyStore.getInstance("PKCS12");
			keyStore.load(null, null);
			keyStore.setKeyEntry("proxy", credential.getPrivateKey(), new char[0], credential.getCertificateChain());
			KeyManagerFactory kmf=KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keyStore, new char[0]);
			keyManagers=kmf.getKeyManagers();
		}
		SSLContext context=SSLContext.getInstance("TLS");
		context.init(keyManagers, null, null);
		socketFactory=context.getSocketFactory();
	}

	public abstract void start() throws Exception;

	public void setDebug(boolean debug){
		this.debug=debug;
	}

	public void run(){
		try{
			start();
		}catch(Exception e){
			logger.error("srm transfer failed", e);
		}finally{
			try{pipe.close();}catch(IOException e){}
		}
	}

	protected HttpsURLConnection open(String url) throws IOException {
		HttpsURLConnection c=(HttpsURLConnection)new URL(url).openConnection();
		c.setSSLSocketFactory(socketFactory);
		return c;
	}

	/**
	 * Example: call("srmMkdir", "<SURL>u</SURL>") posts <srm:srmMkdir
	 * ...><srmMkdirRequest><SURL>u</SURL></srmMkdirRequest></srm:srmMkdir> inside a SOAP body. It
	 * returns the first reply element whose tag name is exactly srmMkdirResponse, matched without
	 * namespace handling.
	 */
	protected Element call(String op, String request) throws Exception {
		if(debug)logger.debug(op+" "+request);
		HttpsURLConnection c=open(endpoint);
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "text/xml");
		c.setRequestProperty("SOAPAction", "\"\"");
		try(OutputStream os=c.getOutputStream()){
			os.write(("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><srm:"+op
					+" xmlns:srm=\"http://srm.lbl.gov/StorageResourceManager\"><"+op+"Request>"+request+"</"+op+"Request></srm:"+op
					+"></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8));
		}
		Element answer=(Element)DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(c.getInputStream())
				.getElementsByTagName(op+"Response").item(0);
		Element status=child(answer, "returnStatus");
		String code=text(status, "statusCode");
		if(debug)logger.debug(op+" "+code);
		// An HTTP error status has already made getInputStream throw by this point. Here, a
		// statusCode other than SRM_SUCCESS, or no statusCode at all, becomes an IOException
		// carrying the code and the explanation.
		if(!"SRM_SUCCESS".equals(code))
			throw new IOException(op+" failed: "+code+" "+text(status, "explanation"));
		return answer;
	}

	protected static String surls(String... urls){
		StringBuilder sb=new StringBuilder("<arrayOfSURLs>");
		for(String url: urls)sb.append("<urlArray>").append(url).append("</urlArray>");
		return sb.append("</arrayOfSURLs>").toString();
	}

	protected static Element child(Element e, String name){
		for(Node n=e.getFirstChild(); n!=null; n=n.getNextSibling()){
			if(n instanceof Element && name.equals(n.getNodeName()))return (Element)n;
		}
		return null;
	}

	protected static String text(Element e, String name){
		Element c=child(e, name);
		return c==null ? null : c.getTextContent();
	}
}
