/*
 * Bridges Lasso tags to Java objects. The java and java_bean tags create an object from a class
 * name, or take one back from a numbered -ref, and return this module instance wrapped in a Lasso
 * custom type. That type's member tags read and write bean properties, list properties and
 * methods, call any method by name, and convert or serialize the object. Each instance keeps its
 * target in the bean field, which jb_useClass, jb_useBean and jb_onUnserialize set and
 * jb_onDestroy clears. Values cross the boundary through the convert overloads, and property
 * writes go through java.beans introspection with add-method and generic string-setter fallbacks.
 */
package com.calnelia.tags;

import com.cytetro.lassopro.FloatValue;
import com.calnelia.lassopro.IntValue;
import com.calnelia.lassopro.LassoCall;
import com.calnelia.lassopro.LassoErrors;
import com.calnelia.lassopro.LassoTagModule;
import com.calnelia.lassopro.LassoTypeRef;
import com.calnelia.lassopro.LassoValue;
import com.calnelia.util.Introspect;
import com.calnelia.util.LassoException;

import java.beans.BeanInfo;
import java.beans.Beans;
import java.beans.DefaultPersistenceDelegate;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collection;
import java.util.Date;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
	<ul>Provides the following tags:
		<li>java_bean
		<li>java
		<li>method calls: any unknown member tag, e.g. <tt>MyClass->any_name_here(any params here)</tt>,
			is handled by <tt>jb_callMethod</tt>
	</ul>
 */
public class JavaBean extends LassoTagModule {

	/**
	 * Custom type names passed to typeAllocCustom. JAVA_CLASS is also the type that convert
	 * allocates for objects returned by reference, so it must stay equal to the tag registered for
	 * jb_useClass.
	 */
	private static final String JAVA_BEAN = "java_bean";
	private static final String JAVA_CLASS = "java";

    /**
     * Return code from the tag entry points when a required parameter is missing or empty.
     */
    private static final int ERR_BAD_PARAM = 1;
    
	/**
	 * The Java target of every member tag. It holds either an instance or, for a class with no
	 * public constructors, the Class object itself, which handleGetProperty, jb_listProperties,
	 * jb_listMethods and jb_callMethod introspect directly instead of introspecting
	 * java.lang.Class.
	 */
	protected Object bean;
	protected Class clazz;

	/* last exception recorded by raiseError */
	private Throwable lastException = null;

	/**
	 * Starts false. jb_setProperty passes it as the ignore flag to introspecthelper and negates it
	 * into isRequired for setBeanProperty, so by default a missing setter raises an error.
	 */
	private boolean ignoreMethodNF;	// should we ignore method not found errors?
	private boolean useDeepIntrospection = true;
	
	// objects handed to Lasso by reference (-ref) until a new java type picks them up
	private static Hashtable tempStore = new Hashtable();
	/**
	 * Keys for tempStore. incrementAndGet starts at 1, so 0 is never issued, which matches
	 * jb_useClass rejecting a -ref of 0. Both fields are static, so one table serves every module
	 * instance.
	 */
	private static java.util.concurrent.atomic.AtomicInteger tempKey = new java.util.concurrent.atomic.AtomicInteger();
	
	/* register tags with Lasso */
	public void registerLassoModule()
	{
		// The method names passed as strings must match the public int (LassoCall, int) entry
		// points below, so renaming one side breaks the binding.
		registerTagModule(getClass().getName(), "java", "bean", "jb_useBean", 3,
			"Implements java_bean type");
		// The empty first argument and JAVA_CLASS register the java tag, which also resolves the
		// -ref types allocated by convert.
		registerTagModule(getClass().getName(), "", JAVA_CLASS, "jb_useClass", 3,
		"Implements java type");
	}

	/*
	 * Returns null if no public single-parameter add method exists for name
	 */
	private static Method getAddMethod(Class cl, String name)
	{
		// The name is compared ignoring case, so for property "item" either addItem(x) or
		// additem(x) matches. When several one-parameter overloads exist, the first in getMethods
		// order wins.
		name = "add" + name;
		Method[] methods = cl.getMethods();
		for (int i = 0; i < methods.length; i++)
		{
			if (Modifier.isPublic(methods[i].getModifiers())
					&& name.equalsIgnoreCase(methods[i].getName())
					&& methods[i].getParameterTypes().length == 1)
				return methods[i];
		}
		return null;
	}

	/**
	 * Fallback for objects that have no bean setter for the name. It looks for a public
	 * two-parameter method that accepts (String, String), trying setProperty, then setAttribute,
	 * then put, then set, and invokes the first one found with (name, value). Because matching
	 * uses isAssignableFrom, a Hashtable's put(Object, Object) qualifies at the third step. When
	 * nothing matches and isRequired is false, the call quietly does nothing.
	 */
	private static void setBeanPropertyMethod(Object obj, String name, String value, boolean isRequired) throws Exception
	{
		Method[] methods = obj.getClass().getMethods();
		// Both parameter slots are String, and stringClass is loaded on first use and then cached.
		Class[] params = new Class[] {
				(stringClass = (stringClass == null) ? classForName("java.lang.String") : stringClass),
				(stringClass = (stringClass == null) ? classForName("java.lang.String") : stringClass) };
		// 1. Try setProperty(), 2. Try setAttribute(), 3, Try put(), 4. Try set()
		Method method = getMethod(methods, "setProperty", params);
		if (method == null)
			method = getMethod(methods, "setAttribute", params);
		if (method == null)
			method = getMethod(methods, "put", params);
		if (method == null)
			method = getMethod(methods, "set", params);
		if (method != null)
			method.invoke(obj, new Object[] {name, value});
		else
		{
			if (isRequired)
				raiseError("can't set property " + name + " on "
					+ obj.getClass());
		}
	}

	/**
	 * Returns the first public method with exactly this name, compared case-sensitively, in a
	 * public declaring class, ignoring parameters. A method inherited from a non-public class
	 * would fail with IllegalAccessException when invoked reflectively.
	 */
	private static Method getMethod(Method[] methods, String name)
	{
		Method method = null;
		for (int i = 0; i < methods.length; i++)
		{
			method = methods[i];
			if (Modifier.isPublic(method.getModifiers())
					&& Modifier.isPublic(method.getDeclaringClass().getModifiers())
					&& method.getName().equals(name))
			{
				return method;
			}
		}
		return null;
	}

	/**
	 * Like the name-only variant, but each declared parameter must accept the given type. For
	 * example, {String, String} matches put(Object, Object) but not put(String, Integer), and a
	 * method with a different parameter count is skipped before any type is checked.
	 */
	private static Method getMethod(Method[] methods, String name, Class[] params)
	{
		Method method = null;
		for (int i = 0; i < methods.length; i++)
		{
			method = methods[i];
			if (Modifier.isPublic(method.getModifiers())
					&& Modifier.isPublic(method.getDeclaringClass().getModifiers())
					&& method.getName().equals(name))
			{
				Class[] actual = method.getParameterTypes();
				// if the number of parameters are not the same, on to next method
				if (actual.length != params.length)
					continue;
				for (int j = 0; j < actual.length; j++) {
					if ( ! actual[j].isAssignableFrom(params[j]) ) {
						// Clearing method makes the check after the inner loop reject this partial
						// match, so the outer loop goes on to the next candidate.
						method = null;	// null out in case we break
						break;
					}
				}
				if (method != null)
					return method;
			}
		}
		return null;
	}

	/**
	 * Resolves the writer in this order: the bean setter from info, then an add<Name> method on
	 * the bean class, then the generic string setters. A null value is treated as the empty
	 * string. The string is converted to the writer's parameter type by Introspect.convert with no
	 * property editor, and a null conversion result skips the call.
	 */
	public static void setBeanProperty(Object obj, String name, String stringValue, BeanInfo info, boolean isRequired)
		throws Exception
	{
		// The two-string raiseError always throws LassoException, so a null name ends the method
		// here.
		if (name == null)
			raiseError("unknown bean property name", name);

		if (stringValue == null)
			stringValue = "";
		Object value = (Object)stringValue;
		Method method = null;
		try {
			method = Introspect.getSetMethod(info, name);
			if (method == null)
				method = getAddMethod(info.getBeanDescriptor().getBeanClass(), name);
			if (method == null)
			{
				setBeanPropertyMethod(obj, name, stringValue, isRequired);
				return;
			}
		} catch ( LassoException e ) {
			throw e;
		} catch ( Exception e ) {
			raiseError(e);
		}

		// The first parameter type is the conversion target. getAddMethod only returns
		// single-parameter methods.
		Class type = (Class)method.getParameterTypes()[0];
		Object o = Introspect.convert(name, stringValue, type, null);
		if (o != null)
			method.invoke(obj, new Object[] {o});
	}

