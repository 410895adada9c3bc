/*
 * Downloads from[0] only: start() asks srmPrepareToGet for an https transfer URL and copies what
 * that URL returns into a pipe. getInputStream() connects the reading end and must be called once
 * before start() runs, because writes to an unconnected pipe fail. start() should run on another
 * thread through run(), since writes block once the 64 KiB buffer is full.
 */
package eu.solvilia.emi.data;

import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

import org.globus.util.GlobusURL;

/**
 * srmPrepareToGet, then reads the transfer URL into the stream that getInputStream() gives
 */
public class EMI_SRMGetClientV2 extends EMI_SRMClient implements Runnable{

	private final GlobusURL[] from;
	private final PipedOutputStream out=new PipedOutputStream();

	public EMI_SRMGetClientV2(EMI_Configuration conf, GlobusURL[] from, GlobusURL[] to){
		super(conf, from[0]);
		this.from=from;
		this.pipe=out;
	}

	public InputStream getInputStream() throws IOException {
		return new PipedInputStream(out, 65536);
	}

	@Override
	public void start() throws Exception {
		String turl=call("srmPrepareToGet", "<arrayOfFileRequests><requestArray><sourceSURL>"+from[0].getURL()
				+"</sourceSURL></requestArray></arrayOfFileRequests>"+HTTPS).getElementsByTagName("transferURL").item(0).getTextContent();
		try(InputStream in=open(turl).getInputStream()){
			in.transferTo(out);
		}
	}
}
