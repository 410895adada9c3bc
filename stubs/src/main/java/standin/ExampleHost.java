// Stand-in for the host server: loads the plug-in as the host does and runs one adapter call.
package standin;

import de.fzj.solvilia.uas.impl.UASWSResourceImpl;
import de.fzj.solvilia.xnjs.io.ChangePermissions;
import de.fzj.solvilia.xnjs.io.IStorageAdapter;
import de.fzj.solvilia.xnjs.io.Permissions;
import de.fzj.solvilia.xnjs.io.XnjsFile;

import eu.solvilia.emi.data.SRMStorageAdapter;
import eu.solvilia.emi.data.SRMStorageAdapterFactory;
import eu.solvilia.security.Client;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

public class ExampleHost{

	/** args: host port command path [path | rwx | o+rx]; -Dproxy=FILE names a proxy PEM for the factory */
	public static void main(String[] args) throws Exception {
		String pem=System.getProperty("proxy");
		SRMStorageAdapterFactory factory=pem==null ? new SRMStorageAdapterFactory(args[0], Integer.parseInt(args[1]))
				: new SRMStorageAdapterFactory(args[0], Integer.parseInt(args[1]), Files.readString(Path.of(pem)));
		Client client=new Client();
		IStorageAdapter adapter=factory.createStorageAdapter(new UASWSResourceImpl(client));
		String path=args[3];
		switch(args[2]){
		case "ls" -> {
			for(XnjsFile f: adapter.ls(path))print(f);
		}
		case "stat" -> print(adapter.getProperties(path));
		case "mkdir" -> adapter.mkdir(path);
		case "mv" -> adapter.rename(path, args[4]);
		case "cp" -> adapter.cp(path, args[4]);
		case "rm" -> adapter.rm(path);
		case "rmdir" -> adapter.rmdir(path);
		case "get" -> adapter.getInputStream(path).transferTo(System.out);
		case "url" -> SRMStorageAdapter.getInputStream(client, path).transferTo(System.out);
		case "put" -> {
			try(OutputStream out=adapter.getOutputStream(path)){
				System.in.transferTo(out);
			}
		}
		case "chmod" -> adapter.chmod(path, new Permissions(args[4].contains("r"), args[4].contains("w"), args[4].contains("x")));
		case "chmod2" -> adapter.chmod2(path, new ChangePermissions[]{new ChangePermissions(
				ChangePermissions.Mode.values()["+=-".indexOf(args[4].charAt(1))],
				ChangePermissions.PermissionsClass.values()["ugo".indexOf(args[4].charAt(0))], args[4].substring(2))}, false);
		default -> System.err.println("unknown command "+args[2]);
		}
	}

	private static void print(XnjsFile f){
		System.out.println(f==null ? "null" : (f.isDirectory() ? "d " : "- ")+f.getPath()+" "+f.getSize()+" "
				+f.getOwner()+" "+(f.getPermissions().isReadable() ? "r" : "-")+(f.getPermissions().isWritable() ? "w" : "-")
				+(f.getPermissions().isExecutable() ? "x" : "-")+" "+f.getLastModified().toInstant());
	}
}
