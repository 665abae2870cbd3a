/*
 * Resolves JNDI names against a tree of LocalRegistry objects. Every part of a name but the last
 * is looked up as a nested registry, and the last part is read, bound or removed in the registry
 * that holds it. Each step down wraps the nested registry in a new ContextImpl with its own copy
 * of this context's environment. On lookup, a registry comes back as a context, an ObjectProxy is
 * asked to build the object, and anything else is returned as bound. String-named methods parse
 * the name and call the Name-based method.
 */
package com.calnelia.naming;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.NoSuchElementException;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.NotContextException;
import javax.naming.OperationNotSupportedException;

/**
 * A naming context over a LocalRegistry. Names are composite: their parts
 * are separated by '/', and each part but the last names a subcontext.
 */
public class ContextImpl implements Context {
	/**
	 * Held by reference, not copied, so every ContextImpl made over the same registry sees the
	 * same bindings. The test binds through a subcontext and reads the value back through a fresh
	 * root context, which depends on this.
	 */
	private LocalRegistry registry;
	/**
	 * This context's private table: addToEnvironment and removeFromEnvironment change only it, and
	 * it is handed on to child contexts and to ObjectProxy.createObject.
	 */
	private Hashtable environment;

	public ContextImpl (LocalRegistry registry, Hashtable environment)
	{
		this.registry = registry;
		// The clone keeps later changes to the caller's table and this one apart; a null
		// environment gives an empty table.
		this.environment = (environment != null) ? (Hashtable)environment.clone() : new Hashtable();
	}

	/**
	 * @return the first part of a composite name, or null for an empty name.
	 */
	String parseFirst (String name)
	{
		// For "jdbc/x" the result is "jdbc". For "jdbc" with no slash it is the whole string. For
		// "/x" the first part is empty, so the result is null.
		int i = name.indexOf('/');
		String first = (i < 0) ? name : name.substring(0, i);
		return first.equals("") ? null : first;
	}

	/**
	 * @return the composite name after its first part, or null when there is none.
	 */
	String parseRest (String name)
	{
		// For "jdbc/x/y" the result is "x/y". With no slash it is null. For "jdbc/" it is "".
		int i = name.indexOf('/');
		return (i < 0) ? null : name.substring(i + 1);
	}

	/**
	 * Returns the context that holds the last part of the name.
	 */
	private ContextImpl parent (Name name) throws NamingException
	{
		ContextImpl ctx = this;
		// Runs over every part except the last, so a one-part name returns this context. For an
		// empty name, size()-1 is -1 and the loop is skipped, leaving last() to reject the name.
		for (int i = 0; i < name.size() - 1; i++) {
			Object obj = ctx.registry.lookup(name.get(i));
			// Only the failing part is named here, not the full name. For "never/bound" the
			// exception carries "never".
			if (obj == null) throw new NameNotFoundException(name.get(i));
			if (!(obj instanceof LocalRegistry)) throw new NotContextException(name.get(i));
			// Each intermediate context clones the environment again. For "test1/a" this returns a
			// context over the registry bound as "test1".
			ctx = new ContextImpl((LocalRegistry)obj, environment);
		}
		return ctx;
	}

	private static String last (Name name) throws NamingException
	{
		// This is the error that bind, rebind, unbind and createSubcontext give for an empty name.
		if (name.isEmpty()) throw new NamingException("empty name");
		return name.get(name.size() - 1);
	}

	public Object lookup (Name name) throws NamingException
	{
		// An empty name is the only case that succeeds without any registry lookup; it gives a new
		// context over this same registry.
		if (name.isEmpty()) return new ContextImpl(registry, environment);
		// The parent is resolved first, so a missing intermediate part is reported by its own
		// name. A missing last part is reported with the full name on the next line.
		Object obj = parent(name).registry.lookup(last(name));
		if (obj == null) throw new NameNotFoundException(name.toString());
		if (obj instanceof LocalRegistry) return new ContextImpl((LocalRegistry)obj, environment);
		// The proxy's createObject runs again on each lookup and receives this context's
		// environment, not the one in force when the proxy was bound.
		if (obj instanceof ObjectProxy) return ((ObjectProxy)obj).createObject(environment);
		return obj;
	}

	public Object lookup (String name) throws NamingException { return lookup(getNameParser(name).parse(name)); }

	public void bind (Name name, Object obj) throws NamingException
	{
		ContextImpl ctx = parent(name);
		// bind refuses a taken name; rebind below calls the same registry.bind without this check.
		if (ctx.registry.lookup(last(name)) != null) {
			throw new javax.naming.NameAlreadyBoundException(name.toString());
		}
		ctx.registry.bind(last(name), obj);
	}

