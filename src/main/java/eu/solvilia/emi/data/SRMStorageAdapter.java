/*
 * Adapts file operations (list, mkdir, rename, remove, copy, chmod, stream read and write,
 * properties) to an SRM server by building a matching EMI SRM v2 client for each call, with paths
 * turned into URLs as url_prefix plus a storage-root-relative path. Each operation first writes
 * the caller's proxy credential to a temporary file, points the one shared configuration object at
 * it, runs the client through connect then start, and deletes the file afterwards. The
 * configuration is mutated in place on every call, so listing and permission settings are reset
 * after use. rmdir depends on ls having just run, reading the listing kind that ls leaves in
 * recentlyListed.
 */
package eu.solvilia.emi.data;

import de.fzj.solvilia.xnjs.ems.ExecutionException;
import de.fzj.solvilia.xnjs.io.ChangeACL;
import de.fzj.solvilia.xnjs.io.ChangePermissions;
import de.fzj.solvilia.xnjs.io.FileFilter;
import de.fzj.solvilia.xnjs.io.IStorageAdapter;
import de.fzj.solvilia.xnjs.io.Permissions;
import de.fzj.solvilia.xnjs.io.XnjsFile;
import de.fzj.solvilia.xnjs.io.XnjsFileWithACL;
import de.fzj.solvilia.xnjs.io.XnjsStorageInfo;

import eu.solvilia.security.Client;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.util.UUID;

import org.globus.util.GlobusURL;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Storage adapter accessing files on an SRM server
 */
public class SRMStorageAdapter implements IStorageAdapter{

	/**
	 * Supplies the proxy credential through its "Proxy" extra attribute in storeProxy.
	 */
	private final Client client;
	
    /**
     * Also used by the static getInputStream, which has no instance yet when it logs.
     */
    private static Logger logger=LoggerFactory.getLogger(SRMStorageAdapter.class);

    /**
     * One object shared by all operations; each method sets its own fields on it rather than
     * making a copy.
     */
    private  EMI_Configuration configuration=null;

    // in the form "srm://host:port"
    private String url_prefix = null;

    /**
     * Read from the system property "sms.srm._testing" via Boolean.getBoolean, so it is true only
     * when that property is set to "true" in any case.
     */
    private boolean _testing=false;
    
    /**
     * Prepended by makeAbsolute and the stream and properties methods; the static-created instance
     * uses an empty root instead.
     */
    private String storageRoot="/"; 
    
    /**
     * Fallback PEM used by storeProxy when the client carries no "Proxy" attribute.
     */
    private  String savedProxy=null;

    /**
     * Kind of entry the last ls found; rmdir reads it right after calling ls to pick between rm
     * and rmdir.
     */
    private EMI_SRMLsClientV2.Listed recentlyListed = EMI_SRMLsClientV2.Listed.NOTHING;
    
	public SRMStorageAdapter(Client c, String host, int port){
		this.client=c;
		configuration=new EMI_Configuration();
        configuration.setTransport("GSI");
        configuration.setUseproxy(true);
        configuration.setDebug(true);
 		if(host.startsWith("srm://"))
			this.url_prefix = host+":"+port;
		else
			this.url_prefix = "srm://"+host+":"+port;
        _testing = Boolean.getBoolean("sms.srm._testing");
	}

	/**
	 * Keeps a proxy PEM to use when the client has none of its own.
	 */
	public SRMStorageAdapter(Client c, String host, int port, String proxy){
		this(c, host, port);
		savedProxy=proxy;
	}

	/**
	 * Used only by the static getInputStream, which receives full srm URLs; empty prefix and root
	 * leave those URLs unchanged.
	 */
	private SRMStorageAdapter(Client c){
		client=c;
		configuration=new EMI_Configuration();
        configuration.setTransport("GSI");
        configuration.setUseproxy(true);
        configuration.setDebug(true);
		this.url_prefix = "";
		this.storageRoot = "";
		_testing = Boolean.getBoolean("sms.srm._testing");
	}

