/*
 * Sends a single srmMkdir for url. gurl only selects the host and port the request goes to.
 */
package eu.solvilia.emi.data;

import org.globus.util.GlobusURL;

/**
 * srmMkdir: creates a folder
 */
public class EMI_SRMMkDirClientV2 extends EMI_SRMClient{

	private final String url;

	public EMI_SRMMkDirClientV2(EMI_Configuration conf, GlobusURL gurl, String url){
		super(conf, gurl);
		this.url=url;
	}

	@Override
	public void start() throws Exception {
		call("srmMkdir", "<SURL>"+url+"</SURL>");
	}
}
