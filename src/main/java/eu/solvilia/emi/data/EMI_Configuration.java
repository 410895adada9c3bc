/*
 * Mutable settings object that the SRM clients copy when they are built. EMI_SRMClient takes the
 * logger and the debug flag, and it takes the proxy only when useproxy is set. The listing client
 * takes the long-format flag and the recursion depth. The permission client takes the permission
 * type and the three modes. Each client copies these values in its constructor, so changing a
 * setting afterwards affects only clients built later.
 */
package eu.solvilia.emi.data;

import org.slf4j.Logger;

/**
 * Settings shared by the SRM clients of one adapter
 */
public class EMI_Configuration{

	/**
	 * x509_user_proxy is handed to new X509Credential in EMI_SRMClient.connect(), but only while
	 * useproxy is true.
	 */
	private String transport, x509_user_proxy, serverMode;
	/**
	 * longLsFormat and recursionDepth go out as fullDetailedList and numOfLevels in srmLs. A depth
	 * below 1 lists the named entries themselves rather than their children.
	 */
	private boolean useproxy, debug, longLsFormat;
	private int srmProtocolVersion, recursionDepth, streams_num;
	private Logger logger;
	/**
	 * Each mode holds SRM permission letters that are sent as they are. A mode left null is
	 * dropped from the srmSetPermission request.
	 */
	private String setOwnerPermissionMode, setGroupPermissionMode, setOtherPermissionMode, setPermissionType;

	public void setTransport(String transport){
		this.transport=transport;
	}

	public boolean isUseproxy(){
		return useproxy;
	}

	public void setUseproxy(boolean useproxy){
		this.useproxy=useproxy;
	}

	public boolean isDebug(){
		return debug;
	}

	public void setDebug(boolean debug){
		this.debug=debug;
	}

	public String getX509_user_proxy(){
		return x509_user_proxy;
	}

	public void setX509_user_proxy(String x509_user_proxy){
		this.x509_user_proxy=x509_user_proxy;
	}

	public void setSrmProtocolVersion(int srmProtocolVersion){
		this.srmProtocolVersion=srmProtocolVersion;
	}

	public boolean isLongLsFormat(){
		return longLsFormat;
	}

	public void setLongLsFormat(boolean longLsFormat){
		this.longLsFormat=longLsFormat;
	}

	public int getRecursionDepth(){
		return recursionDepth;
	}

	public void setRecursionDepth(int recursionDepth){
		this.recursionDepth=recursionDepth;
	}

	public Logger getLogger(){
		return logger;
	}

	public void setLogger(Logger logger){
		this.logger=logger;
	}

	public void setStreams_num(int streams_num){
		this.streams_num=streams_num;
	}

	public void setServerMode(String serverMode){
		this.serverMode=serverMode;
	}

	public String getSetOwnerPermissionMode(){
		return setOwnerPermissionMode;
	}

	public void setSetOwnerPermissionMode(String mode){
		setOwnerPermissionMode=mode;
	}

	public String getSetGroupPermissionMode(){
		return setGroupPermissionMode;
	}

	public void setSetGroupPermissionMode(String mode){
		setGroupPermissionMode=mode;
	}

	public String getSetOtherPermissionMode(){
		return setOtherPermissionMode;
	}

	public void setSetOtherPermissionMode(String mode){
		setOtherPermissionMode=mode;
	}

	public String getSetPermissionType(){
		return setPermissionType;
	}

	public void setSetPermissionType(String type){
		setPermissionType=type;
	}
}
