package com.calnelia.naming;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.spi.InitialContextFactory;

/**
 * The initial context factory of the in-memory naming service: every initial
 * context made through it sees one shared root registry.
 */
public class InitialContextFactoryImpl implements InitialContextFactory {
	private static final LocalRegistry root = new LocalRegistry();

	public Context getInitialContext (Hashtable environment)
	{
		return new ContextImpl(root, environment);
	}
}
