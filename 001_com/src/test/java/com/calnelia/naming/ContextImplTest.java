/*
 * Exercises ContextImpl through the standard InitialContext, which gets it from the factory class
 * named in the environment. Each context() call makes a new InitialContext, but the factory hands
 * every one the same static root registry. Bindings made in one test therefore stay visible to
 * later tests in the same JVM.
 */
package com.calnelia.naming;

import static org.junit.Assert.*;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;

import org.junit.Test;

public class ContextImplTest {
	private static InitialContext context() throws Exception
	{
		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.calnelia.naming.InitialContextFactoryImpl");
		return new InitialContext(env);
	}

	@Test
	public void bindsLooksUpRebindsAndUnbindsAcrossASubcontext() throws Exception
	{
		// "test1" is bound in the shared root, and sub writes into that nested registry.
		Context sub = context().createSubcontext("test1");
		sub.bind("a", "first");
		assertEquals("first", context().lookup("test1/a"));
		context().rebind("test1/a", "second");
		assertEquals("second", sub.lookup("a"));
		assertTrue(context().lookup("test1") instanceof Context);
		// list yields NameClassPair entries; "a" is the only name left in "test1" at this point.
		assertEquals("a", context().list("test1").next().getName());
		context().unbind("test1/a");
		try {
			context().lookup("test1/a");
			fail("unbound name found");
		} catch (NameNotFoundException e) {
		}
	}

	@Test
	public void aProxyGivesTheObjectItMakes() throws Exception
	{
		context().bind("proxied", new ObjectProxy() {
			// The environment passed in is a copy of the one InitialContext gave the factory, so
			// it still carries the factory class name.
			public Object createObject(Hashtable environ) { return "made:" + environ.get(Context.INITIAL_CONTEXT_FACTORY); }
		});
		assertEquals("made:com.calnelia.naming.InitialContextFactoryImpl", context().lookup("proxied"));
	}

	@Test(expected = NameNotFoundException.class)
	public void aNameNeverBoundIsNotFound() throws Exception
	{
		// Fails at the first part: "never" is not bound in the root.
		context().lookup("never/bound");
	}

	@Test
	public void aCompositeNameParsesAndPrintsByItsParts() throws Exception
	{
		// The string handed to getNameParser is ignored; parse splits on '/'.
		javax.naming.Name name = context().getNameParser("").parse("jdbc/1/x");
		assertEquals(3, name.size());
		assertEquals("1", name.get(1));
		assertEquals("jdbc/1/x", name.toString());
		assertEquals("1", name.remove(1));
		assertEquals("jdbc/x", name.toString());
		// lookup("") returns a context over the root; the string composeName puts the prefix
		// first.
		assertEquals("jdbc/1", ((Context) context().lookup("")).composeName("1", "jdbc"));
	}
}
