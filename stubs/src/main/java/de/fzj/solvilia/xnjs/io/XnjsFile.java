// Stand-in for the host server.
package de.fzj.solvilia.xnjs.io;

import java.util.Calendar;

public class XnjsFile{

	private final String path, owner;
	private final long size;
	private final boolean directory;
	private final Calendar lastModified;
	private final Permissions permissions;

	public XnjsFile(String path, long size, boolean directory, Calendar lastModified, Permissions permissions, String owner){
		this.path=path;
		this.size=size;
		this.directory=directory;
		this.lastModified=lastModified;
		this.permissions=permissions;
		this.owner=owner;
	}

	public String getPath(){
		return path;
	}

	public long getSize(){
		return size;
	}

	public boolean isDirectory(){
		return directory;
	}

	public Calendar getLastModified(){
		return lastModified;
	}

	public Permissions getPermissions(){
		return permissions;
	}

	public String getOwner(){
		return owner;
	}
}
