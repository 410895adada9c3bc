/*
 * Copies the permission type and the owner, group and other modes from the configuration when
 * built, so later configuration changes do not reach this client. start() sends them in one
 * srmSetPermission for url. The group mode goes inside a single groupPermissionArray that names no
 * group ID.
 */
package eu.solvilia.emi.data;

import org.globus.util.GlobusURL;

/**
 * srmSetPermission: sets the modes and the permission type of the configuration, leaving out those not set
 */
public class EMI_SRMSetPermissionClientV2 extends EMI_SRMClient{

	private final String url, type, owner, group, other;

	public EMI_SRMSetPermissionClientV2(EMI_Configuration conf, GlobusURL gurl, String url){
		super(conf, gurl);
		this.url=url;
		this.type=conf.getSetPermissionType();
		this.owner=conf.getSetOwnerPermissionMode();
		this.group=conf.getSetGroupPermissionMode();
		this.other=conf.getSetOtherPermissionMode();
	}

	@Override
	public void start() throws Exception {
		call("srmSetPermission", "<SURL>"+url+"</SURL><permissionType>"+type+"</permissionType>"
				+(owner==null ? "" : "<ownerPermission>"+owner+"</ownerPermission>")
				+(group==null ? "" : "<arrayOfGroupPermissions><groupPermissionArray><mode>"+group+"</mode></groupPermissionArray></arrayOfGroupPermissions>")
				+(other==null ? "" : "<otherPermission>"+other+"</otherPermission>"));
	}
}
