/*
 * Builds an SRM storage adapter for each resource from the resource's client and the fixed SRM
 * host and port, passing the saved proxy only when one was given.
 */
package eu.solvilia.emi.data;

import de.fzj.solvilia.uas.impl.UASWSResourceImpl;
import de.fzj.solvilia.uas.xnjs.StorageAdapterFactory;
import de.fzj.solvilia.xnjs.io.IStorageAdapter;

import eu.solvilia.security.Client;

import java.io.IOException;

public class SRMStorageAdapterFactory implements StorageAdapterFactory{

	private static final long serialVersionUID = 1L;

	private final String srmHost;
	private final int srmPort;
	/**
	 * May be null; createStorageAdapter checks it on every call to choose the adapter constructor.
	 */
	private final String savedProxy;

	/**
	 * Leaves savedProxy null, so adapters are built without a proxy argument.
	 */
	public SRMStorageAdapterFactory(String srmHost, int srmPort){
		this(srmHost, srmPort, null);
	}

	public SRMStorageAdapterFactory(String srmHost, int srmPort, String savedProxy){
		this.srmHost=srmHost;
		this.srmPort=srmPort;
		this.savedProxy=savedProxy;
	}

	@Override
	public IStorageAdapter createStorageAdapter(UASWSResourceImpl parent) throws IOException {
		Client client = parent.getClient();
		if(savedProxy==null){
			return new SRMStorageAdapter(client, srmHost, srmPort);
		}
		else{
			return new SRMStorageAdapter(client, srmHost, srmPort, savedProxy);
		}
	}

}