	@Override
	public boolean isACLSupported(String path) {
		// Reports no ACL support for any path.
		return false;
	}


	@Override
    public XnjsFile[] ls(String base, int offset, int limit, boolean filter) throws ExecutionException {
        // offset, limit and filter are only logged; the full listing of base is returned.
        logger.debug("offset: " + offset + ", limit: " + limit + ", filter: " + filter);

        return ls(base);
    }

	@Override
	public XnjsFileWithACL[] ls(String url) throws ExecutionException {

        url = makeAbsolute(url);
		logger.debug("ls "+url);

        // Same object as the field, so the settings below stay on it after this call.
        EMI_Configuration conf = configuration;
        conf.setX509_user_proxy(storeProxy());
        conf.setSrmProtocolVersion(2);

        // Long format and depth 1 list the entry and its direct children.
        conf.setLongLsFormat(true); // -l
        conf.setRecursionDepth(1);  // -R 1

		conf.setLogger(LoggerFactory.getLogger(EMI_SRMLsClientV2.class));
		url = url_prefix + url;
		GlobusURL[] gurl = new GlobusURL[1];
        String[] urls =  {url};
		try {
			gurl[0] = new GlobusURL(url);
		} catch (MalformedURLException e) {
			logger.error("ls failed", e);
		}

		EMI_SRMLsClientV2 client = new EMI_SRMLsClientV2(conf, gurl, urls);
		// A connect failure is thrown, while a start failure is only logged and whatever listing
		// the client holds is still returned.
		try {
			client.connect();
			try {
				client.start();
			} catch (Exception e) {
				logger.error("ls failed",e);
			}
		} catch (Exception e) {
			throw new ExecutionException("ls failed",e);
		}
        // Restores the long-format flag so later calls on the shared configuration start with
        // short format.
        conf.setLongLsFormat(false); // -l
        conf.setRecursionDepth(1);  // -R 1
        XnjsFileWithACL[] xnjsFile = client.getXnjsListing();
        // Saved for rmdir, which inspects it immediately after calling ls.
        recentlyListed = client.getRecentlyListed();
        destroyProxy(conf.getX509_user_proxy());
        return xnjsFile;
	}

	@Override
	public void mkdir(String url) throws ExecutionException {

        url = makeAbsolute(url);
 		// no mkdir on root level
        if("/".equals(url))return;
        logger.debug("mkdir "+url);

        EMI_Configuration conf = configuration;
        conf.setX509_user_proxy(storeProxy());
        conf.setSrmProtocolVersion(2);
		conf.setLogger(LoggerFactory.getLogger(EMI_SRMMkDirClientV2.class));

		if(!url.startsWith("/"))
			url = "/"+url;

        url = url_prefix + url;
		GlobusURL gurl = null;
		try {
			gurl = new GlobusURL(url);
		} catch (MalformedURLException e) {
			logger.error("",e);
		}
		EMI_SRMClient client = new EMI_SRMMkDirClientV2(conf, gurl, url);
		try {
			client.connect();
			try {
				client.start();
			} catch (Exception e) {
				throw new ExecutionException("mkdir error", e);
			}
		} catch (Exception e) {
			throw new ExecutionException("mkdir error", e);
		}
        destroyProxy(conf.getX509_user_proxy());
	}

	@Override
	public void rename(String src, String dst) throws ExecutionException {

        src = makeAbsolute(src);
        dst = makeAbsolute(dst);
		
        EMI_Configuration conf = configuration;
        conf.setX509_user_proxy(storeProxy());
        conf.setSrmProtocolVersion(2);
		conf.setLogger(LoggerFactory.getLogger(EMI_SRMMvClientV2.class));

		// Both ends are resolved against the same server and root, so a rename never crosses
		// servers.
		src = url_prefix + src;
		dst = url_prefix + dst;
		GlobusURL[] gurl = new GlobusURL[2];
		try {
			gurl[0] = new GlobusURL(src);
			gurl[1] = new GlobusURL(dst);
		} catch (MalformedURLException e) {
			logger.error("",e);
		}
		EMI_SRMClient client = new EMI_SRMMvClientV2(conf, gurl, new String[]{src,dst});
		try {
			client.connect();
			try {
				client.start();
			} catch (Exception e) {
				throw new ExecutionException("",e);
			}
		} catch (Exception e) {
			throw new ExecutionException("",e);
		}
        destroyProxy(conf.getX509_user_proxy());
	}


