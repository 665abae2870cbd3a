/*
 * Keeps name-to-object bindings in one map per instance; a subcontext is simply another registry
 * bound under a name, and names are used as plain keys.
 */
package com.calnelia.naming;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.naming.NamingException;

/**
 * This class implements a simple in-memory registry for naming.
 */
public class LocalRegistry {
	private HashMap entries = new HashMap(8);
	
	protected LocalRegistry create()
	{
		return new LocalRegistry();
	}
	
	public Object lookup(String name) throws NamingException
	{
		// An unknown name gives null rather than an exception.
		return entries.get(name);
	}
	
	public void bind(String name, Object obj) throws NamingException
	{
		entries.put(name, obj);
	}
	
	public void unbind(String name) throws NamingException
	{
		entries.remove(name);
	}
	
	public LocalRegistry createSubcontext(String name) throws NamingException
	{
		// A name bound to null counts as free, so a subcontext may replace it.
		if (entries.get(name) != null) throw new NamingException("can't create subcontext: " + name + " " + entries.get(name));
		LocalRegistry reg = new LocalRegistry();
		entries.put(name, reg);
		return reg;
	}
	
	public List list()
	{
		// Copies the keys, so later binds don't change the returned list, whose order is the
		// map's.
		return new ArrayList(entries.keySet());
	}
}
