// Stand-in for the host server.
package de.fzj.solvilia.uas.xnjs;

import de.fzj.solvilia.uas.impl.UASWSResourceImpl;
import de.fzj.solvilia.xnjs.io.IStorageAdapter;

import java.io.IOException;
import java.io.Serializable;

public interface StorageAdapterFactory extends Serializable{

	IStorageAdapter createStorageAdapter(UASWSResourceImpl parent) throws IOException;
}