	@Override
	public void rmdir(String url) throws ExecutionException {
        // The raw path is kept because ls and rm apply makeAbsolute themselves; passing the
        // resolved path with root "/x" would give "/x/x/...".
        String path = url;
        url = makeAbsolute(url);
        // no rmdir on root level
        if("/".equals(url))return;

		// check if is file, if yes, call rm 
		ls(path);
		// The listing kind is set as a side effect of the ls above; NOTHING means the path does
		// not exist, so the method returns quietly.
		if(recentlyListed == EMI_SRMLsClientV2.Listed.NOTHING)
			return; // is neither dir nor file
		// A plain file is removed through rm instead of an SRM rmdir.
		if(recentlyListed == EMI_SRMLsClientV2.Listed.FILE){
			rm(path);
			return;
		}
		
        EMI_Configuration conf = configuration;
        conf.setX509_user_proxy(storeProxy());
        conf.setSrmProtocolVersion(2);
		conf.setLogger(LoggerFactory.getLogger(EMI_SRMRmdirClientV2.class));
        url = url_prefix + url;
		GlobusURL gurl = null;
		try {
			gurl = new GlobusURL(url);
		} catch (MalformedURLException e) {
			logger.error("",e);
		}
		EMI_SRMClient client = new EMI_SRMRmdirClientV2(conf, gurl, url);
		try {
			client.connect();
			try {
				client.start();
			} catch (Exception e) {
				throw new ExecutionException("rmdir failed", e);
			}
		} catch (Exception e) {
			throw new ExecutionException("rmdir failed", e);
		}
        destroyProxy(conf.getX509_user_proxy());
	}

	@Override
	public void rm(String url) throws ExecutionException {
        url = makeAbsolute(url);
 	   
		EMI_Configuration conf = configuration;
		conf.setX509_user_proxy(storeProxy());
		conf.setLogger(LoggerFactory.getLogger(EMI_SRMRmClientV2.class));
		conf.setSrmProtocolVersion(2);
		url = url_prefix + url;
		GlobusURL[] gurl = new GlobusURL[1]; 	   
		try {
			gurl[0] = new GlobusURL(url);
		} catch (MalformedURLException e) {
			logger.error("rm failed",e);
		}
		// The client takes arrays, so a single URL is wrapped in a one-element array.
		EMI_SRMClient client = new EMI_SRMRmClientV2(conf, gurl, new String[]{url});
		try {
			client.connect();
			try {
				client.start();
			} catch (Exception e) {
				throw new ExecutionException("rm failed", e);
			}
		} catch (Exception e) {
			throw new ExecutionException("rm failed", e);
		}
		destroyProxy(conf.getX509_user_proxy());
	}

	@Override
	public void cp(String src, String dst) throws ExecutionException {
        src = makeAbsolute(src);
        dst = makeAbsolute(dst);
		EMI_Configuration conf = configuration;
        conf.setX509_user_proxy(storeProxy());
        conf.setSrmProtocolVersion(2);
		conf.setLogger(LoggerFactory.getLogger(EMI_SRMCopyClientV2.class));

		src = url_prefix + src;
		dst = url_prefix + dst;
		GlobusURL[] gsrc = new GlobusURL[1];
		GlobusURL[] gdst = new GlobusURL[1];
		try {
			gsrc[0] = new GlobusURL(src);
			gdst[0] = new GlobusURL(dst);
		} catch (MalformedURLException e) {
			logger.error("cp failed", e);
		}
		EMI_SRMClient client = new EMI_SRMCopyClientV2(conf, gsrc, gdst);
		try {
			client.connect();
			try {
				client.start();
			} catch (Exception e) {
				throw new ExecutionException("cp failed", e);
			}
		} catch (Exception e) {
			throw new ExecutionException("cp failed", e);
		}
        destroyProxy(conf.getX509_user_proxy());
	}


