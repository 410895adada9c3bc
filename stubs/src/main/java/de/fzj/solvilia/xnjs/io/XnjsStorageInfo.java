// Stand-in for the host server.
package de.fzj.solvilia.xnjs.io;

public class XnjsStorageInfo{

	private long freeSpace, totalSpace, usableSpace;

	public void setFreeSpace(long freeSpace){
		this.freeSpace=freeSpace;
	}

	public void setTotalSpace(long totalSpace){
		this.totalSpace=totalSpace;
	}

	public void setUsableSpace(long usableSpace){
		this.usableSpace=usableSpace;
	}
}
