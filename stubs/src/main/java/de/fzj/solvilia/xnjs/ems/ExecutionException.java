// Stand-in for the host server.
package de.fzj.solvilia.xnjs.ems;

public class ExecutionException extends Exception{

	public ExecutionException(String message){
		super(message);
	}

	public ExecutionException(String message, Throwable cause){
		super(message, cause);
	}
}