	/**
	 * For a Class target, that class is introspected rather than java.lang.Class. Every failure, a
	 * missing read method included, reaches the caller as a LassoException through
	 * raiseError(Exception).
	 */
	public static Object handleGetProperty(Object o, String prop) throws Exception
	{
		if ( o == null ) {
			// Always throws, so o is non-null from here on.
			raiseError("lasso.error.beans.nullbean");
		}

		Object value = null;
		Method method = null;

		try {
			method = getReadMethod((o instanceof Class) ? (Class)o : o.getClass(), prop);
			// A null argument array is accepted by Method.invoke for a method that takes no
			// arguments.
			value = method.invoke(o,null);

		} catch ( Exception ex )  {
			raiseError( ex );
		}

		return value;
	}

	/*
	 * Sets a property of the bean through its write method.
	 */
	public static void handleSetProperty(Object bean, String prop, Object value) throws Exception
	{

		// The value is not converted here, so it must already fit the setter's parameter type. A
		// mismatch raises IllegalArgumentException from invoke, which is rewrapped as
		// LassoException.
		try {
			Method method = getWriteMethod(bean.getClass(), prop);

			// that will throw an exception if no method is found. so far so good!
			method.invoke(bean, new Object[] { value });

		} catch ( Exception ex )  {
			raiseError( ex );
		}
	}


	/* sets every bean property that has a non-empty input column of the same name */
	public static void introspect (Object bean, LassoCall l) throws Exception
	{
		// Walks every input column and hands each one with non-empty data to introspecthelper,
		// passing the column name as both property and parameter and true for ignore, so columns
		// that match no property are skipped quietly. A repeated column name triggers repeated
		// calls.
		LassoValue val = new LassoValue ();
		IntValue count = new IntValue ();

		l.getInputColumnCount (count);
		for (int i = 0; i < count.intValue (); i++)
		{
			l.getInputColumn (i, val);
			if (val.data() != null && val.data().length() > 0)
				JavaBean.introspecthelper (bean, val.name(), val.data(),
					l, val.name(), true);
		}
	}

	/**
		<p>PUBLIC METHOD INTENDED FOR FIELD PROPERTY INTROSPECTION ONLY.</p>
		<p>Introspect and set the named property of the Java bean in the Lasso call.</p>
		@param bean	the bean whose property is to be set
		@param prop	the name of the property to be set
		@param value	the value to set (string passed into the tag, if on corresondes to a check-box, the value)
		@param lasso	the lasso call instance that contains the variable to set
		@param param	the name of the parameter (variable) in Lasso call (usually the same as propery name)
		@param ignoreMethodNF do not raise an error if the set method for this property is not found
		@throws	Exception if there is a problem
	*/

	public static void introspecthelper (Object bean, String prop,
		String value, LassoCall l, String param, boolean ignoreMethodNF)
		throws Exception
	{
		// The public entry point delegates unchanged to the private implementation.
		privateIntrospector(bean, prop, value, l, param, ignoreMethodNF);
	}

	/*
	 * Sets a property through the write method found in the bean info.
	 */
	private static void privateIntrospector (Object bean, String prop, String value, LassoCall l,
		String param, boolean ignore) throws Exception
	{
		// Matches the property name exactly, case included, against the BeanInfo descriptors.
		// getRequestParamValues, by contrast, matches input column names ignoring case.
		Method method = null;
		Class type = null;
		// property editor registered in the BeanInfo, if any
		Class propertyEditorClass = null;
		try {
			BeanInfo info = Introspector.getBeanInfo(bean.getClass());
			if (info != null) {
				PropertyDescriptor[] pd = info.getPropertyDescriptors();
				for(int i=0 ; i<pd.length ; i++ ) {
					// The first descriptor with this name supplies the type, the write method and
					// the property editor together.
					if ( pd[i].getName().equals(prop)) {
						type = (Class)pd[i].getPropertyType();
						method = pd[i].getWriteMethod();
						propertyEditorClass = pd[i].getPropertyEditorClass();
						break;
					}
				}
			}
			if (method != null) {
				// For an array property the value argument is not used. All input columns named
				// param are gathered instead, so two check boxes named "color" with "red" and
				// "blue" reach setColor(String[]) as {"red", "blue"}.
				if (type.isArray()) {
					// Array values need the input columns, so without a call this raises an error.
					if (l == null)
						raiseError("lasso.error.beans.setproperty.noindexset");
					Class t = type.getComponentType();
					String[] values = getRequestParamValues(l, param);
					if (values == null)
						return;
					// A String[] property receives the gathered strings directly. Other component
					// types are converted element by element by Introspect.createTypedArray.
					if ( t.equals(stringClass = (stringClass == null) ? classForName("java.lang.String") : stringClass)  ) {
						method.invoke(bean,new Object[]{values});
					} else {
						Object tmpval = null;
						Introspect.createTypedArray(prop, bean, method, values, t, propertyEditorClass);
					}

				} else {

					// skip missing values and empty values of named parameters
					if ( value == null || (param != null && value.equals(""))) {
						return;
					}

					// The property editor from the descriptor, if any, is passed on to the
					// conversion. A null result means the setter is not called.
					Object oval = Introspect.convert(prop, value, type, propertyEditorClass);
					if (oval != null)
						method.invoke(bean, new Object[] {oval});
				}
			}
		} catch ( Exception ex ) {
			// Any failure above, including the LassoException raised when there is no call, is
			// wrapped again in a new LassoException.
			raiseError(ex);
		}

		// Reached only when nothing was thrown. With ignore off, a null type means no property of
		// that name exists, while a known type with no setter means the property is read-only.
		if (!ignore && method == null) {
			if (type == null) {
				raiseError("lasso.error.beans.noproperty", prop, bean.getClass().getName());
			} else {
				raiseError("lasso.error.beans.nomethod.setproperty", prop, type.getName(), bean.getClass().getName());
			}
		}
	}

	/**
	 * Returns a non-null write method or throws. An unknown property and a read-only property
	 * produce different error keys, and errors raised inside the try are rewrapped by
	 * raiseError(Exception).
	 */
	public static Method getWriteMethod(Class beanClass, String prop) throws Exception
	{
		Method method = null;
		Class type = null;

		try {
			BeanInfo info = Introspector.getBeanInfo(beanClass);
			if ( info != null )
			{
				PropertyDescriptor[] pd = info.getPropertyDescriptors();
				for(int i=0 ; i<pd.length ; i++ ) {
					if (pd[i].getName().equals(prop) ) {
						method = pd[i].getWriteMethod();
						type = (Class)pd[i].getPropertyType();
						break;
					}
				}
			} else {
				raiseError("lasso.error.beans.nobeaninfo", beanClass.getName());
			}
		} catch ( Exception ex ) {
			raiseError(ex);
		}

		// type stays null only when no descriptor matched the name.
		if (method == null) {
			if (type == null) {
				raiseError("lasso.error.beans.noproperty", prop, beanClass.getName());
			} else {
				raiseError("lasso.error.beans.nomethod.setproperty", prop, type.getName(), beanClass.getName());
			}
		}

		return method;
	}

	/**
	 * Mirrors getWriteMethod for readers. A property with a type but no getter, that is a
	 * write-only property, gets the "nomethod" key.
	 */
	public static Method getReadMethod(Class beanClass, String prop) throws Exception
	{
		Method method = null;
		Class type = null;

		try {
			BeanInfo info = Introspector.getBeanInfo(beanClass);
			if ( info != null )
			{
				PropertyDescriptor[] pd = info.getPropertyDescriptors();
				for(int i=0 ; i<pd.length ; i++ ) {
					if (pd[i].getName().equals(prop) ) {
						method = pd[i].getReadMethod();
						type = (Class)pd[i].getPropertyType();
						break;
					}
				}
			} else {
				raiseError("lasso.error.beans.nobeaninfo", beanClass.getName());
			}
		} catch ( Exception ex ) {
			raiseError(ex);
		}

		if (method == null) {
			if (type == null) {
				raiseError("lasso.error.beans.noproperty", prop, beanClass.getName());
			} else {
				raiseError("lasso.error.beans.nomethod", prop, beanClass.getName());
			}
		}

		return method;
	}

