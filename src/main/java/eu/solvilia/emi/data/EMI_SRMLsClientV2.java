/*
 * Runs one srmLs for the given URLs and turns the answer into XnjsFileWithACL entries, which
 * getXnjsListing() returns after start(). A file, or any entry when the depth is below 1, is
 * listed as itself. A directory at depth 1 or more adds only its direct children, or nothing if
 * the answer has no arrayOfSubPaths. recentlyListed stays NOTHING when no entry comes back.
 */
package eu.solvilia.emi.data;

import de.fzj.solvilia.xnjs.io.Permissions;
import de.fzj.solvilia.xnjs.io.XnjsFileWithACL;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import org.globus.util.GlobusURL;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * srmLs: lists files and folders
 */
public class EMI_SRMLsClientV2 extends EMI_SRMClient{

	public enum Listed {NOTHING, FILE, DIRECTORY}

	private final String[] urls;
	private final boolean longFormat;
	private final int depth;
	private XnjsFileWithACL[] listing=new XnjsFileWithACL[0];
	private Listed recentlyListed=Listed.NOTHING;

	public EMI_SRMLsClientV2(EMI_Configuration conf, GlobusURL[] gurl, String[] urls){
		super(conf, gurl[0]);
		this.urls=urls;
		this.longFormat=conf.isLongLsFormat();
		this.depth=conf.getRecursionDepth();
	}

	@Override
	public void start() throws Exception {
		// Example: depth 1 for folder d holding f sends numOfLevels 1. d comes back as DIRECTORY
		// with f under arrayOfSubPaths, so the listing holds only f.
		Element details=child(call("srmLs", surls(urls)+"<fullDetailedList>"+longFormat+"</fullDetailedList><numOfLevels>"+depth+"</numOfLevels>"), "details");
		List<XnjsFileWithACL> files=new ArrayList<>();
		for(Node n=details.getFirstChild(); n!=null; n=n.getNextSibling()){
			Element entry=(Element)n;
			recentlyListed="DIRECTORY".equals(text(entry, "type")) ? Listed.DIRECTORY : Listed.FILE;
			Element children=child(entry, "arrayOfSubPaths");
			if(recentlyListed==Listed.FILE || depth<1)files.add(toXnjsFile(entry));
			else if(children!=null){
				for(Node c=children.getFirstChild(); c!=null; c=c.getNextSibling())files.add(toXnjsFile((Element)c));
			}
		}
		listing=files.toArray(listing);
	}

	private static XnjsFileWithACL toXnjsFile(Element e){
		Element owner=child(e, "ownerPermission");
		// Modes are SRM letter strings such as RW or NONE. Testing for R, W and X gives the
		// owner's three flags, and NONE gives all false.
		String mode=text(owner, "mode");
		return new XnjsFileWithACL(text(e, "path"), Long.parseLong(text(e, "size")), "DIRECTORY".equals(text(e, "type")),
				GregorianCalendar.from(ZonedDateTime.parse(text(e, "lastModificationTime"))),
				new Permissions(mode.contains("R"), mode.contains("W"), mode.contains("X")),
				text(owner, "userID"));
	}

	public XnjsFileWithACL[] getXnjsListing(){
		return listing;
	}

	public Listed getRecentlyListed(){
		return recentlyListed;
	}
}
