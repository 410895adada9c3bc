// Stand-in for the host server.
package de.fzj.solvilia.xnjs.io;

import java.util.Calendar;

public class XnjsFileWithACL extends XnjsFile{

	public XnjsFileWithACL(String path, long size, boolean directory, Calendar lastModified, Permissions permissions, String owner){
		super(path, size, directory, lastModified, permissions, owner);
	}
}