	/**
	 * Collects the data of every input column whose name equals param ignoring case, in column
	 * order. The result is an empty array when no column matches. val is reused across columns,
	 * but its data is added before the next read overwrites it.
	 */
	private static String[] getRequestParamValues(LassoCall lasso, String param)
	{
		LassoValue val = new LassoValue();
		IntValue count = new IntValue();
		Vector vec = new Vector();

		lasso.getInputColumnCount(count);

		for (int i = 0; i < count.intValue(); i++)
		{
			lasso.getInputColumn(i, val);
			String name = val.name();
			if (name.equalsIgnoreCase(param))
				vec.add(val.data());
		}

		return (String[])vec.toArray(new String[vec.size()]);
	}

	/**
	 * Converts a Java value to a Lasso value. The checks run in order and compare exact classes
	 * first, so a Date subclass other than java.sql.Date, such as java.sql.Timestamp, falls past
	 * the date branch. BigDecimal, BigInteger and any class not listed take the reference path at
	 * the end. A Class object becomes its name as a string.
	 */
	private static LassoTypeRef convert(LassoCall l, Object obj)
	{
		LassoTypeRef ref = new LassoTypeRef();

		if (obj == null) {
			l.typeAllocNull(ref);
		} else if (obj instanceof Class) {
			l.typeAllocString(ref, ((Class) obj).getName());
		} else {
			// Each class field is loaded on first use through classForName and then cached in its
			// static field. Dates become whole seconds: a Date of 1500 ms gives (long)(1500 *
			// 0.001) = 1, sent as decimal 1.0, so fractional seconds are dropped.
			Class c = obj.getClass();
			if (c == (booleanClass = (booleanClass == null) ? classForName("java.lang.Boolean") : booleanClass)
					|| c.equals(Boolean.TYPE)) //perhaps this isn't necessary but ....
				l.typeAllocBoolean(ref, ((Boolean) obj).booleanValue());
			else if (c == (floatClass = (floatClass == null) ? classForName("java.lang.Float") : floatClass)
					|| c == (doubleClass = (doubleClass == null) ? classForName("java.lang.Double") : doubleClass)
					|| c.equals(Float.TYPE) || c.equals(Double.TYPE))
				l.typeAllocDecimal(ref, ((Number) obj).doubleValue());
			else if (c == (byteClass = (byteClass == null) ? classForName("java.lang.Byte") : byteClass)
					|| c == (shortClass = (shortClass == null) ? classForName("java.lang.Short") : shortClass)
					|| c == (integerClass = (integerClass == null) ? classForName("java.lang.Integer") : integerClass)
					|| c == (longClass = (longClass == null) ? classForName("java.lang.Long") : longClass)
					|| c.equals(Byte.TYPE) || c.equals(Short.TYPE) || c.equals(Integer.TYPE) || c.equals(Long.TYPE))
				l.typeAllocInteger(ref, ((Number) obj).longValue());
			else if (c == (characterClass = (characterClass == null) ? classForName("java.lang.Character") : characterClass)
					|| c == (stringClass = (stringClass == null) ? classForName("java.lang.String") : stringClass)
					|| c == (stringBufferClass = (stringBufferClass == null) ? classForName("java.lang.StringBuffer") : stringBufferClass)
		            || c.equals(Character.TYPE) )
				l.typeAllocString(ref, obj.toString());
			else if (c == (dateClass = (dateClass == null) ? classForName("java.util.Date") : dateClass)
					|| c == (sqlDateClass = (sqlDateClass == null) ? classForName("java.sql.Date") : sqlDateClass))
				l.typeAllocDecimal(ref, (long) (((Date) obj).getTime() * 0.001));
			else if (obj instanceof Dictionary) {
				// A Dictionary such as Hashtable becomes a Lasso map, with keys and values
				// converted recursively. The loop stops at size or when the enumeration runs out,
				// whichever comes first.
				Dictionary dict = (Dictionary)obj;
				int n = dict.size();
				LassoTypeRef[] keys = new LassoTypeRef[n];
				LassoTypeRef[] vals = new LassoTypeRef[n];
				Enumeration e = dict.keys();
				for (int i = 0; i < n && e.hasMoreElements(); i++)
				{
					Object key = e.nextElement();
					keys[i] = convert(l, key); vals[i] = convert(l, dict.get(key));
				}
				l.typeAllocMap(ref, keys, vals);
			} else if ( obj  instanceof Collection ) {
				// A Collection becomes a Lasso array in iteration order. A HashMap is neither a
				// Dictionary nor a Collection, so it goes back to Lasso by reference.
				Collection coll = (Collection)obj;
				int n = coll.size();
				// array representation of collection
				LassoTypeRef[] vals = new LassoTypeRef [n];
				Iterator it = coll.iterator();
				for (int i = 0; i < n && it.hasNext(); i++)
					vals[i] = convert(l, it.next());
				l.typeAllocArray(ref,vals);
			} else if (obj instanceof byte[]) {
				// Byte arrays become Lasso strings built from the raw bytes. Other primitive
				// arrays are not Object[] and go back by reference.
				l.typeAllocString(ref, (byte[])obj);
			} else if (obj instanceof Object[]) {
				// Object arrays become Lasso arrays, with each element converted recursively,
				// nulls included.
				Object[] vals = (Object[])obj;
				int n = vals.length;
				LassoTypeRef[] refs = new LassoTypeRef[n];
				for (int i = 0; i < n; i++)
					refs[i] = convert(l, vals[i]);
				l.typeAllocArray(ref, refs);
			} else {
				// unknown objects are passed back to lasso as java types by reference
				Integer hash = new Integer(tempKey.incrementAndGet());

				// The object stays in the shared tempStore until a java type is created with -ref
				// set to this key. jb_useClass then looks the key up and removes it, so each
				// stored object is picked up once.
				tempStore.put(hash, obj);

				// Builds the single parameter -ref=key as a pair and allocates a java type with
				// it, which runs the java tag's jb_useClass on a new module instance.
				LassoTypeRef[] pair = new LassoTypeRef[2];
				LassoTypeRef params = new LassoTypeRef();

				pair[0] = new LassoTypeRef();
				pair[1] = new LassoTypeRef();

				l.typeAllocString(pair[0], "-ref");
				l.typeAllocInteger(pair[1], hash.intValue());
				l.typeAllocPair(params, pair[0], pair[1]);

				// On failure only a console line is printed, and ref is returned as it stands.
				if (l.typeAlloc(JAVA_CLASS, new LassoTypeRef[] {params}, ref) != 0)
					System.out.println("Could not allocate new java type");
			}

		}
		return ref;
	}