    @Override
    public XnjsStorageInfo getAvailableDiskSpace(String path) {
        // No space query is made; all three values are reported as -1.
        XnjsStorageInfo info = new XnjsStorageInfo();
        info.setFreeSpace(-1);
        info.setTotalSpace(-1);
        info.setUsableSpace(-1);
        return info;
    }

	public String getFileSeparator() throws ExecutionException {
		return "/";
	}

    @Override
    public String getFileSystemIdentifier() {
        // Empty for the instance made by the static getInputStream.
        return url_prefix;
    }

	public static InputStream getInputStream(Client c, String url) throws ExecutionException {
		logger.debug("getInputStream "+url);
		if(!url.startsWith("srm://"))
			throw new ExecutionException("no srm url: "+url.substring(0, Math.min(10, url.length()))+"...");

		return (new SRMStorageAdapter(c)).getInputStream(url);
	}

	@Override
	public InputStream getInputStream(String url) throws ExecutionException {
		// With root "/", "a.txt" becomes "/a.txt" and "/a.txt" is kept; with an empty root every
		// string starts with it, so URLs pass unchanged.
		if(!url.startsWith(storageRoot))url = storageRoot+url;
		logger.debug("getInputStream "+url);

        EMI_Configuration conf = configuration;
        conf.setX509_user_proxy(storeProxy());
        conf.setSrmProtocolVersion(2);
		conf.setLogger(LoggerFactory.getLogger(EMI_SRMGetClientV2.class));

		// One data stream in passive mode for the stream-based transfer below.
		conf.setStreams_num(1);
		conf.setServerMode("passive");

		GlobusURL[] gurl = new GlobusURL[1];
		try {
			gurl[0] = new GlobusURL(this.url_prefix+url);
		} catch (MalformedURLException e) {
			throw new ExecutionException("getInputStream failed",e);
		}
		// if no port is given: set one
		if(gurl[0].getPort()==-1){
			try {
				gurl[0] = new GlobusURL(gurl[0].getProtocol()+"://"+gurl[0].getHost()+":8443/"+gurl[0].getPath());
			} catch (MalformedURLException e) {
				logger.error("getInputStream failed",e);
			}
		}
		GlobusURL[] gdst = new GlobusURL[1];
		try {
			gdst[0] = new GlobusURL("file:////tmp/dummy.file");
		} catch (MalformedURLException e) {
			logger.error("getInputStream failed",e);
		}

		InputStream is = null;
		// The stream is taken after connect and before the transfer thread starts; the caller
		// reads from it while that thread runs.
		EMI_SRMGetClientV2 client = new EMI_SRMGetClientV2(conf, gurl, gdst);
		try {
			client.connect();
			client.setDebug(false);
			is = client.getInputStream();
			if (is == null)	{
				logger.error("getInputStream: is = null");
				throw new ExecutionException("inputStream = null");
			}
			try {
				new Thread(client).start();
			} catch (Exception e) {
				logger.error("srm transfer thread failed",e);
			}
		} catch (Exception e) {
			throw new ExecutionException("connect(), getInputStream() failed",e);
		}

        // The proxy file is removed once the transfer thread has been started, before the stream
        // is returned.
        destroyProxy(conf.getX509_user_proxy());
		return is;
	}
	

