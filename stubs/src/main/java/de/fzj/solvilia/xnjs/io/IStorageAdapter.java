// Stand-in for the host server.
package de.fzj.solvilia.xnjs.io;

import de.fzj.solvilia.xnjs.ems.ExecutionException;

import java.io.InputStream;
import java.io.OutputStream;

public interface IStorageAdapter{

	boolean isACLSupported(String path);

	XnjsFile[] ls(String base, int offset, int limit, boolean filter) throws ExecutionException;

	XnjsFileWithACL[] ls(String url) throws ExecutionException;

	void mkdir(String url) throws ExecutionException;

	void rename(String src, String dst) throws ExecutionException;

	void rmdir(String url) throws ExecutionException;

	void rm(String url) throws ExecutionException;

	void cp(String src, String dst) throws ExecutionException;

	XnjsStorageInfo getAvailableDiskSpace(String path);

	String getFileSystemIdentifier();

	InputStream getInputStream(String url) throws ExecutionException;

	OutputStream getOutputStream(String url) throws ExecutionException;

	OutputStream getOutputStream(String resource, boolean append) throws ExecutionException;

	XnjsFileWithACL getProperties(String url) throws ExecutionException;

	void chmod(String url, Permissions perm) throws ExecutionException;

	void chmod2(String url, ChangePermissions[] perm, boolean recursive) throws ExecutionException;

	XnjsFile[] find(String base, FileFilter options, int offset, int limit) throws ExecutionException;

	void chgrp(String file, String newGroup, boolean recursive) throws ExecutionException;

	void setfacl(String file, boolean removeExisting, ChangeACL[] acls, boolean recursive) throws ExecutionException;

	void setUmask(String umask);

	String getUmask();
}
