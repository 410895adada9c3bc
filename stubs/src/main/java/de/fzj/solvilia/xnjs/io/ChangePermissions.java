// Stand-in for the host server.
package de.fzj.solvilia.xnjs.io;

public class ChangePermissions{

	public enum Mode {ADD, SET, SUBTRACT}

	public enum PermissionsClass {OWNER, GROUP, OTHER}

	private final Mode mode;
	private final PermissionsClass clazz;
	private final String permissions;

	public ChangePermissions(Mode mode, PermissionsClass clazz, String permissions){
		this.mode=mode;
		this.clazz=clazz;
		this.permissions=permissions;
	}

	public Mode getMode(){
		return mode;
	}

	public PermissionsClass getClazz(){
		return clazz;
	}

	public String getPermissions(){
		return permissions;
	}
}