	/**
		<p>PUBLIC METHOD INTENDED FOR FIELD PROPERTY INTROSPECTION ONLY.</p>
		<p>Convert a Lasso value to the Java type specified.</p>
		@param v	the value to convert
		@param t	the target Java type
		@return		the converted value
	 * @throws Exception
	*/
	public static Object convert(String propertyName, LassoCall l, LassoTypeRef v, Class t, Class propertyEditorClass) throws Exception
	{

		// Converts a Lasso value to the given Java type. A missing or Lasso-null value gives false
		// for boolean types and null for every other type. A property editor class takes
		// precedence over dispatch by type. Text values are read from val.name(). Parse failures,
		// such as BigInteger from "abc", are rethrown as LassoException.
		try {
			if (v == null || v.isNull()) {
				if (t.equals(booleanClass = (booleanClass == null) ? classForName("java.lang.Boolean") : booleanClass)
						|| t.equals(Boolean.TYPE))
					return new Boolean(false);
				else
					return null;
			} else if (propertyEditorClass != null) {
				LassoValue val = new LassoValue();
				l.typeGetString(v, val);
				return Introspect.getValueFromBeanInfoPropertyEditor(t,
	                    propertyName, val.name() , propertyEditorClass);
			} else if (t.equals(booleanClass = (booleanClass == null) ? classForName("java.lang.Boolean") : booleanClass)
					|| t.equals(Boolean.TYPE)) {
				LassoValue val = new LassoValue();
				l.typeGetString(v, val);
				// Case is ignored, so "On", "TRUE" and "yes" give true, while anything else,
				// including "1", gives false.
				if (val.name().equalsIgnoreCase("on") || // html on for boolean check boxes
					val.name().equalsIgnoreCase("true") ||
					val.name().equalsIgnoreCase("yes") )
					return new Boolean(true);
				else
					return new Boolean(false);
			} else if (t.equals(byteClass = (byteClass == null) ? classForName("java.lang.Byte") : byteClass)
					|| t.equals(Byte.TYPE)) {
				IntValue ival = new IntValue();
				l.typeGetInteger(v, ival);
				return new Byte(ival.byteValue());
			} else if (t.equals(characterClass = (characterClass == null) ? classForName("java.lang.Character") : characterClass)
					|| t.equals(Character.TYPE)) {
				LassoValue val = new LassoValue();
				l.typeGetString(v, val);
				// Keeps only the first character, so "abc" gives 'a', and the empty string gives
				// null.
				return (val.name().length() > 0) ? new Character(val.name().charAt(0)) : null ;
			} else if (t.equals(shortClass = (shortClass == null) ? classForName("java.lang.Short") : shortClass)
					|| t.equals(Short.TYPE)) {
				IntValue ival = new IntValue();
				l.typeGetInteger(v, ival);
				return new Short(ival.shortValue());
			} else if (t.equals(integerClass = (integerClass == null) ? classForName("java.lang.Integer") : integerClass)
					|| t.equals(Integer.TYPE)) {
				IntValue ival = new IntValue();
				l.typeGetInteger(v, ival);
				return new Integer(ival.intValue());
			} else if (t.equals(longClass = (longClass == null) ? classForName("java.lang.Long") : longClass)
					|| t.equals(Long.TYPE)) {
				IntValue ival = new IntValue();
				l.typeGetInteger(v, ival);
				return new Long(ival.longValue());
			} else if (t.equals(bigIntegerClass = (bigIntegerClass == null) ? classForName("java.math.BigInteger") : bigIntegerClass)) {
				LassoValue val = new LassoValue();
				l.typeGetString(v, val);
				return new BigInteger(val.name());
			} else if (t.equals(floatClass = (floatClass == null) ? classForName("java.lang.Float") : floatClass)
					|| t.equals(Float.TYPE)) {
				FloatValue f = new FloatValue();
				l.typeGetDecimal(v, f);
				return new Float(f.floatValue());
			} else if (t.equals(doubleClass = (doubleClass == null) ? classForName("java.lang.Double") : doubleClass)
					|| t.equals(Double.TYPE)) {
				FloatValue f = new FloatValue();
				l.typeGetDecimal(v, f);
				return new Double(f.doubleValue());
			} else if (t.equals(bigDecimalClass = (bigDecimalClass == null) ? classForName("java.math.BigDecimal") : bigDecimalClass)) {
				LassoValue val = new LassoValue();
				l.typeGetString(v, val);
				return new BigDecimal(val.name());
			} else if (t.equals(stringClass = (stringClass == null) ? classForName("java.lang.String") : stringClass)) {
				LassoValue val = new LassoValue();
				l.typeGetString(v, val);
				return val.name();
			} else if (t.equals(fileClass = (fileClass == null) ? classForName("java.io.File") : fileClass)) {
				LassoValue val = new LassoValue();
				l.typeGetString(v, val);
				return new File(val.name());
			} else if ( t.getName().equals("java.lang.Object")) {
				LassoValue val = new LassoValue();
				l.typeGetString(v, val);
				// A parameter of type Object receives a one-element Object[] that holds the text.
				return new Object[] { val.name() };
			} else {
				LassoValue val = new LassoValue();
				l.typeGetString(v, val);
				// Any other type is built from the text by
				// Introspect.getValueFromPropertyEditorManager.
				return Introspect.getValueFromPropertyEditorManager(t, propertyName, val.name());
			}
		} catch (Exception ex) {
			raiseError(ex);
		}

		return null;
	}

	/*
	 * Converts a Lasso value to a Java object; unsupported types give null.
	 */
	private static Object convert(LassoCall l, LassoTypeRef ref)
	{
		// Converts a Lasso value to a Java object by dispatching on the Lasso type name, ignoring
		// case. Pairs and unrecognized type names yield null. This overload drives jb_callMethod's
		// argument conversion through convertTagParams.
		LassoValue val = new LassoValue();
		IntValue ival = new IntValue();

		l.typeGetName(ref, val);
		String tname = val.name();

		if (tname.equalsIgnoreCase("integer")) {
			// An Integer is returned when intValue agrees with longValue, and a Long otherwise,
			// for example for a value beyond the int range.
			l.typeGetInteger(ref, ival);
			// Return Integers rather than Long when the value fits
			Object obj = (ival.longValue() != ival.intValue()) ? (Object)new Long(ival.longValue()) : (Object)new Integer(ival.intValue());
			return obj;
		} else if (tname.equalsIgnoreCase("decimal")) {
			FloatValue dval = new FloatValue();
			// A Float is returned only when the double survives the float round trip exactly: 0.5
			// becomes a Float, while 0.1 stays a Double because 0.1 has no exact float form.
			l.typeGetDecimal(ref, dval);
			// Return Floats rather than Double when the value fits
			Object obj = (dval.doubleValue()!= dval.floatValue()) ? (Object)new Double(dval.doubleValue()) : (Object)new Float(dval.floatValue()) ;
			return obj;
		} else if (tname.equalsIgnoreCase("string")) {
			l.typeGetString(ref, val);
			return val.name();
		} else if (tname.equalsIgnoreCase("bytes")) {
			// The bytes are read through typeGetBytes and returned as byte[].
			l.typeGetString(ref, val);
			byte[] b = l.typeGetBytes(ref);
			return b;
		} else if (tname.equalsIgnoreCase("date")) {
			long secs = 0;
			LassoTypeRef member = new LassoTypeRef();
			// The date's own onconvert member is run with the parameter "integer" to obtain epoch
			// seconds.
			if (l.typeGetMember(ref, "onconvert", member) == 0)
			{
				LassoTypeRef result = new LassoTypeRef();
				LassoTypeRef param = new LassoTypeRef();
				l.typeAllocString (param, "integer");
				if (l.typeRunTag(member, "onconvert", param, result, ref) == 0)
				{
					l.typeGetInteger (result, ival);
					secs = ival.longValue ();
				}
			}
			// secs stays 0 when the member or the tag run fails, which gives the epoch. Seconds
			// are multiplied by 1000 for Date's milliseconds.
			return new Date(secs * 1000);
		} else if (tname.equalsIgnoreCase("array")) {
			l.arrayGetSize(ref, ival);
			int max = ival.intValue();
			Object[] ary = new Object[max];
			LassoTypeRef el = new LassoTypeRef ();
			for (int i = 0; i < max; i++)
			{
				// Indexes run from 0 here. An element that cannot be read leaves a null slot, so
				// the array length always equals the reported size.
				if (l.arrayGetElement(ref, i, el) == 0)
				{
					ary[i] = convert(l, el);
				}
			}
			return ary;
		} else if (tname.equalsIgnoreCase("boolean")) {
			l.typeGetBoolean(ref, ival);
			return Boolean.valueOf(ival.booleanValue());
		} else if (tname.equalsIgnoreCase("pair")) {
			// pairs are not converted
		} else if (tname.equalsIgnoreCase("map")) {
			l.mapGetSize(ref, ival);
			int max = ival.intValue();
			// Each element is a pair whose two halves are converted recursively. If two keys
			// convert to equal Java keys, the later value replaces the earlier one.
			HashMap map = new HashMap(max);
			LassoTypeRef el = new LassoTypeRef ();
			LassoTypeRef t = new LassoTypeRef ();
			for (int i = 0; i < max; i++)
			{
				if (l.mapGetElement(ref, i, el) == 0)
				{
					l.pairGetFirst(el, t);
					Object key = convert(l, t);
					l.pairGetSecond(el, t);
					Object value = convert(l, t);
					map.put(key, value);
				}
			}
			return map;
		}

		return null;
	}

	/* Converts the tag parameters from startFrom on; earlier slots stay null. */
	private static Object[] convertTagParams(LassoCall lasso, int startFrom)
	{
		IntValue ival = new IntValue();
		LassoTypeRef ref = new LassoTypeRef();

		lasso.getTagParamCount( ival );
		int count = ival.intValue();

		// The array is sized to the full parameter count. jb_callMethod passes 0, so its length
		// equals the parameter count that the method candidates were filtered on.
		Object[]	out = new Object[count];

		for (int i = startFrom; i < count; i++)
		{
			lasso.getTagParam2 (i, ref);
			out[i] = convert(lasso, ref);
		}
		return out;
	}

