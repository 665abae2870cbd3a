package com.calnelia.util;

import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Vector;

/**
 * Conversions of request strings to the types of bean properties and
 * method parameters.
 */
public final class Introspect
{
	private Introspect()
	{
	}

	/**
	 * Returns the write method of the named property, or null.
	 */
	public static Method getSetMethod(BeanInfo info, String name) throws LassoException
	{
		PropertyDescriptor[] pds = info.getPropertyDescriptors();
		for (int i = 0; i < pds.length; i++)
		{
			if (pds[i].getName().equals(name))
				return pds[i].getWriteMethod();
		}
		return null;
	}

	/**
	 * Converts a string to the given type: primitives and their wrappers, String,
	 * char, BigDecimal, BigInteger and File directly, other types through the
	 * property editor class or the PropertyEditorManager.
	 */
	public static Object convert(String name, String value, Class type, Class editorClass)
			throws LassoException
	{
		try
		{
			if (editorClass != null)
				return getValueFromBeanInfoPropertyEditor(type, name, value, editorClass);
			if (type == String.class || type == Object.class)
				return value;
			if (type == Boolean.class || type == Boolean.TYPE)
				return Boolean.valueOf(value);
			if (type == Byte.class || type == Byte.TYPE)
				return Byte.valueOf(value.trim());
			if (type == Short.class || type == Short.TYPE)
				return Short.valueOf(value.trim());
			if (type == Integer.class || type == Integer.TYPE)
				return Integer.valueOf(value.trim());
			if (type == Long.class || type == Long.TYPE)
				return Long.valueOf(value.trim());
			if (type == Float.class || type == Float.TYPE)
				return Float.valueOf(value.trim());
			if (type == Double.class || type == Double.TYPE)
				return Double.valueOf(value.trim());
			if (type == Character.class || type == Character.TYPE)
				return (value.length() > 0) ? Character.valueOf(value.charAt(0)) : null;
			if (type == BigDecimal.class)
				return new BigDecimal(value.trim());
			if (type == BigInteger.class)
				return new BigInteger(value.trim());
			if (type == File.class)
				return new File(value);
		}
		catch (NumberFormatException e)
		{
			throw new LassoException("can't convert '" + value + "' to " + type.getName()
					+ " (property:" + name + ")");
		}
		return getValueFromPropertyEditorManager(type, name, value);
	}

	/**
	 * Converts each value to the component type and calls the write method
	 * with the typed array.
	 */
	public static void createTypedArray(String name, Object bean, Method method, String[] values,
			Class component, Class editorClass) throws LassoException
	{
		Object array = Array.newInstance(component, values.length);
		for (int i = 0; i < values.length; i++)
			Array.set(array, i, convert(name, values[i], component, editorClass));
		try
		{
			method.invoke(bean, new Object[] {array});
		}
		catch (Exception e)
		{
			throw new LassoException(e);
		}
	}

	/**
	 * Converts a string through the given property editor class.
	 */
	public static Object getValueFromBeanInfoPropertyEditor(Class type, String name, String value,
			Class editorClass) throws LassoException
	{
		try
		{
			PropertyEditor editor = (PropertyEditor) editorClass.newInstance();
			editor.setAsText(value);
			return editor.getValue();
		}
		catch (Exception e)
		{
			throw new LassoException("can't convert '" + value + "' to " + type.getName()
					+ " (property:" + name + ", editor:" + editorClass.getName() + ")");
		}
	}

	/**
	 * Converts a string through the editor that the PropertyEditorManager has for the type.
	 */
	public static Object getValueFromPropertyEditorManager(Class type, String name, String value)
			throws LassoException
	{
		PropertyEditor editor = PropertyEditorManager.findEditor(type);
		if (editor == null)
			throw new LassoException("no property editor for " + type.getName() + " (property:" + name + ")");
		try
		{
			editor.setAsText(value);
			return editor.getValue();
		}
		catch (IllegalArgumentException e)
		{
			throw new LassoException("can't convert '" + value + "' to " + type.getName()
					+ " (property:" + name + ")");
		}
	}

	/**
	 * Of methods with one name and arity, returns the first whose parameter types
	 * take the given parameters (primitive types take their wrappers), else the first.
	 */
	public static Method selectMethod(Vector methods, Object[] params)
	{
		for (int i = 0; i < methods.size(); i++)
		{
			Method m = (Method) methods.get(i);
			Class[] types = m.getParameterTypes();
			boolean matches = true;
			for (int j = 0; matches && j < types.length; j++)
			{
				Class t = types[j].isPrimitive() ? boxed(types[j]) : types[j];
				matches = (params[j] == null) ? !types[j].isPrimitive() : t.isInstance(params[j]);
			}
			if (matches)
				return m;
		}
		return (Method) methods.firstElement();
	}

	private static Class boxed(Class primitive)
	{
		return Array.get(Array.newInstance(primitive, 1), 0).getClass();
	}
}
