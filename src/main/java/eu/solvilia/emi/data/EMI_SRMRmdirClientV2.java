/*
 * Sends one srmRmdir for url with no recursive flag. gurl only selects the host and port.
 */
package eu.solvilia.emi.data;

import org.globus.util.GlobusURL;

/**
 * srmRmdir: removes a folder
 */
public class EMI_SRMRmdirClientV2 extends EMI_SRMClient{

	private final String url;

	public EMI_SRMRmdirClientV2(EMI_Configuration conf, GlobusURL gurl, String url){
		super(conf, gurl);
		this.url=url;
	}

	@Override
	public void start() throws Exception {
		call("srmRmdir", "<SURL>"+url+"</SURL>");
	}
}