	/**
		<p>Allocate a new Lasso type reference and associate it with the given Java object (not necessarily <tt>this</tt>).</p>
		@param lasso
		@param obj
		@return a <tt>LassoTypeRef</tt> that wraps the <tt>java</tt> type and the Java object; <tt>null</tt> if a member tag could not be added
	*/
	private LassoTypeRef allocJavaLassoType(LassoCall lasso, Object obj)
	{
		// Registers each member tag on the new java type, mapping Lasso names to methods of this
		// class. Any failed step returns null and abandons the partly built type. If
		// typeAllocCustom itself fails, the unfilled reference is returned instead of null.
		// Callers pass this, so member tags run on this module instance and act on its bean.
		LassoTypeRef me = new LassoTypeRef();

		if (lasso.typeAllocCustom(me, JAVA_CLASS) == 0)
		{
			LassoTypeRef typer = new LassoTypeRef();
			// The class name in slash form, such as com/calnelia/tags/JavaBean, is what
			// typeAllocTag receives.
			String classname = this.getClass().getName().replace('.', '/');

			// _unknowntag receives every member tag that has no registration of its own, so
			// myObj->foo(1) lands in jb_callMethod with the tag name foo.
			if (lasso.typeAllocTag(typer, classname, "jb_callMethod") != 0)
				return null;
			else if (lasso.typeAddMember(me, "_unknowntag", typer) != 0)
				return null;

			if (lasso.typeAllocTag(typer, classname, "jb_getProperty") != 0)
				return null;
			else if (lasso.typeAddMember(me, "getproperty", typer) != 0)
				return null;
			if (lasso.typeAllocTag(typer, classname, "jb_setProperty") != 0)
				return null;
			else if (lasso.typeAddMember(me, "setproperty", typer) != 0)
				return null;
			if (lasso.typeAllocTag(typer, classname, "jb_listProperties") != 0)
				return null;
			else if (lasso.typeAddMember(me, "beanproperties", typer) != 0)
				return null;
			if (lasso.typeAllocTag(typer, classname, "jb_listMethods") != 0)
				return null;
			else if (lasso.typeAddMember(me, "beanmethods", typer) != 0)
				return null;
			
			// callbacks
			if (lasso.typeAllocTag(typer, classname, "jb_onConvert") != 0)
				return null;
			else if (lasso.typeAddMember(me, "onconvert", typer) != 0)
				return null;			
			if (lasso.typeAllocTag(typer, classname, "jb_onSerialize") != 0)
				return null;
			else if (lasso.typeAddMember(me, "onserialize", typer) != 0)
				return null;			
			if (lasso.typeAllocTag(typer, classname, "jb_onCreate") != 0)
				return null;
			else if (lasso.typeAddMember(me, "oncreate", typer) != 0)
				return null;			
			if (lasso.typeAllocTag(typer, classname, "jb_onDestroy") != 0)
				return null;
			else if (lasso.typeAddMember(me, "ondestroy", typer) != 0)
				return null;			
			if (lasso.typeAllocTag(typer, classname, "jb_onUnserialize") != 0)
				return null;
			else if (lasso.typeAddMember(me, "onunserialize", typer) != 0)
				return null;
			
			// Attaching the Java object is what ties the Lasso value to this module's state. A
			// null obj leaves the type without one.
			if (obj != null)
				lasso.typeSetCustomJavaObject (me, obj);
		}

		return me;
	}

	/**
		<p>Allocate a new <tt>java_bean</tt> Lasso type reference and associate it with the given Java object.</p>
	 */
	private LassoTypeRef allocBeanLassoType(LassoCall lasso, Object obj)
	{
		// Registers the same member tags as allocJavaLassoType but under the java_bean type name,
		// and it has the same failure behaviour.
		LassoTypeRef me = new LassoTypeRef();

		if (lasso.typeAllocCustom(me, JAVA_BEAN) == 0)
		{
			LassoTypeRef typer = new LassoTypeRef();
			String classname = this.getClass().getName().replace('.', '/');

			if (lasso.typeAllocTag(typer, classname, "jb_callMethod") != 0)
				return null;
			else if (lasso.typeAddMember(me, "_unknowntag", typer) != 0)	// fallback for unknown methods
				return null;

			if (lasso.typeAllocTag(typer, classname, "jb_getProperty") != 0)
				return null;
			else if (lasso.typeAddMember(me, "getproperty", typer) != 0)
				return null;

			if (lasso.typeAllocTag(typer, classname, "jb_setProperty") != 0)
			{
				return null;
			}
			else if (lasso.typeAddMember(me, "setproperty", typer) != 0)
			{
				return null;
			}

			if (lasso.typeAllocTag(typer, classname, "jb_listProperties") != 0)
				return null;
			else if (lasso.typeAddMember(me, "beanproperties", typer) != 0)
				return null;

			if (lasso.typeAllocTag(typer, classname, "jb_listMethods") != 0)
				return null;
			else if (lasso.typeAddMember(me, "beanmethods", typer) != 0)
				return null;

			if (lasso.typeAllocTag(typer, classname, "jb_onConvert") != 0)
				return null;
			else if (lasso.typeAddMember(me, "onconvert", typer) != 0)
				return null;

			if (lasso.typeAllocTag(typer, classname, "jb_onSerialize") != 0)
				return null;
			else if (lasso.typeAddMember(me, "onserialize", typer) != 0)
				return null;

			if (lasso.typeAllocTag(typer, classname, "jb_onCreate") != 0)
				return null;
			else if (lasso.typeAddMember(me, "oncreate", typer) != 0)
				return null;

			if (lasso.typeAllocTag(typer, classname, "jb_onDestroy") != 0)
				return null;
			else if (lasso.typeAddMember(me, "ondestroy", typer) != 0)
				return null;

			if (lasso.typeAllocTag(typer, classname, "jb_onUnserialize") != 0)
				return null;
			else if (lasso.typeAddMember(me, "onunserialize", typer) != 0)
				return null;

			if (obj != null)
				lasso.typeSetCustomJavaObject (me, obj);

		}
		return me;
	}

	/* [var: 'MyClass'] = (java: 'foo.bar.MyClass' [, -type=...])
		or (java: -ref=hash) for an object passed back by reference
	*/

	/**
		<p><em>'Use' the class named by the first parameter of the tag.</em></p>
	*/
	public int jb_useClass(LassoCall lasso, int action)
	{
		// Handles (java: 'name' [, -type=...]) and (java: -ref=key). With no parameters only a
		// message is set, and the result then depends on getTagParam(0) failing. Instance
		// raiseError calls here record the exception without throwing, so the error code is still
		// returned.
		int err = 0;
		Class cl = null;
		String classname =  null;
		LassoValue val = new LassoValue();
		IntValue count = new IntValue();
		LassoTypeRef out = null;

		lasso.getTagParamCount(count);

		if (count.intValue() == 0)
			lasso.setResultMessage (
				"[java] tag requires at least one parameter of type string (class name).");

		if (lasso.getTagParam(0, val) == 0)
		{
			/* there must be a class name */
			if (val.name().trim().length() == 0)
			{
				lasso.setResultMessage ("Java class name cannot be empty string.");
				return ERR_BAD_PARAM;
			}
			// For -ref=7, the parameter name is "-ref" and its data is "7".
			if (val.name().equalsIgnoreCase("-ref"))
			{
				// we have a reference param ...

				String str = val.data();
				if (str == null || str.length() == 0)
				{
					lasso.setResultMessage ("Invalid -ref parameter.");
					return ERR_BAD_PARAM;
				}
				Integer hash = new Integer(val.data());
				if (hash.intValue() == 0)
				{
					lasso.setResultMessage ("Invalid object passed in the -ref parameter.");
					return ERR_BAD_PARAM;
				}
				// The key is removed after lookup, so reusing the same key later reports an
				// invalid object.
				if ((bean = tempStore.get(hash)) == null)
				{
					lasso.setResultMessage ("Invalid object passed in the -ref parameter.");
					return ERR_BAD_PARAM;
				}
				// remove object from the hash table
				tempStore.remove(hash);
				// return 'this' java type
				if ((out = allocJavaLassoType(lasso, this)) == null)
				{
					lasso.setResultMessage ("Could not allocate new java type.");
					return ERR_BAD_PARAM;
				}
				return lasso.returnTagValue(out);
			}


			// if a type is supplied the bean is viewed as an instance of that type

			try {
				classname = val.name().trim();

				ClassLoader loader = getClass().getClassLoader();

				// Tells java.beans there is no GUI, so beans are instantiated without GUI
				// features.
				Beans.setGuiAvailable (false);

				// Determine what we are : a class or a bean instance
				// a class without public constructors is used as is
				cl = Class.forName(classname);
				// getConstructors lists public constructors only. A class such as java.lang.Math
				// has none, so bean becomes the Class itself and later member calls target the
				// class.
				if (cl != null && cl.getConstructors().length == 0)
					bean = cl; // hack ...
				else
					bean = Beans.instantiate(loader, classname);

				if (bean != null) {
					// alloc the java type etc.
					out = allocJavaLassoType(lasso, this);
					// -type asks Beans.getInstanceOf for a view of the bean as that type. A
					// failure is only printed, and the original bean is kept.
					if (lasso.findTagParam("-type", val) == 0 && val.data().length() > 0)
					{
						try {
							cl = Class.forName(val.data());
							Object b = Beans.getInstanceOf(bean,cl);
							if (b != null)
								bean = b;
						} catch ( Exception ex ) {
							System.out.println("Setting -type failed: " + ex.getMessage());
						}
					}
				}

				// out is null when member registration failed or bean was null.
				if (out == null)
					throw new LassoException(-1,"Could not allocate new custom type");

				err = lasso.returnTagValue(out);
			} catch ( Exception e ) {
				lasso.setResultMessage(e.toString());
				err = -1;
				// Records e, unwrapping an InvocationTargetException first, but does not throw, so
				// err = -1 is returned.
				raiseError(err, e);
			}
		}
		return err;
	}

