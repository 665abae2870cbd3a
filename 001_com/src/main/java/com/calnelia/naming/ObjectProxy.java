package com.calnelia.naming;

import java.util.Hashtable;

import javax.naming.NamingException;

public interface ObjectProxy {
	/**
	 * Creates the object for lookup.
	 * This method will get invoked when a lookup occurs with the associated name
	 * for the proxy object. Any state necessary to create the object is assumed
	 * to be stored in the proxy object.
	 * @return the created object.
	 */
	public Object createObject (Hashtable environ) throws NamingException;
}
