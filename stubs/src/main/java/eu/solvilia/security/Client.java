// Stand-in for the host server.
package eu.solvilia.security;

import java.util.HashMap;
import java.util.Map;

public class Client{

	private final Map<String, Object> extraAttributes=new HashMap<>();

	public Map<String, Object> getExtraAttributes(){
		return extraAttributes;
	}
}