	/**
		<p>java_bean['foo.bar.MyClass']</p>
	*/
	public int jb_useBean(LassoCall lasso, int action)
	{
		// Same flow as jb_useClass without the -ref form, allocating a java_bean type instead. A
		// class that cannot be found returns InvalidParameter, and any other Throwable, Errors
		// included, returns -1.
		int err = 0;
		Class cl = null;
		String classname =  null;
		LassoValue val = new LassoValue();
		IntValue count = new IntValue();
		LassoTypeRef out = null;

		lasso.getTagParamCount(count);

		if (count.intValue() == 0)
			lasso.setResultMessage (
				"[java_bean] tag requires at least one parameter of type string (class name).");

		if (lasso.getTagParam(0, val) == 0)
		{
			/* there must be a class name */
			if (val.name().trim().length() == 0)
			{
				lasso.setResultMessage ("Java class name cannot be an empty string.");
				return ERR_BAD_PARAM;
			}

			try
			{
				classname = val.name().trim();

				ClassLoader loader = getClass().getClassLoader();

				Beans.setGuiAvailable (false);

				// Determine what we are : a class or a bean instance
				// a class without public constructors is used as is
				cl = Class.forName(classname);
				if (cl != null && cl.getConstructors().length == 0)
					bean = cl; // hack ...
				else
					bean = Beans.instantiate(loader, classname);
				
				if (bean != null) {
					// alloc the java type etc.
					out = allocBeanLassoType(lasso, this);
					if (lasso.findTagParam("-type", val) == 0 && val.data().length() > 0)
					{
						try {
							cl = Class.forName(val.data());
							Object b = Beans.getInstanceOf(bean,cl);
							if (b != null)
								bean = b;
						} catch ( Exception ex ) {
							System.out.println("Setting -type failed: " + ex.getMessage());
						}
					}
				}
				
				
				if (out == null)
					throw new LassoException(-1,"Could not allocate new custom type");

				err = lasso.returnTagValue (out);
			}
			catch (ClassNotFoundException cnf)
			{
				lasso.setResultMessage ("Class not found: " + classname);
				err = LassoErrors.InvalidParameter;
				raiseError(err, cnf);
			}
			catch (Throwable t)
			{
				// Uses the throwable's message, or its class name when the message is missing or
				// empty.
				lasso.setResultMessage (
					t.getMessage() != null && t.getMessage().length()>0 ? t.getMessage() : "Java Exception: " + t.getClass().getName() );
				err = -1;
				raiseError(err, t);
			}
		}

		return err;
	}

	/**
	 * Reads the property named by the first parameter and returns it converted to a Lasso value. A
	 * null bean, an unknown property or a failing getter all return -1, with the LassoException
	 * message as the result message.
	 */
	public int jb_getProperty(LassoCall lasso, int action)
	{
		int err = 0;
		IntValue count = new IntValue();

		lasso.getTagParamCount(count);

		if (count.intValue() == 0)
		{
			lasso.setResultMessage ("[java_bean->get] member tag requires one parameter of type string (property name).");
			return ERR_BAD_PARAM;
		}
		LassoValue val = new LassoValue ();

		lasso.getTagParam(0, val);
		String prop = val.name();

		if (prop.length() == 0)
		{
			lasso.setResultMessage ("java property name cannot be empty.");
			return ERR_BAD_PARAM;
		}

		Object result;
		try {
			result = JavaBean.handleGetProperty(bean, prop);
			LassoTypeRef out = JavaBean.convert(lasso, result);
			err = lasso.returnTagValue(out);
		} catch (Exception e) {
			lasso.setResultMessage(e.getMessage());
			err = -1;
		}
		return err;
	}

	public int jb_setProperty(LassoCall lasso, int action)
	{
		int err = 0;
		// Accepted forms: "*" sets every matching input column; a name alone takes the input
		// column of the same name; -param=col takes the named column; a name plus one other
		// parameter uses that parameter as a literal. -param is checked before the two-parameter
		// form, so (name, -param='x') reads column x.
		if (bean == null) {
			lasso.setResultMessage ("Bean instance is null");
			return ERR_BAD_PARAM;
		}
		IntValue count = new IntValue();
		lasso.getTagParamCount(count);

		if (count.intValue() == 0)
		{
			lasso.setResultMessage ("[java_bean->setproperty] member tag requires at least one parameter of type string (property name).");
			return ERR_BAD_PARAM;
		}

		LassoValue val = new LassoValue ();
		lasso.getTagParam(0, val);
		String prop = val.name();

		if (prop.length() == 0)
		{
			lasso.setResultMessage ("java property name cannot be empty.");
			return ERR_BAD_PARAM;
		}

		try {
			// '*' sets every property that has a matching input column
			if (prop.length() == 1 && prop.equals("*"))
				introspect (bean, lasso);
			else
			{
				// With a single parameter and no column of that name, nothing is set and 0 is
				// returned.
				if ( count.intValue() == 1 ) {
					// value taken from the input column of the same name
					if ( lasso.findInputColumn(prop, val) == 0) {
						introspecthelper (bean, prop, val.data(), lasso, prop, ignoreMethodNF);
						return 0;
					}
				} else if (lasso.findTagParam("-param", val) == 0) {
					String param = val.data();
					// When the named column is missing, a null value reaches privateIntrospector,
					// which skips scalar properties.
					introspecthelper (bean, prop, (lasso.findInputColumn(param, val) == 0) ? val.data() : null, lasso, param, ignoreMethodNF);
				} else if ( count.intValue() == 2 ) {

					// let's allow property => 'bar'
					lasso.getTagParam(1, val);

					// -value carries the value in its data
					String value;
					// setproperty('name', -value='Ann') arrives as name "-value" with data "Ann",
					// while setproperty('name', 'Ann') arrives with name "Ann".
					if (val.name().equalsIgnoreCase("-value")) {
						value = val.data();
					} else {
						value = val.name();
					}

					// use the bean info to set the property
					BeanInfo info = Introspector.getBeanInfo (bean.getClass ());
					// Unlike the other forms, this goes through setBeanProperty, so add-methods
					// and the generic string setters also apply.
					setBeanProperty(bean, prop, value, info, !ignoreMethodNF);

				}
			}
		} catch ( Exception ex ) {
			lasso.setResultMessage(ex.getMessage());
			err = -1;
		}

		return err;
	}


	/*
	 * Called when the type is created; nothing to do.
	 */
	public int jb_onCreate(LassoCall lasso, int action)
	{
		IntValue count = new IntValue();
		lasso.getTagParamCount(count);

		return 0;
	}

	/*
	 * Called when the type is destroyed; drops the bean.
	 */
	public int jb_onDestroy(LassoCall lasso, int action)
	{
		// Later member tags on this instance see a null bean. jb_onConvert then prints its
		// placeholder, and jb_setProperty rejects the call.
		bean = null;
		return 0;
	}