	@Override
	public OutputStream getOutputStream(String url) throws ExecutionException {

		// Root handling matches getInputStream: the root is prepended only when the path does not
		// already start with it.
		if(!url.startsWith(storageRoot))url = storageRoot+url;

        EMI_Configuration conf = configuration;
        conf.setX509_user_proxy(storeProxy());
        conf.setSrmProtocolVersion(2);
        conf.setStreams_num(1);
		conf.setLogger(LoggerFactory.getLogger(EMI_SRMPutClientV2.class));

		conf.setServerMode("passive");
        logger.debug("getOutputStream "+url);
        url = url_prefix + url;
		GlobusURL[] gurl = new GlobusURL[1];
		GlobusURL[] gdst = new GlobusURL[1];
		try {
			gurl[0] = new GlobusURL("file:////bin/echo");
			gdst[0] = new GlobusURL(url);
		} catch (MalformedURLException e) {
			logger.error("getOutputStream failed",e);
		}
		OutputStream os = null;
		// As in getInputStream, the stream is obtained first and the transfer then runs on its own
		// thread while the caller writes.
		EMI_SRMPutClientV2 client = new EMI_SRMPutClientV2(conf, gurl, gdst);
		try {
			client.connect();
			client.setDebug(false);
			os  = client.getOutputStream();
			if (os == null)	{
				logger.error("getOutputStream: is = null");
				throw new ExecutionException("outputStream = null");
			}
			try {
				new Thread(client).start();
			} catch (Exception e) {
				logger.error("srm transfer thread failed",e);
			}
		} catch (Exception e) {
			throw new ExecutionException("connect(), getOutputStream() failed",e);
		}

        destroyProxy(conf.getX509_user_proxy());
		logger.debug("returning");
		return os;
	}
	
	@Override
	public OutputStream getOutputStream(String resource, boolean append)
			throws ExecutionException {

		logger.debug("getOutputStream( "+ resource+", "+append+")");
		// Any append request fails; only full writes through getOutputStream are done.
		if(append)
			throw new ExecutionException("srm doesn't support appending writes");

		return getOutputStream(resource);
	}

    @Override
    public XnjsFileWithACL getProperties(String url) throws ExecutionException {
        logger.debug("getProperties "+url);
	// Both a null reference and the literal text "null" yield null without contacting the server.
	if(url == null || url.equals("null")){
		logger.debug("getProperties == null");
		return null;
	}
        if(!url.startsWith(storageRoot))url = storageRoot+url;

        EMI_Configuration conf = configuration;
        conf.setX509_user_proxy(storeProxy());
        conf.setSrmProtocolVersion(2);

        conf.setLongLsFormat(true); // -l
        // Depth 0 lists only the named entry itself, so element zero of the listing is that entry.
        conf.setRecursionDepth(0);  // -R 0

		conf.setLogger(LoggerFactory.getLogger(EMI_SRMLsClientV2.class));
		url = url_prefix + url;
		GlobusURL[] gurl = new GlobusURL[1];
        String[] urls =  {url};
		try {
			gurl[0] = new GlobusURL(url);
		} catch (MalformedURLException e) {
			logger.error("getProperties failed for "+url,e);
		}

		EMI_SRMLsClientV2 client = new EMI_SRMLsClientV2(conf, gurl, urls);
		try {
			client.connect();
			try {
				client.start();
			} catch (Exception e) {
				logger.error("getProperties failed for "+url, e);
			}
		} catch (Exception e) {
			throw new ExecutionException("getProperties failed for "+url, e);
		}
        // Resets the shared configuration to short format and depth 1 for the next call.
        conf.setLongLsFormat(false); // -l
         conf.setRecursionDepth(1);  // -R 1
        // An empty or missing listing means the entry was not found, and null is returned after
        // the proxy file is removed.
        if(client.getXnjsListing() == null || client.getXnjsListing().length==0){
            logger.debug("getProperties: null");
            destroyProxy(conf.getX509_user_proxy());
            return null;
        }
        if(logger.isDebugEnabled())
            logger.debug("getProperties: "+client.getXnjsListing()[0].getPath()+ " ("+client.getXnjsListing().length+" items)");
        destroyProxy(conf.getX509_user_proxy());
        return client.getXnjsListing()[0];
    }

