/*
 * Sends a single srmCopy that pairs from[i] with to[i] for every index of from, so to must be at
 * least as long as from. The endpoint is taken from from[0].
 */
package eu.solvilia.emi.data;

import org.globus.util.GlobusURL;

/**
 * srmCopy: copies each source to its target on the server
 */
public class EMI_SRMCopyClientV2 extends EMI_SRMClient{

	private final GlobusURL[] from, to;

	public EMI_SRMCopyClientV2(EMI_Configuration conf, GlobusURL[] from, GlobusURL[] to){
		super(conf, from[0]);
		this.from=from;
		this.to=to;
	}

	@Override
	public void start() throws Exception {
		StringBuilder sb=new StringBuilder("<arrayOfFileRequests>");
		for(int i=0; i<from.length; i++){
			sb.append("<requestArray><sourceSURL>").append(from[i].getURL()).append("</sourceSURL><targetSURL>")
				.append(to[i].getURL()).append("</targetSURL></requestArray>");
		}
		call("srmCopy", sb.append("</arrayOfFileRequests>").toString());
	}
}