	/*
	 * Outputs the bean's string form.
	 * [myObject->onConvert]
	 */
	public int jb_onConvert(LassoCall lasso, int action)
	{
		// Prints the bean's toString, or a placeholder when the bean is null.
		return lasso.outputTagData( (bean != null) ? bean.toString() : "java_bean: (null)" );
	}

	/*
	 * Outputs the bean encoded as XML.
	 * [varName->onSerialize]
	 */
	public int jb_onSerialize(LassoCall lasso, int action)
	{
		String xml = null;
		try {
			// passivateXml returns null for a null bean, and in that case nothing is output and 0
			// is returned.
			xml = passivateXml();
		} catch ( Exception e ) {
			lasso.setResultMessage(e.getMessage());
			return LassoErrors.InvalidParameter;
		}
		if ( xml != null )
			return lasso.outputTagData(xml);
		else
			return 0;
	}

	/*
	 * Restores the bean from the XML passed as first parameter.
	 */
	public int jb_onUnserialize(LassoCall lasso, int action)
	{
		IntValue count = new IntValue();
		LassoValue xml = new LassoValue();
		lasso.getTagParamCount(count);

		// The || short-circuits, so getTagParam runs only when at least one parameter exists.
		if (count.intValue() == 0 || lasso.getTagParam(0, xml) != 0
			|| xml.name() == null || xml.name().length() == 0)
		{
			lasso.setResultMessage ("[java_bean->onUnserialize] member tag requires one parameter of type xml string");
			return ERR_BAD_PARAM;
		}
		try {
			// Replaces bean with the first object decoded from the XML.
			activateXml(xml.name());
			return 0;
		} catch (Exception e) {
			lasso.setResultMessage(e.getMessage());
			return LassoErrors.InvalidParameter;
		}
	}

	/**
		<p>[javaobject->listProperties]</p>
	*/
	public int jb_listProperties(LassoCall lasso, int action)
	{
		// Returns the bean's property names as a Lasso array of strings, skipping "class" in any
		// case. The first string allocation that fails stops the loop, and its error code is
		// returned.
		if (bean == null && clazz == null) {
			lasso.setResultMessage("Null Java object (bean)");
			return LassoErrors.InvalidMemoryObject;
		}

		BeanInfo info = null;
		// A Class bean is introspected as itself.
		Class cl = (bean instanceof Class) ? (Class)bean : bean.getClass();

		try {
			info = Introspector.getBeanInfo(cl);
		} catch (IntrospectionException ex) {
			lasso.setResultMessage("Could not retrieve bean info: " + ex.getMessage());
			return -1;
		}

		PropertyDescriptor[] pd = info.getPropertyDescriptors ();
		Vector vec = new Vector(pd.length);
		int err = 0;

		for (int i=0 ; i < pd.length; i++)
		{
			// skip the 'class' property
			String name = pd[i].getName();
			if (name.equalsIgnoreCase("class"))
				continue;
			LassoTypeRef el = new LassoTypeRef();
			if ((err = lasso.typeAllocString(el, pd[i].getName())) != 0)
				break;
			vec.add(el);
		}
		if (err == 0) {
			// direct convert the list to an array
			LassoTypeRef out = new LassoTypeRef();
			err = lasso.typeAllocArray(out, (LassoTypeRef[])vec.toArray(new LassoTypeRef[vec.size()]));
			if (err == 0) {
				err = lasso.returnTagValue(out);
			}
		}
		return err;
	}

	/**
		<p>[javaobject->listMethods] - List all the methods (getters, setters, other methods)
		in the java object or class.</p>
	*/
	public int jb_listMethods(LassoCall lasso, int action)
	{
		if (bean == null && clazz == null) {
			lasso.setResultMessage("Null Java object (bean)");
			return LassoErrors.InvalidMemoryObject;
		}

		BeanInfo info = null;
		Class cl = (bean instanceof Class) ? (Class)bean : bean.getClass();

		try {
			info = Introspector.getBeanInfo(cl);
		} catch (IntrospectionException ex) {
			lasso.setResultMessage("Could not retrieve bean info: " + ex.getMessage());
			return -1;
		}

		// Every method descriptor is listed, so overloaded methods appear once per overload under
		// the same name.
		MethodDescriptor[] pd = info.getMethodDescriptors ();
		Vector vec = new Vector(pd.length);
		int err = 0;

		for (int i=0 ; i < pd.length; i++)
		{
			String name = pd[i].getName();
			LassoTypeRef el = new LassoTypeRef();
			if ((err = lasso.typeAllocString(el, pd[i].getName())) != 0)
				break;
			vec.add(el);
		}

		LassoTypeRef out = new LassoTypeRef();
		if (err == 0) {
			// direct convert the list to an array
			err = lasso.typeAllocArray(out, (LassoTypeRef[])vec.toArray(new LassoTypeRef[vec.size()]));
			if (err == 0) {
				err = lasso.returnTagValue(out);
			}
		}
		return err;
	}

	/**
		<p>Calls the public Java method named by the tag, with the tag's parameters.</p>
	*/
	public int jb_callMethod( LassoCall lasso, int action )
	{
		// The tag name, delivered through _unknowntag, is the method name. Candidates are public
		// methods matching it ignoring case whose parameter count equals the tag's parameter
		// count. Arguments are converted from Lasso, an overload is chosen, the method is invoked,
		// and the result is converted back. The error codes are -1 when the method threw, -2 for
		// illegal access and -3 for anything else.
		int err = 0;
		LassoValue val =  new LassoValue();
		IntValue count = new IntValue();

		lasso.getTagParamCount( count );
		lasso.getTagName(val);
		String name = val.name();

		Vector methods = new Vector();
		BeanInfo info = null;
		Method method = null;
		Class cl = (bean instanceof Class) ? (Class)bean : bean.getClass();

		try {
			info = Introspector.getBeanInfo( cl );
		} catch ( IntrospectionException ie ) {
			// info stays null, so there are no candidates and the call ends in the "No method"
			// error unless the "get" fallback below applies.
			System.out.println("Could not retrieve bean info");
		}
		
		if (info != null) {
			MethodDescriptor[] md = info.getMethodDescriptors();

			/*
			 * loop through all methods to find matches and put them in
			 * a vector
			 */
			for (int i=0; i < md.length; i++ ) {
				method = md[i].getMethod();
				if (	Modifier.isPublic(method.getModifiers()) &&
						name.equalsIgnoreCase(method.getName()) &&
						method.getParameterTypes().length == count.intValue() )
				{
					methods.add(method);
				}
			}
		}
		
		// Support for array getter - indexes are based from 1.
		if (methods.size() == 0 && name.equalsIgnoreCase("get"))
		{
			// Used only when no real get method matched, for example on a HashSet. n is 1-based
			// and the --n loops skip n - 1 elements, so get(2) on a set of three returns the
			// second element in iteration order.
			LassoValue v = new LassoValue();
			if (lasso.getTagParam(0, v) != 0)
			{
				lasso.setResultMessage ("The tag array->get requires one parameter");
				return LassoErrors.InvalidParameter;
			}
			int n = Integer.parseInt(v.name());
			if (bean instanceof Object[])
			{
				Object[] tmp = (Object[])bean;
				if (n < 1 || n > tmp.length)
				{
					lasso.setResultMessage(
							"Invalid parameter was passed to array->get. The specified index '"
							+ n + "' was greater than the array size");
					return LassoErrors.InvalidParameter;
				}
				return lasso.returnTagValue(convert(lasso, tmp[n-1]));
			}
			else if (bean instanceof Dictionary)
			{
				Dictionary tmp = (Dictionary)bean;
				if (n < 1 || n > tmp.size())
				{
					lasso.setResultMessage("Invalid parameter was passed to array->get. The specified index '"
							+ n + "' was greater than the array size");
					return LassoErrors.InvalidParameter;
				}
				Enumeration e = tmp.keys();
				// After skipping n - 1 keys, the next key and its value are returned as a Lasso
				// pair.
				while (--n > 0)
				{
					e.nextElement();
				}
				Object key = e.nextElement();
				LassoTypeRef out = new LassoTypeRef();
				lasso.typeAllocPair(out, convert(lasso, key), convert(lasso, tmp.get(key)));
				return lasso.returnTagValue(out);
			}
			else if (bean instanceof Collection)
			{
				Collection tmp = (Collection)bean;
				if (n < 1 || n > tmp.size())
				{
					lasso.setResultMessage(
							"Invalid parameter was passed to array->get. The specified index '"
							+ n + "' was greater than the array size");
					return LassoErrors.InvalidParameter;
				}
				Iterator it = tmp.iterator();
				while (--n > 0)
				{
					it.next();
				}
				return lasso.returnTagValue(convert(lasso, it.next()));
			}
		}


		if (methods.size() == 0) {
			lasso.setResultMessage("No method with the name '" + name + "' was found in the class " + cl.getName());
			return LassoErrors.InvalidParameter;
		}

		// convert the lasso parameters to java objects
		Object[] vals = convertTagParams(lasso, 0);

		// pick the overload that best fits the parameters
		if (methods.size() > 1)
		{
			// Introspect.selectMethod chooses among the overloads using the converted argument
			// values.
			method = Introspect.selectMethod(methods, vals);
		} else
			method = (Method)methods.firstElement();

		try {
			// When bean is a Class, the target is passed as it stands.
			Object result = method.invoke(bean, vals);

			return lasso.returnTagValue(convert(lasso, result));
		} catch (InvocationTargetException ite) {
			// The message shown is that of the exception thrown inside the called method, falling
			// back to the wrapper's own message.
			Throwable cause = ite.getCause();
			if (cause == null)
				cause = ite.getTargetException();
			lasso.setResultMessage("Error invoking Java method: " + ((cause != null) ? cause : ite).getMessage());
			return -1;
		} catch (IllegalAccessException ie) {
			lasso.setResultMessage("Error invoking Java method (illegal access): " + ie.getMessage());
			return -2;
		} catch (Throwable t) {
			// some unexpected type mismatch here catch it.
			lasso.setResultMessage(t.getMessage());
			t.printStackTrace();
			return -3;
		}
	}

