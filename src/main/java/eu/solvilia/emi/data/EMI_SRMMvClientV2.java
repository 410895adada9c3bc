/*
 * Sends one srmMv built from the first two entries of urls. Only gurl[0] is used, to select the
 * host and port.
 */
package eu.solvilia.emi.data;

import org.globus.util.GlobusURL;

/**
 * srmMv: moves urls[0] to urls[1]
 */
public class EMI_SRMMvClientV2 extends EMI_SRMClient{

	private final String[] urls;

	public EMI_SRMMvClientV2(EMI_Configuration conf, GlobusURL[] gurl, String[] urls){
		super(conf, gurl[0]);
		this.urls=urls;
	}

	@Override
	public void start() throws Exception {
		call("srmMv", "<fromSURL>"+urls[0]+"</fromSURL><toSURL>"+urls[1]+"</toSURL>");
	}
}