	public void bind (String name, Object obj) throws NamingException { bind(getNameParser(name).parse(name), obj); }

	public void rebind (Name name, Object obj) throws NamingException { parent(name).registry.bind(last(name), obj); }

	public void rebind (String name, Object obj) throws NamingException { rebind(getNameParser(name).parse(name), obj); }

	/**
	 * Nothing here checks that the last part is bound; the outcome rests on the registry's unbind.
	 */
	public void unbind (Name name) throws NamingException { parent(name).registry.unbind(last(name)); }

	public void unbind (String name) throws NamingException { unbind(getNameParser(name).parse(name)); }

	public Context createSubcontext (Name name) throws NamingException
	{
		// The new registry comes from the parent registry and is wrapped at once, so the caller
		// can bind into it directly.
		return new ContextImpl(parent(name).registry.createSubcontext(last(name)), environment);
	}

	public Context createSubcontext (String name) throws NamingException { return createSubcontext(getNameParser(name).parse(name)); }

	public NamingEnumeration list (Name name) throws NamingException
	{
		// Resolving through lookup means an empty name lists this context. A name bound to a plain
		// object fails with NotContextException, as does a proxy unless its createObject returns a
		// ContextImpl.
		Object obj = lookup(name);
		if (!(obj instanceof ContextImpl)) throw new NotContextException(name.toString());
		final LocalRegistry reg = ((ContextImpl)obj).registry;
		// The name list is taken once, when the enumeration is made, but each bound object is read
		// again in nextElement.
		final Iterator names = reg.list().iterator();
		return new NamingEnumeration() {
			public boolean hasMore () { return names.hasNext(); }
			public boolean hasMoreElements () { return names.hasNext(); }
			// Failures reach the caller as the unchecked NoSuchElementException thrown by
			// nextElement, not as NamingException.
			public Object next () throws NamingException { return nextElement(); }
			public Object nextElement ()
			{
				String n = (String)names.next();
				try {
					Object o = reg.lookup(n);
					// A nested registry is reported under javax.naming.Context's class name; any
					// other object is reported under its runtime class.
					return new NameClassPair(n, (o instanceof LocalRegistry) ? Context.class.getName() : o.getClass().getName());
				} catch (NamingException e) {
					// Enumeration.nextElement cannot throw checked exceptions, so the
					// NamingException is rethrown unchecked with its message.
					throw new NoSuchElementException(e.getMessage());
				}
			}
			public void close () { }
		};
	}

	public NamingEnumeration list (String name) throws NamingException { return list(getNameParser(name).parse(name)); }

	/**
	 * The argument is ignored; each call gives a new parser tied to this context.
	 */
	public NameParser getNameParser (Name name) { return new LNameParser(this); }

	public NameParser getNameParser (String name) { return new LNameParser(this); }

	public Name composeName (Name name, Name prefix) throws NamingException
	{
		// The prefix is cloned so the caller's Name is left unchanged. A prefix of "jdbc" and a
		// name of "1" give "jdbc/1".
		return ((Name)prefix.clone()).addAll(name);
	}

	/**
	 * Joins with '/' whatever the environment holds. An empty prefix gives "/1" for "1".
	 */
	public String composeName (String name, String prefix) { return prefix + "/" + name; }

	/**
	 * The caller gets a copy, so editing it does not change this context.
	 */
	public Hashtable getEnvironment () { return (Hashtable)environment.clone(); }

	/**
	 * Returns the previous value or null. Contexts made earlier keep their own copies and do not
	 * see the change.
	 */
	public Object addToEnvironment (String propName, Object propVal) { return environment.put(propName, propVal); }

	public Object removeFromEnvironment (String propName) { return environment.remove(propName); }

	/**
	 * This method and the ones below throw OperationNotSupportedException for every input.
	 */
	public String getNameInNamespace () throws NamingException { throw new OperationNotSupportedException(); }

	public NamingEnumeration listBindings (Name name) throws NamingException { throw new OperationNotSupportedException(); }

	public NamingEnumeration listBindings (String name) throws NamingException { throw new OperationNotSupportedException(); }

	public void destroySubcontext (Name name) throws NamingException { throw new OperationNotSupportedException(); }

	public void destroySubcontext (String name) throws NamingException { throw new OperationNotSupportedException(); }

	public Object lookupLink (Name name) throws NamingException { throw new OperationNotSupportedException(); }

	public Object lookupLink (String name) throws NamingException { throw new OperationNotSupportedException(); }

	public void rename (Name oldName, Name newName) throws NamingException { throw new OperationNotSupportedException(); }

	public void rename (String oldName, String newName) throws NamingException { throw new OperationNotSupportedException(); }

	public void close () { }
}
