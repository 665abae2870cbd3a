/*
 * Exercises Introspect's string conversions, its write-method lookup through
 * java.beans.Introspector, and its overload choice, using JDK classes as the beans.
 */
package com.calnelia.util;

import static org.junit.Assert.*;

import java.awt.Point;
import java.beans.Introspector;
import java.io.File;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Vector;


import org.junit.Test;

public class IntrospectTest {
	@Test
	public void convertsStringsToPropertyTypes() throws Exception
	{
		// Numeric text is trimmed before parsing, and a primitive type gives the boxed value.
		assertEquals(Integer.valueOf(42), Introspect.convert("n", " 42", Integer.TYPE, null));
		assertEquals(Boolean.TRUE, Introspect.convert("b", "true", Boolean.class, null));
		// A char takes only the first character of the text.
		assertEquals(Character.valueOf('x'), Introspect.convert("c", "xyz", Character.TYPE, null));
		// BigDecimal.equals also compares scale, so this checks that "1.50" keeps two decimal
		// places.
		assertEquals(new BigDecimal("1.50"), Introspect.convert("d", "1.50", BigDecimal.class, null));
		assertEquals(new File("/tmp"), Introspect.convert("f", "/tmp", File.class, null));
		// through the PropertyEditorManager
		assertEquals(java.util.concurrent.TimeUnit.SECONDS, Introspect.convert("u", "SECONDS", java.util.concurrent.TimeUnit.class, null));
	}

	@Test(expected = LassoException.class)
	public void aStringThatIsNoNumberFails() throws Exception
	{
		// "many" raises NumberFormatException, which convert rethrows as LassoException.
		Introspect.convert("n", "many", Long.class, null);
	}

	@Test
	public void findsTheWriteMethodOfAProperty() throws Exception
	{
		// Point's getLocation and setLocation form the "location" property. An unknown property
		// name gives null rather than an error.
		assertEquals("setLocation", Introspect.getSetMethod(Introspector.getBeanInfo(Point.class), "location").getName());
		assertNull(Introspect.getSetMethod(Introspector.getBeanInfo(Point.class), "none"));
	}

	@Test
	public void createsATypedArrayForTheWriteMethod() throws Exception
	{
		java.text.DateFormatSymbols symbols = new java.text.DateFormatSymbols();
		Method set = Introspect.getSetMethod(Introspector.getBeanInfo(symbols.getClass()), "eras");
		// DateFormatSymbols.setEras takes String[], so both strings are converted and passed as a
		// single typed array.
		Introspect.createTypedArray("eras", symbols, set, new String[] {"BC", "AD"}, String.class, null);
		assertArrayEquals(new String[] {"BC", "AD"}, symbols.getEras());
	}

	@Test
	public void selectsTheOverloadThatTakesTheParams() throws Exception
	{
		Vector methods = new Vector();
		methods.add(StringBuilder.class.getMethod("append", String.class));
		methods.add(StringBuilder.class.getMethod("append", int.class));
		// append(String) does not accept an Integer, so the second entry matches because int is
		// compared through its boxed type.
		assertEquals(int.class, Introspect.selectMethod(methods, new Object[] {Integer.valueOf(3)}).getParameterTypes()[0]);
		// "x" matches append(String), which comes first in the list.
		assertEquals(String.class, Introspect.selectMethod(methods, new Object[] {"x"}).getParameterTypes()[0]);
	}
}