    /**
	 * writes the proxy of the current client to a file and returns the name 
	 * @return file containing the proxy certificate
	 * @throws ExecutionException
	 */
	private String storeProxy() throws ExecutionException {
		// In test mode a fixed path is returned without writing a file, and destroyProxy then
		// leaves it alone.
		if(_testing){
			return "/tmp/x509up_u1000";
		}
		
		String pem = (String)client.getExtraAttributes().get("Proxy");
		// Returns null when neither the client nor the constructor gave a proxy; destroyProxy
		// skips a null path.
		if(pem==null){
			if(savedProxy==null)
				return null;
			else 
				pem=savedProxy;
		}
		// Rewrites the PEM key labels so the key block is labeled as an RSA private key.
		pem=pem.replaceAll("BEGIN PRIVATE KEY","BEGIN RSA PRIVATE KEY");
		pem=pem.replaceAll("END PRIVATE KEY","END RSA PRIVATE KEY");

		File f=null;		
		FileOutputStream fos = null;
		try{
			f=File.createTempFile(UUID.randomUUID().toString(),"_proxy");
			// Each permission is first removed for everyone and then granted back to the owner
			// only, leaving read and write for the owner and no execute.
			f.setReadable(false, false);
			f.setReadable(true, true);
			f.setWritable(false, false);
			f.setWritable(true, true);
			f.setExecutable(false, false);
			fos = new FileOutputStream(f);
			fos.write(pem.getBytes());
			fos.close();
		}catch(Exception e){
			throw new ExecutionException("Creating user proxy temp file failed", e);
		}finally{
			if(fos!=null){
				try{fos.close();}catch(IOException e){}
			}
		}
		// The file name is a random UUID plus "_proxy", so concurrent calls get distinct files.
		return f.getAbsolutePath();
	}
	
	private void destroyProxy(String proxyFile) {
		// Deletes only real temp files; in test mode the fixed file is kept.
		if(proxyFile!=null && !_testing)new File(proxyFile).delete();
	}
	
	
	/**
	 * Affects makeAbsolute and the stream and properties methods from the next call on.
	 */
	public void setStorageRoot(String root){
		storageRoot=root;
	}
	
	public String getStorageRoot() {
		return storageRoot;
	}


    @Override
    public void chmod(String url, Permissions perm) throws ExecutionException {
        url = makeAbsolute(url);
        logger.debug("chmod "+url);

        EMI_Configuration conf = configuration;
        conf.setX509_user_proxy(storeProxy());
        conf.setSrmProtocolVersion(2);
		conf.setLogger(LoggerFactory.getLogger(EMI_SRMSetPermissionClientV2.class));
		// Owner and group share one mode and others get no write; for example readable and
		// executable gives "RX" for all three, and writable only gives "W" for owner and group and
		// "NONE" for others.
		String ug = "";
		String o = "";
 		if(perm.isReadable()){
        	ug += "R";
        	o += "R";
		}
        if(perm.isWritable()){
        	ug += "W"; 
        }
		if(perm.isExecutable()){
			ug += "X";
			o += "X";
		}
		// With no permission at all, every class is set to "NONE".
		if(ug.isEmpty()){
			ug = "NONE";
			o = "NONE";
		}
		if(o.isEmpty())
			o = "NONE";
		conf.setSetOwnerPermissionMode(ug);
		conf.setSetGroupPermissionMode(ug);
		conf.setSetOtherPermissionMode(o);
		// CHANGE replaces the existing modes instead of adding to or removing from them.
		conf.setSetPermissionType("CHANGE");
        url = url_prefix + url;
		GlobusURL gurl = null;
		try {
			gurl = new GlobusURL(url);
		} catch (MalformedURLException e) {
			logger.error("chmod failed",e);
		}
		EMI_SRMClient client = new EMI_SRMSetPermissionClientV2(conf, gurl, url);
		// The client is built first and the permission fields are then cleared, so later
		// operations on the shared configuration start without them.
		conf.setSetGroupPermissionMode(null);
		conf.setSetOtherPermissionMode(null);
		conf.setSetOwnerPermissionMode(null);
		conf.setSetPermissionType(null);
		
		try {
			client.connect();
			try {
				client.start();
			} catch (Exception e) {
				throw new ExecutionException("chmod failed", e);
			}
		} catch (Exception e) {
			throw new ExecutionException("chmod failed", e);
		}
        destroyProxy(conf.getX509_user_proxy());
   }
   
