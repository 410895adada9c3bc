/*
 * Sends every URL in urls in one srmRm request. gurl[0] only selects the endpoint.
 */
package eu.solvilia.emi.data;

import org.globus.util.GlobusURL;

/**
 * srmRm: removes files
 */
public class EMI_SRMRmClientV2 extends EMI_SRMClient{

	private final String[] urls;

	public EMI_SRMRmClientV2(EMI_Configuration conf, GlobusURL[] gurl, String[] urls){
		super(conf, gurl[0]);
		this.urls=urls;
	}

	@Override
	public void start() throws Exception {
		call("srmRm", surls(urls));
	}
}
