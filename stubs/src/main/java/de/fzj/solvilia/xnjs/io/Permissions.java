// Stand-in for the host server.
package de.fzj.solvilia.xnjs.io;

public class Permissions{

	private final boolean readable, writable, executable;

	public Permissions(boolean readable, boolean writable, boolean executable){
		this.readable=readable;
		this.writable=writable;
		this.executable=executable;
	}

	public boolean isReadable(){
		return readable;
	}

	public boolean isWritable(){
		return writable;
	}

	public boolean isExecutable(){
		return executable;
	}
}
