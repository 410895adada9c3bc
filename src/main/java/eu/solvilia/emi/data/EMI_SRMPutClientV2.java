/*
 * Uploads to to[0]: start() gets an https transfer URL from srmPrepareToPut, streams the pipe to
 * it with a chunked PUT, then sends srmPutDone with the returned token. getOutputStream() connects
 * the writing end and must be called once before start(), which runs on another thread through
 * run(). The copy ends when the caller closes that stream.
 */
package eu.solvilia.emi.data;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

import javax.net.ssl.HttpsURLConnection;

import org.globus.util.GlobusURL;
import org.w3c.dom.Element;

/**
 * srmPrepareToPut, then writes what is written to getOutputStream() to the transfer URL, then srmPutDone
 */
public class EMI_SRMPutClientV2 extends EMI_SRMClient implements Runnable{

	private final GlobusURL[] to;
	private final PipedInputStream in=new PipedInputStream(65536);

	public EMI_SRMPutClientV2(EMI_Configuration conf, GlobusURL[] from, GlobusURL[] to){
		super(conf, to[0]);
		this.to=to;
		this.pipe=in;
	}

	public OutputStream getOutputStream() throws IOException {
		return new PipedOutputStream(in);
	}

	@Override
	public void start() throws Exception {
		String surl=to[0].getURL();
		Element answer=call("srmPrepareToPut", "<arrayOfFileRequests><requestArray><targetSURL>"+surl
				+"</targetSURL></requestArray></arrayOfFileRequests>"+HTTPS);
		HttpsURLConnection c=open(answer.getElementsByTagName("transferURL").item(0).getTextContent());
		c.setRequestMethod("PUT");
		c.setDoOutput(true);
		c.setChunkedStreamingMode(65536);
		try(OutputStream os=c.getOutputStream()){
			in.transferTo(os);
		}
		// Reading the response waits for the PUT to finish. An HTTP error then surfaces as an
		// IOException before srmPutDone is sent.
		c.getInputStream().close();
		call("srmPutDone", "<requestToken>"+text(answer, "requestToken")+"</requestToken>"+surls(surl));
	}
}