    @Override
    public void chmod2(String url, ChangePermissions[] perm, boolean recursive) throws ExecutionException {
        url = makeAbsolute(url);
        logger.debug("chmod "+url);
        // Recursive changes are refused before any proxy file is written.
        if(recursive)
        	throw new ExecutionException("no recursive allowed");

        EMI_Configuration conf = configuration;
        conf.setX509_user_proxy(storeProxy());
        conf.setSrmProtocolVersion(2);
		conf.setLogger(LoggerFactory.getLogger(EMI_SRMSetPermissionClientV2.class));

		boolean permissionTypeSet=false;

		// The first entry with a known mode fixes the type (ADD, CHANGE for SET, REMOVE for
		// SUBTRACT) and later modes are ignored, while for each class the last entry wins; for
		// example "rw" for OWNER is sent as "RW".
		for(int i=0; i<perm.length; i++){

			if(!permissionTypeSet){
					permissionTypeSet=true;
					if(perm[i].getMode()==ChangePermissions.Mode.ADD)
						conf.setSetPermissionType("ADD");
					else if(perm[i].getMode()==ChangePermissions.Mode.SET)
						conf.setSetPermissionType("CHANGE");
					else if(perm[i].getMode()==ChangePermissions.Mode.SUBTRACT)
						conf.setSetPermissionType("REMOVE");
					else
						permissionTypeSet=false;
			}
			if(perm[i].getClazz()==ChangePermissions.PermissionsClass.OWNER){
				conf.setSetOwnerPermissionMode(perm[i].getPermissions().toUpperCase());
			}
			else if(perm[i].getClazz()==ChangePermissions.PermissionsClass.GROUP){
				conf.setSetGroupPermissionMode(perm[i].getPermissions().toUpperCase());
			}
			else if(perm[i].getClazz()==ChangePermissions.PermissionsClass.OTHER){
				conf.setSetOtherPermissionMode(perm[i].getPermissions().toUpperCase());
			}
		}
		// Also thrown for an empty array, since no entry then sets a type.
		if(!permissionTypeSet)
			throw new ExecutionException("no permission change type set");
		
        url = url_prefix + url;
		GlobusURL gurl = null;
		try {
			gurl = new GlobusURL(url);
		} catch (MalformedURLException e) {
			logger.error("chmod failed",e);
		}
		EMI_SRMClient client = new EMI_SRMSetPermissionClientV2(conf, gurl, url);
		// Same order as chmod: cleared only after the client has been constructed.
		conf.setSetGroupPermissionMode(null);
		conf.setSetOtherPermissionMode(null);
		conf.setSetOwnerPermissionMode(null);
		conf.setSetPermissionType(null);
		
		try {
			client.connect();
			try {
				client.start();
			} catch (Exception e) {
				throw new ExecutionException("chmod failed", e);
			}
		} catch (Exception e) {
			throw new ExecutionException("chmod failed", e);
		}
        destroyProxy(conf.getX509_user_proxy());
	}

	@Override
	public XnjsFile[] find(String base, FileFilter options, int offset, int limit)
			throws ExecutionException {
		// Always throws; find is not available on this adapter.
		throw new ExecutionException("not implemented yet");
	}

	@Override
	public void chgrp(String file, String newGroup, boolean recursive) throws ExecutionException {
		// Always throws for any file or group.
		throw new ExecutionException("not implemented yet");
	}

	@Override
	public void setfacl(String file, boolean removeExisting, ChangeACL[] acls,
			boolean recursive) throws ExecutionException {
		// Always throws, whatever ACL entries are given.
		throw new ExecutionException("not implemented yet");
	}


    @Override
    public void setUmask(String umask) {
        //ignored for SRM
    }

    @Override
    public String getUmask() {
        // Always returns this fixed value; setUmask does not change it.
        return "77";
    }

	protected String makeAbsolute(String path){
        // Joins root and path through java.io.File, so root "/" with "data/a.txt" or "/data/a.txt"
        // gives "/data/a.txt".
        return new File(getStorageRoot(),path).getPath();
    }

	
}
