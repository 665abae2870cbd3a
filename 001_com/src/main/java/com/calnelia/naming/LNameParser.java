package com.calnelia.naming;

import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingException;

public class LNameParser implements NameParser {
	private ContextImpl ctx;
	
	/**
	 * Creates a name parser in the context of another context.
	 */
	LNameParser (ContextImpl ctx)
	{
		this.ctx = ctx;
	}
	
	/**
	 * Parses a name string and returns a name.
	 */
	public Name parse (String name) throws NamingException
	{
		LName lname = new LName(ctx);
		while (name != null && !name.equals("")) {
			String n = ctx.parseFirst(name);
			if (n == null) return lname;
			lname.add(n);
			name = ctx.parseRest(name);
		}
		return lname;
	}
}
