// Stand-in for the host server.
package de.fzj.solvilia.uas.impl;

import eu.solvilia.security.Client;

public class UASWSResourceImpl{

	private final Client client;

	public UASWSResourceImpl(Client client){
		this.client=client;
	}

	public Client getClient(){
		return client;
	}
}