	/**
	 * Prints the method's signature and the argument values to standard output. Parameter types
	 * are read using the length of params, so params must match the method's parameter count.
	 */
	private void debugMethod(Method m, Object[] params) {

		StringBuffer buf = new StringBuffer("Method => ");
		buf.append(m.getReturnType().getName()).append(' ').append(m.getDeclaringClass().getName()).append('.').append(m.getName()).append('(');
		Class[] mparams = m.getParameterTypes();

		for(int i=0; i<params.length; i++) {
			if ( i > 0 ) buf.append(", ");
			buf.append(mparams[i].getName());
		}
		buf.append(')');
		if ( params != null ) {
			buf.append(" [");
			for(int i=0;i<params.length;i++) {
				if ( i > 0 )
					buf.append(',');
				buf.append(params[i]);
			}
			buf.append(']');
		}
		buf.append(';');
		System.out.println(buf.toString());
	}

	/*
	 * Encodes the bean as XML with XMLEncoder, using its property names.
	 */
	private String passivateXml() throws Exception
	{

		// XMLEncoder writes the whole bean graph and records only properties that differ from
		// those of a default-constructed instance. The encoded bytes are returned as a String.
		if (bean == null)
			return null;

		BeanInfo info = Introspector.getBeanInfo( bean.getClass() );
		PropertyDescriptor pd[] = info.getPropertyDescriptors();

		String[] propertyNames = new String[ pd.length ];

		for(int i=0; i<pd.length; i++) {
			propertyNames[ i ] = pd[i].getName();
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();

		XMLEncoder encoder = new XMLEncoder(out);
		encoder.writeObject(bean);
		encoder.close();

		return out.toString();
	}

	private void activateXml(String in) throws Exception {
		new ByteArrayInputStream(in.getBytes());
		// Decodes the bytes of the XML string and keeps the first object read as the new bean.
		XMLDecoder decoder = new XMLDecoder(new ByteArrayInputStream(in.getBytes()));
		bean = decoder.readObject();
		decoder.close();
	}

	/* error handling */

	void javaLastException(long result)
	{
		// Hands the recorded exception to setResult, which returns at once when it is null.
		setResult(result, lastException);
	}

	void javaClearException()
	{
		lastException = null;
	}

	/**
	 * Instance variant used by the tag methods. It records the exception for javaLastException,
	 * unwrapping the target of an InvocationTargetException first, and does not throw, so callers
	 * still set their own message and code.
	 */
	void raiseError(long result, Throwable e)
	{
		if ( e instanceof InvocationTargetException ) {
			Throwable t = ((InvocationTargetException)e).getTargetException();
			if ( t != null )
				e = t;
		}
		lastException = e;
	}

	/**
	 * The static overloads always throw LassoException, so code after them in the same branch
	 * never runs. The message combines the key and details, for example
	 * raiseError("lasso.error.beans.noproperty", "age", "Person") gives
	 * "lasso.error.beans.noproperty(property:age, bean:Person)".
	 */
	private static void raiseError(Exception ex) throws LassoException {
		throw new LassoException(ex);
	}

	private static void raiseError(String msg) throws LassoException {
		throw new LassoException(msg);
	}

	private static void raiseError(String msg,String prop) throws LassoException {
		throw new LassoException(msg + "(property:" + prop + ')');
	}

	private static void raiseError(String msg,String prop, String bean) throws LassoException {
		throw new LassoException(msg + "(property:" + prop + ", bean:" + bean + ')');
	}

	private static void raiseError(String msg,String prop, String type, String bean) throws LassoException {
		throw new LassoException(msg + "(property:" + prop + ", type:" + type + ", bean:" + bean + ')');
	}

	private static void raiseError(String msg, String attr, String type, String name, String description) throws LassoException {
		throw new LassoException(msg + "(attribute:" + attr + ", type:" + type + ", name:" + name + ", info:" + description + ')');
	}

	private static void setResult(long result, Object value)
	{
		if ( value == null )
			return;
	}

	/**
	 * True for boxed and primitive byte, short, int and long, and for BigInteger.
	 */
	private static boolean isIntegerType(Class c) {
		return	c.equals(integerClass = (integerClass == null) ? classForName("java.lang.Integer") : integerClass) ||
				c.equals(longClass = (longClass == null) ? classForName("java.lang.Long") : longClass) ||
				c.equals(byteClass = (byteClass == null) ? classForName("java.lang.Byte") : byteClass) ||
				c.equals(shortClass = (shortClass == null) ? classForName("java.lang.Short") : shortClass) ||
				c.equals(Integer.TYPE) || c.equals(Long.TYPE) || c.equals(Byte.TYPE) || c.equals(Short.TYPE) ||
				c.equals(bigIntegerClass = (bigIntegerClass == null) ? classForName("java.math.BigInteger") : bigIntegerClass);
	}

	/**
	 * True for boxed and primitive float and double, and for BigDecimal.
	 */
	private static boolean isDecimalType(Class c) {
		return	c.equals(floatClass = (floatClass == null) ? classForName("java.lang.Float") : floatClass) ||
				c.equals(doubleClass = (doubleClass == null) ? classForName("java.lang.Double") : doubleClass) ||
				c.equals(Float.TYPE) || c.equals(Double.TYPE) ||
				c.equals(bigDecimalClass = (bigDecimalClass == null) ? classForName("java.math.BigDecimal") : bigDecimalClass);
	}

	/**
	 * True for String, StringBuffer, and boxed or primitive char.
	 */
	private static boolean isStringType(Class c) {
		return	c.equals(stringClass = (stringClass == null) ? classForName("java.lang.String") : stringClass) ||
				c.equals(stringBufferClass = (stringBufferClass == null) ? classForName("java.lang.StringBuffer") : stringBufferClass) ||
				c.equals(characterClass = (characterClass == null) ? classForName("java.lang.Character") : characterClass) ||
				c.equals(Character.TYPE);
	}

	/* -- lazily loaded class references */

	static Class stringClass, booleanClass, floatClass, doubleClass, byteClass, shortClass, integerClass, longClass, characterClass, stringBufferClass,
			dateClass, sqlDateClass, bigIntegerClass, bigDecimalClass, fileClass;

	/* Loads a class, turning a missing class into a NoClassDefFoundError. */
	static Class classForName(String className)
	{
		// Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so the
		// lazy-load expressions can be used inline in conditions. Two threads racing on the same
		// field both store the Class that Class.forName returns for that name.
		try
		{
			return Class.forName (className);
		}
		catch (ClassNotFoundException cnf)
		{
			throw new NoClassDefFoundError (cnf.getMessage ());
		}
	}
	
	
}
