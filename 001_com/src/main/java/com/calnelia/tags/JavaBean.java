/*
 * Wraps Java objects for a Lasso tag runtime. jb_useClass and jb_useBean load a class by name, or
 * (jb_useClass only) take an object back out of tempStore by a -ref key, keep it in the instance
 * field bean, and return a custom Lasso type whose member tags are bound by name to the jb_
 * methods of this class. Those member handlers read and write bean properties through java.beans
 * introspection, list properties and methods, invoke methods matched by tag name, and move the
 * object to and from XML. The convert overloads carry values across the boundary: Lasso to Java
 * for method arguments, and Java to Lasso for results. Any Java value with no Lasso counterpart is
 * parked in tempStore so it can re-enter as a new java type. Static helpers throw LassoException
 * through raiseError, while the tag handlers mostly report failures through setResultMessage and a
 * nonzero return code.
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
import java.beans.DefaultPersistenceDelegate;
import java.beans.IntrospectionException;
import java.beans.Introspector;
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
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * An instance holds one wrapped object in bean. allocJavaLassoType and allocBeanLassoType attach
 * the instance itself to the Lasso value they build, so the member handlers bound there work on
 * that instance's bean field.
 */
public class JavaBean extends LassoTagModule
{
  /**
   * Custom type name allocated by allocBeanLassoType for values created through jb_useBean.
   */
  private static final String	JAVA_BEAN		= "java_bean";
  /**
   * Serves both as the tag name registered for jb_useClass and as the custom type name.
   * allocJavaLassoType allocates this type, and convert allocates it through typeAlloc to hand out
   * -ref values.
   */
  private static final String	JAVA_CLASS		= "java";
  /**
   * Returned by handlers that reject their parameters themselves. Errors that come from Java calls
   * use -1 or LassoErrors codes instead.
   */
  private static final int		ERR_BAD_PARAM	= 1;

    /**
     * Either an instance or, when the class has no public constructors, the Class object itself.
     * Several paths assign it: jb_useClass, jb_useBean, the -ref path and activateXml.
     * jb_onDestroy clears it.
     */
    protected Object bean;
    /**
     * Only tested together with bean in the null checks of jb_listProperties and jb_listMethods.
     * The class those methods introspect is still taken from bean.
     */
    protected Class clazz;

    @Override
    public void registerLassoModule()
    {
        // The strings "jb_useBean" and "jb_useClass" name methods of this class, so renaming
        // either method breaks its registration. The other arguments are passed to LassoTagModule
        // unchanged.
        this.registerTagModule(this.getClass().getName(), "java", "bean",
                "jb_useBean", 3,
                "Implements java_bean type");
        this.registerTagModule(this.getClass().getName(), "",
                JavaBean.JAVA_CLASS, "jb_useClass",
                3, "Implements java type");
    }

    /**
     * Backs up setBeanProperty when a property has no setter. It returns the first public
     * one-argument method, in getMethods order, whose name equals "add" plus the property name
     * ignoring case. For example, "item" matches addItem(X) or additem(X). Returns null when no
     * method qualifies.
     */
    private static java.lang.reflect.Method getAddMethod(final Class type,
            final String methodName)
    {
        final String fullMethodName = "add" + methodName;
        final java.lang.reflect.Method[] methods = type.getMethods();
        for (int i = 0; i < methods.length; i++)
        {
            if ((Modifier.isPublic(methods[i].getModifiers()))
                    && (fullMethodName.equalsIgnoreCase(methods[i].getName()))
                    && (methods[i].getParameterTypes().length == 1))
            {
                return methods[i];
            }
        }
        return null;
    }

    /**
     * Last resort for objects that take name/value string pairs through a generic method. If no
     * such method exists, the call is silently skipped when ignoreMethodNF is true and raises an
     * error otherwise.
     */
    private static void setBeanPropertyMethod(final Object bean,
            final String methodName,
            final String s,
            final boolean ignoreMethodNF) throws Exception
    {
        java.lang.reflect.Method method = null;

        final java.lang.reflect.Method[] methods = bean.getClass().getMethods();
        final Class[] parameters =
        {String.class, String.class};
        // Tried in order setProperty, setAttribute, put, set, so the first name found wins. A
        // java.util.Properties bean therefore uses setProperty rather than put. A plain Hashtable
        // matches put(Object,Object), because Object is assignable from String.
        method = JavaBean.getMethod(methods, "setProperty", parameters);

        if (method == null)
        {
            method = JavaBean.getMethod(methods, "setAttribute", parameters);
        }
        if (method == null)
        {
            method = JavaBean.getMethod(methods, "put", parameters);
        }
        if (method == null)
        {
            method = JavaBean.getMethod(methods, "set", parameters);
        }
        if (method != null)
        {
            // Invoked with the property name as the key and the raw string as the value. No type
            // conversion happens on this path.
            method.invoke(bean, new Object[]
            {methodName, s});
        }
        else if (!ignoreMethodNF)
        {
            // raiseError(String) always throws, so control never returns normally from this
            // branch.
            JavaBean.raiseError("can\'t set property " + methodName + " on "
                    + bean.getClass());
        }
    } // setBeanPropertyMethod()

    /**
     * Returns the first public method with exactly this name and ignores its parameters. The
     * declaring class must also be public, because reflective calls to a public method declared in
     * a non-public class can fail with IllegalAccessException.
     */
    private static java.lang.reflect.Method getMethod(final Method[] methods,
            final String name)
    {
        java.lang.reflect.Method method = null;
        for (int i = 0; i < methods.length; i++)
        {
            method = methods[i];
            if ((Modifier.isPublic(method.getModifiers()))
                    && (Modifier.isPublic(method.getDeclaringClass()
                            .getModifiers()))
                    && (method.getName().equals(name)))
            {
                return method;
            }
        }
        return null;
    }

    /**
     * Like the name-only lookup, but each declared parameter type must be assignable from the
     * given type at the same position. For example, an Object or CharSequence parameter accepts
     * String. A primitive parameter never matches a wrapper class here, and the first match in
     * array order is returned.
     */
    private static java.lang.reflect.Method getMethod(final Method[] methods,
            final String name,
            final Class[] argumentTypes)
    {
        java.lang.reflect.Method method = null;
        for (int i = 0; i < methods.length; i++)
        {
            method = methods[i];

            if ((Modifier.isPublic(method.getModifiers()))
                    && (Modifier.isPublic(method.getDeclaringClass()
                            .getModifiers()))
                    && (method.getName().equals(name)))
            {
                final Class[] methodArgumentTypes = method.getParameterTypes();
                if (methodArgumentTypes.length == argumentTypes.length)
                {
                    boolean matches = true;
                    for (int j = 0; j < methodArgumentTypes.length; j++)
                    {
                        // A single mismatch ends the check for this candidate, and the outer loop
                        // moves on to the next method.
                        if (!methodArgumentTypes[j]
                                .isAssignableFrom(argumentTypes[j]))
                        {
                            matches = false;
                            break;
                        }
                    }
                    if (matches)
                    {
                        return method;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Sets one property from a string. The write method comes from Introspect.getSetMethod first,
     * then from getAddMethod, and only after that from the generic string methods in
     * setBeanPropertyMethod. Only the first two paths convert the string to the parameter type.
     */
    public static void setBeanProperty(final Object bean,
            final String name,
            String s,
            final BeanInfo beanInfo,
            final boolean ignoreMethodNF) throws Exception
    {

        // raiseError(String,String) appends the name, so the message ends in "(property:null)".
        if (name == null)
        {
            JavaBean.raiseError("unknown bean property name", name);
        }
        // A null value is treated as the empty string, so the converters and generic setters
        // always receive a non-null string.
        if (s == null)
        {
            s = "";
        }
        final String value = s;

        java.lang.reflect.Method method = null;
        try
        {
            // getBeanDescriptor().getBeanClass() in the add lookup relies on the same beanInfo.
            // Callers pass the BeanInfo of bean's own class.
            method = Introspect.getSetMethod(beanInfo, name);
            if (method == null)
            {
                method =
                        JavaBean.getAddMethod(beanInfo.getBeanDescriptor()
                                .getBeanClass(), name);
            }
            if (method == null)
            {
                // The generic path returns right away because no typed method is available to
                // convert for.
                setBeanPropertyMethod(bean, name, s, ignoreMethodNF);
                return;
            }
        }
        catch (final LassoException e)
        {
            // A LassoException raised by the lookups is rethrown unchanged. Every other exception
            // is wrapped by raiseError(e), which also throws, so method is non-null after this
            // block.
            throw e;
        }
        catch (final Exception e)
        {
            raiseError(e);
        }

        // Converts to the first parameter type, since both setters and add methods found above
        // take exactly one argument. A null result from Introspect.convert means nothing is
        // invoked.
        final Object convertedParam = Introspect.convert(name, s, method
                .getParameterTypes()[0], null);
        if (convertedParam != null)
        {
            method.invoke(bean, new Object[]
            {convertedParam});
        }
    } // setBeanProperty()

    /**
     * Returns the value of a readable property, looked up by exact descriptor name. Any failure
     * surfaces as a LassoException.
     */
    public static Object handleGetProperty(final Object bean, final String name)
            throws Exception
    {
        Object result = null;
        // raiseError(String) throws, so a null bean never reaches the introspection below.
        if (bean == null)
        {
            JavaBean.raiseError("lasso.error.beans.nullbean");
        }
        try
        {
            // For a Class object, the property is looked up on that class rather than on
            // java.lang.Class, and the read method is invoked with the Class object as the target.
            // A null argument array means a zero-argument call.
            result =
                    getReadMethod(
                            bean instanceof Class ? (Class) bean : bean
                                    .getClass(), name).invoke(bean, null);

        }
        catch (final Exception e)
        {
            // This also catches the LassoException that getReadMethod raises for unknown or
            // unreadable properties and wraps it once more.
            JavaBean.raiseError(e);
        }
        return result;
    }

    /**
     * Unlike setBeanProperty, this performs no conversion. value must already fit the setter's
     * parameter type, otherwise invoke throws IllegalArgumentException, which is wrapped here.
     */
    public static void handleSetProperty(final Object bean,
            final String name,
            final Object value) throws Exception
    {
        try
        {
            // Uses bean.getClass() directly, so a null bean fails here with an exception that
            // raiseError(e) wraps.
            getWriteMethod(bean.getClass(), name).invoke(bean, new Object[]
            {value});
        }
        catch (final Exception e)
        {
            JavaBean.raiseError(e);
        }
    }

    /**
     * Maps request input columns onto bean properties. For instance, columns name=Bob and age=42
     * call setName("Bob") and setAge with the converted number. Columns with empty data are
     * skipped.
     */
    public static void introspect(final Object bean, final LassoCall process)
            throws Exception
    {

        final IntValue count = new IntValue();
        int i;

        final LassoValue arg = new LassoValue();
        // The count is read once; the loop assumes the set of columns does not change while it
        // runs.
        process.getInputColumnCount(count);
        // Set the property of the same name for every input column that has
        // a non-empty value.
        for (i = 0; i < count.intValue(); i++)
        {
            process.getInputColumn(i, arg);
            if ((arg.data() != null) && (arg.data().length() > 0))
            {
                // The column name serves both as the property name and as the key for collecting
                // repeated columns. ignoreMethodNF is true, so columns with no matching writable
                // property are skipped without an error.
                introspecthelper(bean, arg.name(), arg.data(), process, arg
                        .name(), true);
            }
        } // for loop

    } // end introspection

    /**
     * Public entry point that forwards every argument unchanged to privateIntrospector.
     */
    public static void introspecthelper(final Object bean,
            final String name,
            final String value,
            final LassoCall process,
            final String lowerCaseName,
            final boolean ignoreMethodNF) throws Exception
    {
        JavaBean.privateIntrospector(bean,
                name,
                value,
                process,
                lowerCaseName,
                ignoreMethodNF);

    } // end introspecthelper()

    /**
     * Sets one property from request data. A property name is matched exactly against the
     * descriptors, so column "Name" does not reach property "name". Array properties take every
     * column with a matching lowerCaseName. Scalar properties convert the single value, using the
     * descriptor's property editor class when it has one.
     */
    private static void privateIntrospector(final Object bean,
            final String name,
            final String value,
            final LassoCall process,
            final String lowerCaseName,
            final boolean ignoreMethodNF) throws Exception
    {
        java.lang.reflect.Method method = null;
        Class type = null;
        Class propertyEditorClass = null;

        try
        {
            // Introspection covers the whole class hierarchy of bean, so inherited setters are
            // found as well.
            final BeanInfo info = Introspector.getBeanInfo(bean.getClass());
            PropertyDescriptor descriptors[] = null;
            if (info != null)
            {
                descriptors = info.getPropertyDescriptors();
                for (int i = 0; i < descriptors.length; i++)
                {
                    // The first descriptor with an equal name wins, and the loop stops. type stays
                    // null when nothing matches, which selects the noproperty error at the end.
                    if (descriptors[i].getName().equals(name))
                    {
                        type = descriptors[i].getPropertyType();
                        method = descriptors[i].getWriteMethod();
                        propertyEditorClass =
                                descriptors[i].getPropertyEditorClass();
                        break;
                    }
                }
            }

            // A matched read-only property leaves method null but type set. It skips straight to
            // the error selection below.
            if (method != null)
            {
                // does the param value represent an array?
                if (type.isArray())
                {
                    // Array values are read from the request columns, so there is nothing to read
                    // without process.
                    if (process == null)
                    {
                        raiseError("lasso.error.beans.setproperty.noindexset");
                    }
                    final Class component = type.getComponentType();

                    // Matching ignores case and keeps duplicates in column order. When no column
                    // matches, the result is an empty array, not null, so a String[] property is
                    // then set to an empty array.
                    final String[] paramValues =
                            getRequestParamValues(process, lowerCaseName);
                    if (paramValues == null)
                    {
                        return;
                    }

                    // String[] properties receive the collected values directly. Any other
                    // component type goes through Introspect.createTypedArray, which is given the
                    // bean, the write method and the editor class.
                    if (component.equals(String.class))
                    {
                        method.invoke(bean, new Object[]
                        {paramValues});
                    }
                    else
                    {
                        Object array = null;
                        Introspect.createTypedArray(name,
                                bean,
                                method,
                                paramValues,
                                component,
                                propertyEditorClass);
                    }
                }
                else
                {
                    // Skip params which have the empty string
                    // as a value
                    if ((value == null) || (lowerCaseName != null)
                            && value.equals(""))
                    {
                        // Reached when value is null, or when value is empty and lowerCaseName is
                        // non-null, because && binds tighter than ||. For example, value "" with
                        // lowerCaseName null is still converted.
                        return;
                    }

                    // Set the property

                    final Object param =
                            Introspect.convert(name,
                                    value,
                                    type,
                                    propertyEditorClass);
                    // A converter that yields null leaves the property untouched, and no error
                    // follows.
                    if (param != null)
                    {
                        method.invoke(bean, new Object[]
                        {param});
                    }
                }
            }
        }
        catch (final Exception e)
        {
            // This rewraps everything, including the LassoException raised above when process is
            // null.
            raiseError(e);
        }

        // With ignoreMethodNF, or once a write method was found, the call ends here. Otherwise the
        // error tells "no such property" apart from "property without setter".
        if ((ignoreMethodNF) || (method != null))
        {
            return;
        }
        // couldn't set property
        if (type == null)
        {
            raiseError("lasso.error.beans.noproperty",
                    name,
                    bean.getClass().getName());
        }
        else
        {
            raiseError("lasso.error.beans.nomethod.setproperty",
                    name,
                    type.getName(),
                    bean.getClass().getName());
        }
    } // end of privateIntrospector()

    /**
     * Find the write method of the named property.
     * @exception Exception
     */
    public static java.lang.reflect.Method getWriteMethod(final Class clazz,
            final String name) throws Exception
    {
        // look for bean method
        java.lang.reflect.Method method = null;
        Class type = null;
        try
        {
            // A null BeanInfo raises nobeaninfo inside the try, and the catch below then wraps it
            // a second time. Lookup uses exact, case-sensitive descriptor names.
            final BeanInfo info = Introspector.getBeanInfo(clazz);
            PropertyDescriptor descriptors[] = null;
            if (info != null)
            {
                descriptors = info.getPropertyDescriptors();
                for (int i = 0; i < descriptors.length; i++)
                {
                    if (descriptors[i].getName().equals(name))
                    {
                        method = descriptors[i].getWriteMethod();
                        type = descriptors[i].getPropertyType();
                        break;
                    }
                }
            }
            else
            {
                JavaBean.raiseError("lasso.error.beans.nobeaninfo", clazz
                        .getName());
            }
        }
        catch (final Exception e)
        {
            JavaBean.raiseError(e);
        }

        // Errors raised from here on are outside the try, so they reach the caller as thrown. A
        // normal return therefore always yields a non-null method.
        if (method == null)
        {
            // couldn't set property
            if (type == null)
            {
                // The message format comes from raiseError(message,name,bean), for example
                // "lasso.error.beans.noproperty(property:age, bean:Person)".
                JavaBean.raiseError("lasso.error.beans.noproperty",
                        name,
                        clazz.getName());
            }
            else
            {
                // The property exists but has no write method, so the property type is included in
                // the message.
                JavaBean.raiseError("lasso.error.beans.nomethod.setproperty",
                        name,
                        type.getName(),
                        clazz.getName());
            }
        }
        return method;
    } // end writeMethod()

    /**
     * Find the read method of the named property.
     * @exception Exception
     */
    public static java.lang.reflect.Method getReadMethod(final Class clazz,
            final String name) throws Exception
    {
        // look for bean method
        java.lang.reflect.Method method = null;
        Class type = null;
        try
        {
            // Same lookup as getWriteMethod, but for the read method. Every class inherits the
            // "class" property, so name "class" always resolves to getClass.
            final BeanInfo info = Introspector.getBeanInfo(clazz);
            PropertyDescriptor descriptors[] = null;
            if (info != null)
            {
                descriptors = info.getPropertyDescriptors();
                for (int i = 0; i < descriptors.length; i++)
                {
                    if (descriptors[i].getName().equals(name))
                    {
                        method = descriptors[i].getReadMethod();
                        type = descriptors[i].getPropertyType();
                        break;
                    }
                }
            }
            else
            {
                JavaBean.raiseError("lasso.error.beans.nobeaninfo", clazz
                        .getName());
            }
        }
        catch (final Exception e)
        {
            JavaBean.raiseError(e);
        }

        // Lookup failures are raised outside the try, so they propagate as thrown. A normal return
        // is never null.
        if (method == null)
        {
            // couldn't find property
            if (type == null)
            {
                JavaBean.raiseError("lasso.error.beans.noproperty",
                        name,
                        clazz.getName());
            }
            else
            {
                // A property that exists but has no read method, such as a write-only property,
                // gets the nomethod error.
                JavaBean.raiseError("lasso.error.beans.nomethod",
                        name,
                        clazz.getName());
            }
        }
        return (method);
    }

    /**
     * Returns the values of all input columns with the specified name
     * (compared case-insensitively).
     */
    private static String[] getRequestParamValues(final LassoCall process,
            final String name)
    {
        // The LassoValue is reused for every column; only its data string is kept.
        final LassoValue paramValue = new LassoValue();
        final IntValue count = new IntValue();
        final Vector values = new Vector();
        int i;
        process.getInputColumnCount(count);
        for (i = 0; i < count.intValue(); i++)
        {
            process.getInputColumn(i, paramValue);
            // For example, columns color=red and Color=blue both match "color" and give
            // {"red","blue"}.
            if (paramValue.name().equalsIgnoreCase(name))
            {
                values.add(paramValue.data());
            }
        }

        return (String[]) values.toArray(new String[values.size()]);
    } // END getRequestParamValues

    /**
     * Converts a Java value into a new Lasso value. The branch is chosen by the exact runtime
     * class, so subclasses miss the scalar branches: a java.sql.Timestamp is neither Date class
     * and falls through to the -ref fallback. A null becomes a Lasso null, and a Class becomes its
     * name string.
     */
    private static LassoTypeRef convert(final LassoCall process,
            final Object result)
    {
        final LassoTypeRef rc = new LassoTypeRef();
        Class clazz;
        if (result == null)
        {
            process.typeAllocNull(rc);
        }
        else if (result instanceof Class)
        {
            // A Class result travels as its fully qualified name. Its members are not reachable
            // from Lasso through this value.
            process.typeAllocString(rc, ((Class) result).getName());
        }
        else
        {
            clazz = result.getClass();

            // Boolean -> LASSO_BOOLEAN
            if ((clazz == Boolean.class) || clazz.equals(Boolean.TYPE))
            {
                // The Float and Double branch uses doubleValue, so a Float keeps its float
                // precision, widened to double.
                process.typeAllocBoolean(rc, ((Boolean) result)
                        .booleanValue());
            }

            // Decimals
            else if ((clazz == Float.class) || (clazz == Double.class)
                    || clazz.equals(Float.TYPE) || clazz.equals(Double.TYPE))
            {
                process.typeAllocDecimal(rc, ((Number) result)
                        .doubleValue());
            }
            // Integers
            else if ((clazz == Byte.class) || (clazz == Short.class)
                    || (clazz == Integer.class) || (clazz == Long.class)
                    || clazz.equals(Byte.TYPE) || clazz.equals(Short.TYPE)
                    || clazz.equals(Integer.TYPE)
                    || clazz.equals(Long.TYPE))
            {
                // Byte, Short, Integer and Long all widen to a long. BigInteger is not listed, so
                // it takes the -ref fallback.
                process.typeAllocInteger(rc, ((Number) result).longValue());
            }
            // Strings
            else if ((clazz == Character.class) || (clazz == String.class)
                    || (clazz == StringBuffer.class)
                    || clazz.equals(Character.TYPE))
            {

                // Character and StringBuffer become strings through toString. StringBuilder is not
                // listed and becomes a -ref.
                process.typeAllocString(rc, result.toString());
            }
            // Dates become whole seconds since the epoch
            else if ((clazz == java.util.Date.class)
                    || (clazz == java.sql.Date.class))
            {
                // Milliseconds scaled by 0.001 and truncated toward zero. For example, 1500 ms
                // gives 1, and -1500 ms gives -1.
                process.typeAllocDecimal(rc,
                        (long) (0.001 * ((java.util.Date) result).getTime()));
            }

            // Convert java Dictionary to Lasso map.
            else if (result instanceof Dictionary)
            {
                // Keys and values are converted recursively, so nested maps, lists and arrays turn
                // into nested Lasso values.
                final Dictionary dict = (Dictionary) result;
                final int size = dict.size();
                final LassoTypeRef[] keys = new LassoTypeRef[size];
                final LassoTypeRef[] vals = new LassoTypeRef[size];
                final Enumeration enm = dict.keys();
                // The loop stops at whichever comes first: size() or the end of the enumeration.
                for (int i = 0; (i < size) && enm.hasMoreElements(); i++)
                {
                    final Object key = enm.nextElement();
                    keys[i] = convert(process, key);
                    vals[i] = convert(process, dict.get(key));
                }
                process.typeAllocMap(rc, keys, vals);
            }

            // Convert any Java collection object into a Lasso array
            else if (result instanceof Collection)
            {

                // Elements are taken in the collection's iteration order. For a set, that order
                // depends on the implementation.
                final Collection coll = (Collection) result;
                final int size = coll.size();
                final LassoTypeRef[] array = new LassoTypeRef[size];
                final Iterator it = coll.iterator();
                for (int i = 0; (i < size) && it.hasNext(); i++)
                {
                    array[i] = convert(process, it.next());
                }
                process.typeAllocArray(rc, array);
            }
            // Convert any Java byte array to String
            else if (result instanceof byte[])
            {
                // byte[] is tested before Object[]; a primitive array is not an Object[] in any
                // case. Other primitive arrays such as int[] go to the fallback.
                process.typeAllocString(rc, (byte[]) result);
            }
            // Convert Java array to Lasso array type
            else if (result instanceof Object[])
            {
                // Each element is converted recursively, and null elements become Lasso nulls.
                final Object[] o = (Object[]) result;
                final int size = o.length;
                final LassoTypeRef[] array = new LassoTypeRef[size];
                for (int i = 0; i < size; i++)
                {
                    array[i] = convert(process, o[i]);
                }

                process.typeAllocArray(rc, array);
            }
            else
            {
                // Types with no Lasso equivalent are stashed in memory and
                // handed to a new java type as an opaque -ref
                final Integer key = new Integer(JavaBean.tempKey.incrementAndGet());
                // Keys come from incrementAndGet on a counter that starts at zero, so the first
                // key is 1. That is why jb_useClass can reject 0. After Integer.MAX_VALUE the
                // counter wraps to negative values.
                JavaBean.tempStore.put(key, result);

                final LassoTypeRef[] lPair = new LassoTypeRef[2];
                final LassoTypeRef pair = new LassoTypeRef();
                lPair[0] = new LassoTypeRef();
                lPair[1] = new LassoTypeRef();
                // Builds the pair -ref=key. jb_useClass reads the name of its first parameter as
                // "-ref" and its data as the key, then removes the entry from tempStore.
                process.typeAllocString(lPair[0], "-ref");
                process.typeAllocInteger(lPair[1], key.intValue());
                process.typeAllocPair(pair, lPair[0], lPair[1]);
                // A failed allocation is only printed, and rc is still returned.
                if (process.typeAlloc(JAVA_CLASS, new LassoTypeRef[] {pair}, rc) != 0)
                {
                    System.out.println("Could not allocate new java type");
                }
            }
        }
        return rc;
    }

    /**
     * Converts a Lasso value to the Java type named by the Class parameter method. An editor class
     * takes precedence over every type branch, and each remaining branch reads the value as
     * integer, decimal or string to suit the target.
     */
    public static Object convert(final String name,
            final LassoCall process,
            final LassoTypeRef rf,
            final Class method,
            final Class editorClass) throws Exception
    {
        try
        {
            // A missing or null value maps to false for boolean targets and to null for everything
            // else, including primitive targets other than boolean.
            if ((rf == null) || rf.isNull())
            {
                if ((method.equals(Boolean.class))
                        || method.equals(Boolean.TYPE))
                {
                    return new Boolean(false);
                }
                else
                {
                    return null;
                }
            }

            // The editor receives the string form of the value, whatever the Lasso type was.
            if (editorClass != null)
            {
                final LassoValue attribute = new LassoValue();
                process.typeGetString(rf, attribute);
                return Introspect
                        .getValueFromBeanInfoPropertyEditor(method,
                                name,
                                attribute.name(),
                                editorClass);
            }
            // Boolean
            else if ((method.equals(Boolean.class))
                    || method.equals(Boolean.TYPE))
            {
                final LassoValue value = new LassoValue();
                process.typeGetString(rf, value);
                // Case-insensitive match: "on", "TRUE" or "Yes" give true. Any other text, such as
                // "1" or "off", gives false.
                if (value.name().equalsIgnoreCase("on")
                        || value.name().equalsIgnoreCase("true")
                        || value.name().equalsIgnoreCase("yes"))
                {
                    return new Boolean(true);
                }

                // Default - false
                else
                {
                    return new Boolean(false);
                }
            }

            // Byte
            else if (method.equals(Byte.class) || method.equals(Byte.TYPE))
            {
                // Byte and Short narrow the integer that IntValue reports, so out-of-range values
                // are not rejected here.
                final IntValue value = new IntValue();
                process.typeGetInteger(rf, value);
                return new Byte(value.byteValue());
            }

            // Char
            else if (method.equals(Character.class)
                    || method.equals(Character.TYPE))
            {
                final LassoValue value = new LassoValue();
                process.typeGetString(rf, value);
                // Only the first character is kept. An empty string gives null, even for a
                // primitive char target.
                return value.name().length() > 0 ? new Character(value.name()
                        .charAt(0)) : null;
            }

            // Short
            else if (method.equals(Short.class) || method.equals(Short.TYPE))
            {
                final IntValue value = new IntValue();
                process.typeGetInteger(rf, value);
                return new Short(value.shortValue());
            }

            // Integer
            else if ((method.equals(Integer.class))
                    || method.equals(Integer.TYPE))
            {
                final IntValue value = new IntValue();
                process.typeGetInteger(rf, value);
                return new Integer(value.intValue());
            }

            // Long
            else if ((method.equals(Long.class)) || method.equals(Long.TYPE))
            {
                final IntValue value = new IntValue();
                process.typeGetInteger(rf, value);
                return new Long(value.longValue());
            }
            // BigInteger
            else if (method.equals(BigInteger.class))
            {
                // The string must parse as a BigInteger. Otherwise NumberFormatException is caught
                // below and rethrown as LassoException; BigDecimal below behaves the same way.
                final LassoValue value = new LassoValue();
                process.typeGetString(rf, value);
                return new BigInteger(value.name());
            }

            // Float
            else if ((method.equals(Float.class)) || method.equals(Float.TYPE))
            {
                final FloatValue value = new FloatValue();
                process.typeGetDecimal(rf, value);
                return new Float(value.floatValue());
            }

            // Double
            else if ((method.equals(Double.class))
                    || method.equals(Double.TYPE))
            {
                final FloatValue value = new FloatValue();
                process.typeGetDecimal(rf, value);
                return new Double(value.doubleValue());
            }

            // BigDecimal
            else if (method.equals(BigDecimal.class))
            {
                final LassoValue value = new LassoValue();
                process.typeGetString(rf, value);
                return new BigDecimal(value.name());
            }

            // String
            else if (method.equals(String.class))
            {
                final LassoValue value = new LassoValue();
                process.typeGetString(rf, value);
                return value.name();
            }

            // File
            else if (method.equals(File.class))
            {
                final LassoValue value = new LassoValue();
                process.typeGetString(rf, value);
                return new File(value.name());
            }

            // Object - the string value wrapped in a one-element array
            else if (method.getName().equals("java.lang.Object"))
            {
                // Matched by class name, so only java.lang.Object itself takes this branch.
                final LassoValue value = new LassoValue();
                process.typeGetString(rf, value);
                return new Object[]
                {value.name()};
            }
            // Default - convert the string value
            else
            {
                // Any other target type falls back to the PropertyEditorManager lookup with the
                // string form.
                final LassoValue value = new LassoValue();
                process.typeGetString(rf, value);
                // check the Editor Manager:
                return Introspect.getValueFromPropertyEditorManager(method,
                        name,
                        value.name());

            }
        }
        catch (final Exception e)
        {
            // raiseError(Exception) always throws, so the return that follows is never reached.
            JavaBean.raiseError(e);
            return null;
        }
    }

    /**
     * Converts a Lasso value to Java by its Lasso type name, without a target type; this is used
     * for method arguments. Pairs and any unlisted type give null.
     */
    private static Object convert(final LassoCall process,
            final LassoTypeRef param)
    {
        final LassoValue type = new LassoValue();
        final IntValue rc = new IntValue();
        // Type names are compared ignoring case, so "Integer" and "integer" both match.
        process.typeGetName(param, type);

        final String typeName = type.name();

        // Integer, we check to see if it is a Long or an Int here
        if (typeName.equalsIgnoreCase("integer"))
        {
            process.typeGetInteger(param, rc);
            Number num;
            // Values within int range become Integer and larger ones Long. For example, 42 gives
            // Integer and 2147483648 gives Long.
            if ((rc.longValue() > Integer.MAX_VALUE)
                    || (rc.longValue() < Integer.MIN_VALUE))
            {
                num = new Long(rc.longValue());
            }
            else
            {
                num = new Integer(rc.intValue());
            }
            return num;

        }
        // Decimal, we check to see if it a Float or Double here
        if (typeName.equalsIgnoreCase("decimal"))
        {
            final FloatValue f = new FloatValue();
            process.typeGetDecimal(param, f);
            // Double when above Float.MAX_VALUE or below -Float.MAX_VALUE
            if ((f.doubleValue() > Float.MAX_VALUE)
                    || f.doubleValue() < -Float.MAX_VALUE)
            {
                // Only magnitudes beyond Float.MAX_VALUE become Double, such as 1e39. Everything
                // else is narrowed to Float, so 0.1 arrives as 0.1f, which is about 0.10000000149
                // as a double.
                return new Double(f.doubleValue());
            }
            else
            {
                return new Float(f.floatValue());
            }
        }
        // Strings
        else if (typeName.equalsIgnoreCase("string"))
        {
            // The string is read into type, and its name() then holds the content.
            process.typeGetString(param, type);
            return type.name();
        }
        // Binary Strings
        else if (typeName.equalsIgnoreCase("bytes"))
        {
            process.typeGetString(param, type);
            // The bytes come from typeGetBytes; that value is what gets returned.
            return process.typeGetBytes(param);
        }
        // Date
        else if (typeName.equalsIgnoreCase("date"))
        {
            long time = 0L;
            final LassoTypeRef member = new LassoTypeRef();
            // Seconds come from the date's onconvert member called with "integer". If the member
            // is missing or the call fails, time stays 0 and the result is the epoch.
            if (process.typeGetMember(param, "onconvert", member) == 0)
            {
                final LassoTypeRef result = new LassoTypeRef();
                final LassoTypeRef typeParam = new LassoTypeRef();
                process.typeAllocString(typeParam, "integer");
                if (process.typeRunTag(member,
                        "onconvert",
                        typeParam,
                        result,
                        param) == 0)
                {
                    process.typeGetInteger(result, rc);
                    time = rc.longValue();
                }
            }
            // Seconds are multiplied by 1000 because java.util.Date takes milliseconds.
            return new java.util.Date(time * 1000);
        }
        // Array
        else if (typeName.equalsIgnoreCase("array"))
        {
            // Indexes run from 0 here. An element that cannot be fetched leaves a null at that
            // position.
            process.arrayGetSize(param, rc);
            final int size = rc.intValue();
            final Object[] array = new Object[size];
            final LassoTypeRef element = new LassoTypeRef();
            for (int i = 0; i < size; i++)
            {
                if (process.arrayGetElement(param, i, element) == 0)
                {
                    array[i] = convert(process, element);
                }
            }
            return array;
        }
        else if (typeName.equalsIgnoreCase("boolean"))
        {
            // The boolean is read into the same IntValue used for integers.
            process.typeGetBoolean(param, rc);
            return Boolean.valueOf(rc.booleanValue());
        }
        // Pair - not converted
        else if (typeName.equalsIgnoreCase("pair"))
        {
            // Pairs are not converted; a pair argument reaches Java as null.
            return null;
        }
        // Map
        else if (typeName.equalsIgnoreCase("map"))
        {
            process.mapGetSize(param, rc);
            final int size = rc.intValue();
            final HashMap map = new HashMap(size);
            final LassoTypeRef keypair = new LassoTypeRef();
            final LassoTypeRef pair = new LassoTypeRef();
            for (int i = 0; i < size; i++)
            {
                // Keys and values are converted recursively. Keys that convert to equal Java
                // objects collapse, and the later entry wins, so two pair keys both become null
                // and overwrite each other.
                if (process.mapGetElement(param, i, keypair) == 0)
                {
                    process.pairGetFirst(keypair, pair);
                    final Object key = convert(process, pair);
                    process.pairGetSecond(keypair, pair);
                    map.put(key, convert(process, pair));
                }
            }
            return map;
        }

        // All other types are null
        else
        {
            return null;
        }
    }

    /**
     * Converts tag parameters from index start onward. Slots below start stay null, so result[i]
     * always corresponds to tag parameter i.
     */
    private static Object[] convertTagParams(final LassoCall process,
            final int start)
    {

        final IntValue count = new IntValue();
        final LassoTypeRef rf = new LassoTypeRef();

        process.getTagParamCount(count);

        final int c = count.intValue();
        final Object[] result = new Object[c];

        // Each value goes through the type-name converter, so a method argument's Java type is
        // decided by its Lasso type. For example, an integer 5 arrives as Integer.
        for (int i = start; i < c; i++)
        {
            process.getTagParam2(i, rf);
            result[i] = convert(process, rf);
        }

        return result;
    }

    /**
     * Creates a "java" custom type and binds each member name to a jb_ method of this class. Any
     * failed binding returns null, which callers treat as an allocation failure.
     */
    private LassoTypeRef allocJavaLassoType(final LassoCall process,
            final Object o)
    {

        final LassoTypeRef rc = new LassoTypeRef();
        int result = process.typeAllocCustom(rc, JavaBean.JAVA_CLASS);
        if (result == 0)
        {
            final LassoTypeRef member = new LassoTypeRef();
            // For example, com.calnelia.tags.JavaBean becomes com/calnelia/tags/JavaBean, the
            // library name used for the bindings.
            final String libName = getClass().getName().replace('.', '/');
            result =
                    process.typeAllocTag(member, libName, "jb_callMethod");
            // jb_callMethod resolves the Java method from the called tag's name. Binding it to
            // _unknowntag lets member calls with names not bound here reach arbitrary Java
            // methods.
            if ((result != 0)
                    || ((process.typeAddMember(rc,
                            "_unknowntag",
                            member)) != 0))
            {
                return null;
            }

            result =
                    process
                            .typeAllocTag(member, libName, "jb_getProperty");
            if ((result != 0)
                    || ((process.typeAddMember(rc, "getproperty", member)) != 0))
            {
                return null;
            }

            result =
                    process
                            .typeAllocTag(member, libName, "jb_setProperty");
            if ((result != 0)
                    || ((process.typeAddMember(rc, "setproperty", member)) != 0))
            {
                return null;
            }

            result =
                    process.typeAllocTag(member,
                            libName,
                            "jb_listProperties");
            if ((result != 0)
                    || ((process.typeAddMember(rc,
                            "beanproperties",
                            member)) != 0))
            {
                return null;
            }

            result =
                    process.typeAllocTag(member, libName, "jb_listMethods");
            if ((result != 0)
                    || ((process.typeAddMember(rc,
                            "beanmethods",
                            member)) != 0))
            {
                return null;
            }

            result =
                    process.typeAllocTag(member, libName, "jb_onConvert");
            if ((result != 0)
                    || ((process.typeAddMember(rc, "onconvert", member)) != 0))
            {
                return null;
            }

            result =
                    process.typeAllocTag(member, libName, "jb_onSerialize");
            if ((result != 0)
                    || ((process.typeAddMember(rc, "onserialize", member)) != 0))
            {
                return null;
            }

            result =
                    process.typeAllocTag(member, libName, "jb_onCreate");
            if ((result != 0)
                    || ((process.typeAddMember(rc, "oncreate", member)) != 0))
            {
                return null;
            }

            result =
                    process.typeAllocTag(member, libName, "jb_onDestroy");
            if ((result != 0)
                    || ((process.typeAddMember(rc, "ondestroy", member)) != 0))
            {
                return null;
            }

            result =
                    process.typeAllocTag(member,
                            libName,
                            "jb_onUnserialize");
            if ((result != 0)
                    || ((process.typeAddMember(rc,
                            "onunserialize",
                            member)) != 0))
            {
                return null;
            }

            // Callers pass the module instance itself, not the wrapped object. A null o leaves the
            // custom type without an attached object.
            if (o != null)
            {
                process.typeSetCustomJavaObject(rc, o);
            }
        }
        return rc;
    }

    private LassoTypeRef allocBeanLassoType(final LassoCall process,
            final Object o)
    {

        final LassoTypeRef rc = new LassoTypeRef();
        // The member bindings are identical to those in allocJavaLassoType; only the type name
        // differs. Keep the two lists in step when adding a member.
        int result = process.typeAllocCustom(rc, JavaBean.JAVA_BEAN);
        if (result == 0)
        {
            final LassoTypeRef member = new LassoTypeRef();
            final String libName = getClass().getName().replace('.', '/');
            result =
                    process.typeAllocTag(member, libName, "jb_callMethod");
            if ((result != 0)
                    || ((process.typeAddMember(rc,
                            "_unknowntag",
                            member)) != 0))
            {
                return null;
            }

            result =
                    process
                            .typeAllocTag(member, libName, "jb_getProperty");
            if ((result != 0)
                    || ((process.typeAddMember(rc, "getproperty", member)) != 0))
            {
                return null;
            }

            result =
                    process
                            .typeAllocTag(member, libName, "jb_setProperty");
            if ((result != 0)
                    || ((process.typeAddMember(rc, "setproperty", member)) != 0))
            {
                return null;
            }

            result =
                    process.typeAllocTag(member,
                            libName,
                            "jb_listProperties");
            if ((result != 0)
                    || ((process.typeAddMember(rc,
                            "beanproperties",
                            member)) != 0))
            {
                return null;
            }

            result =
                    process.typeAllocTag(member, libName, "jb_listMethods");
            if ((result != 0)
                    || ((process.typeAddMember(rc,
                            "beanmethods",
                            member)) != 0))
            {
                return null;
            }

            result =
                    process.typeAllocTag(member, libName, "jb_onConvert");
            if ((result != 0)
                    || ((process.typeAddMember(rc, "onconvert", member)) != 0))
            {
                return null;
            }

            result =
                    process.typeAllocTag(member, libName, "jb_onSerialize");
            if ((result != 0)
                    || ((process.typeAddMember(rc, "onserialize", member)) != 0))
            {
                return null;
            }

            result =
                    process.typeAllocTag(member, libName, "jb_onCreate");
            if ((result != 0)
                    || ((process.typeAddMember(rc, "oncreate", member)) != 0))
            {
                return null;
            }

            result =
                    process.typeAllocTag(member, libName, "jb_onDestroy");
            if ((result != 0)
                    || ((process.typeAddMember(rc, "ondestroy", member)) != 0))
            {
                return null;
            }

            result =
                    process.typeAllocTag(member,
                            libName,
                            "jb_onUnserialize");
            if ((result != 0)
                    || ((process.typeAddMember(rc,
                            "onunserialize",
                            member)) != 0))
            {
                return null;
            }

            if (o != null)
            {
                process.typeSetCustomJavaObject(rc, o);
            }
        }
        return rc;
    }

    /*------------ ON-DEMAND TAGS -----------------*/
    /**
     * Tag: [java]
     * Loads (instantiates) a java beans, given the java class name.
     *
     */

    public int jb_useClass(final LassoCall lp, final int userParam)
    {
        int result = 0;

        // Temporary strings
        String className = null;
        final LassoValue param = new LassoValue();

        // Parameters
        final IntValue paramCount = new IntValue();
        LassoTypeRef newTypeRef = null;

        // A missing parameter only sets the message. Execution continues, and the getTagParam call
        // below decides the outcome.
        lp.getTagParamCount(paramCount);
        if (paramCount.intValue() == 0)
        {
            lp.setResultMessage("[java] tag requires at least one parameter of type string (class name).");
        }

        // A nonzero status here ends the tag with result still 0.
        if (lp.getTagParam(0, param) != 0)
        {
            return result;
        }
        else
        {
            // For a positional parameter the class name is in name(). For a keyword parameter such
            // as -ref=5, name() holds the keyword and data() the value.
            if (param.name().trim().length() == 0)
            {
                lp.setResultMessage("Java class name cannot be empty string.");
                return ERR_BAD_PARAM;
            }
            else
            {
                if (param.name().equalsIgnoreCase("-ref"))
                {
                    // Must have an argument
                    if ((param.data() == null) || (param.data().length() == 0))
                    {
                        lp.setResultMessage("Invalid -ref parameter.");
                        return ERR_BAD_PARAM;
                    }
                    else
                    {
                        // This branch is outside the try, so a non-numeric key throws
                        // NumberFormatException out of the tag.
                        final Integer i = new Integer(param.data());
                        // Keys handed out by convert start at 1, so 0 can never name a stored
                        // object before the counter wraps.
                        if (i.intValue() == 0)
                        {
                            lp.setResultMessage("Invalid object passed in the -ref parameter.");
                            return ERR_BAD_PARAM;
                        }
                        bean = JavaBean.tempStore.get(i);
                        if (bean == null)
                        {
                            lp.setResultMessage("Invalid object passed in the -ref parameter.");
                            return ERR_BAD_PARAM;
                        }
                        // The entry is removed on first use, so a second -ref with the same key
                        // gets "Invalid object".
                        JavaBean.tempStore.remove(i);
                        // The module instance, now holding the stored object in bean, is attached
                        // to the new java type.
                        newTypeRef = allocJavaLassoType(lp, this);

                        if (newTypeRef == null)
                        {
                            lp
                                    .setResultMessage("Could not allocate new java type.");
                            return ERR_BAD_PARAM;
                        }
                        else
                        {
                            return lp.returnTagValue(newTypeRef);
                        }
                    }
                }
                else
                {
                    try
                    {
                        // Surrounding whitespace is trimmed, so " java.util.Date " loads
                        // java.util.Date.
                        className = param.name().trim();

                        // First try to load class without trying to use a special
                        // class loader
                        final ClassLoader cl = getClass().getClassLoader();
                        // Beans.setGuiAvailable is a JVM-wide setting. Every later instantiation
                        // in the process sees it as false.
                        java.beans.Beans.setGuiAvailable(false);
                        // Class.forName uses the loader of this class and initializes the class.
                        // An unknown name throws ClassNotFoundException, which the catch below
                        // reports with result -1.
                        final Class clazz = Class.forName(className);
                        // A class without public constructors is used as the
                        // class itself instead of an instance.
                        if ((clazz != null) && (clazz.getConstructors().length == 0))
                        {
                            // getConstructors lists only public constructors. A class such as
                            // java.lang.Math therefore becomes the bean as its Class object, and
                            // no instance is created.
                            bean = clazz;
                        }
                        else
                        {
                            // Beans.instantiate needs a public no-argument constructor for a plain
                            // class.
                            bean = java.beans.Beans.instantiate(cl, className);
                        }
                        if (bean != null)
                        {
                            // When bean is null, newTypeRef stays null and the exception below
                            // reports the failure.
                            newTypeRef = allocJavaLassoType(lp, this);
                            // check type parameter
                            if ((lp.findTagParam("-type", param) == 0)
                                && (param.data().length() > 0))
                            {
                                // -type replaces bean with Beans.getInstanceOf(bean, typeClass)
                                // when that is non-null. Note that this runs after the type has
                                // been allocated, and the module instance reads bean on every call
                                // anyway.
                                try
                                {
                                    // resolve ambiguity
                                    final Class typeClass =
                                            Class.forName(param.data());
                                    final Object resolved =
                                            java.beans.Beans.getInstanceOf(bean,
                                                    typeClass);
                                    if (resolved != null)
                                    {
                                        bean = resolved;
                                    }
                                }
                                catch (final Exception e)
                                {
                                    // A bad -type class name is only printed, and the tag still
                                    // succeeds.
                                    System.out.println("Setting -type failed: "
                                            + e.getMessage());
                                }
                            }
                        }

                        if (newTypeRef == null)
                        {
                            // Thrown inside the try, so the catch below turns it into a result
                            // message and -1.
                            throw new LassoException(
                                    -1,
                                    "Could not allocate new custom type");
                        }
                        else
                        {
                            result = lp.returnTagValue(newTypeRef);
                        }
                    }
                    catch (final Exception e)
                    {
                        lp.setResultMessage(e.toString());
                        result = -1;
                        // raiseError(long, Throwable) only records the throwable in lastException;
                        // it does not throw.
                        raiseError(result, e);
                        return result;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Tag: [java_bean]
     * Loads (instantiates) a java beans, given the java class name.
     *
     */

    public int jb_useBean(final LassoCall lp, final int userParam)
    {
        // Follows the same steps as jb_useClass but without the -ref path, and returns a java_bean
        // type. Its errors are split between ClassNotFoundException and everything else.
        int result = 0;

        // Temporary strings
        String className = null;
        final LassoValue param = new LassoValue();

        // Parameters
        final IntValue paramCount = new IntValue();

        LassoTypeRef newTyperef = null;

        // A missing parameter only sets the message. The getTagParam status below decides the
        // outcome.
        lp.getTagParamCount(paramCount);
        if (paramCount.intValue() == 0)
        {
            lp.setResultMessage("[java_bean] tag requires at least one parameter of type string (class name).");
        }

        if (lp.getTagParam(0, param) != 0)
        {
            return result;
        }
        else
        {
            if (param.name().trim().length() == 0)
            {
                lp.setResultMessage("Java class name cannot be an empty string.");
                return ERR_BAD_PARAM;
            }
            else
            {

                try
                {
                    className = param.name().trim();

                    // First try to load class without trying to use a special
                    // class loader
                    final ClassLoader cl = getClass().getClassLoader();
                    java.beans.Beans.setGuiAvailable(false);
                    // Class.forName resolves through this class's loader, and instantiate then
                    // uses the same loader.
                    final Class clazz = Class.forName(className);

                    // Classes without public constructors become the bean as their Class object.
                    if ((clazz != null) && (clazz.getConstructors().length == 0))
                    {
                        bean = clazz;
                    }
                    else
                    {
                        bean = java.beans.Beans.instantiate(cl, className);
                    }
                    if (bean != null)
                    {
                        // The module instance is attached to the java_bean type, so member tags on
                        // it read this bean field.
                        newTyperef = allocBeanLassoType(lp, this);
                        // check type parameter
                        if ((lp.findTagParam("-type", param) == 0)
                            && (param.data().length() > 0))
                        {
                            try
                            {
                                // resolve ambiguity
                                final Class typeClass =
                                        Class.forName(param.data());
                                final Object resolved =
                                        java.beans.Beans.getInstanceOf(bean,
                                                typeClass);
                                if (resolved != null)
                                {
                                    bean = resolved;
                                }
                            }
                            catch (final Exception e)
                            {
                                System.out.println("Setting -type failed: "
                                        + e.getMessage());
                            }

                        }
                    }

                    // Covers both a null bean and a failed type allocation.
                    if (newTyperef == null)
                    {
                        throw new LassoException(-1,
                                "Could not allocate new custom type");
                    }
                    else
                    {
                        result = lp.returnTagValue(newTyperef);
                    }
                }
                // Class not found
                catch (final ClassNotFoundException e)
                {
                    // A missing class reports its name and returns LassoErrors.InvalidParameter.
                    lp.setResultMessage("Class not found: " + className);
                    result = LassoErrors.InvalidParameter;
                    raiseError(result, e);

                }
                catch (final Throwable t)
                {
                    // Throwable also covers errors such as NoClassDefFoundError. The message falls
                    // back to the exception's class name when the throwable's own message is
                    // empty.
                    lp
                            .setResultMessage((t.getMessage() != null)
                                    && (t.getMessage().length() > 0) ? t
                                    .getMessage() : "Java Exception: "
                                    + t.getClass().getName());
                    result = -1;
                    raiseError(result, t);

                }
            }
        }
        return result;
    }

    /* ---------------- Object Members ----------------- */
    /**
     * Member tag handler for java->getproperty member
     */

    public int jb_getProperty(final LassoCall lp, final int userParam)
    {
        // Returns one property value, converted to a Lasso value.
        int result = 0;
        String pname = null;

        // Parameters
        final IntValue count = new IntValue();

        // Zero parameters are rejected before any parameter is read.
        lp.getTagParamCount(count);
        if (count.intValue() == 0)
        {
            lp.setResultMessage("[java_bean->get] member tag requires one parameter of type string (property name).");
            return ERR_BAD_PARAM;
        }
        final LassoValue p = new LassoValue();
        lp.getTagParam(0, p);
        pname = p.name();
        // Accepts both getproperty('age') and getproperty(-name='age'). For the keyword form, the
        // property name is in data().
        if ("-name".equalsIgnoreCase(pname))
        {
            pname = p.data();
        }
        if (pname.length() == 0)
        {
            lp.setResultMessage("java property name cannot be empty.");
            return ERR_BAD_PARAM;
        }
        try
        {
            // A null bean or unknown property throws from handleGetProperty. The catch below sets
            // the message and returns -1.
            final Object retval = handleGetProperty(bean, pname);
            // Values without a Lasso equivalent come back as new java types through the -ref
            // mechanism in convert.
            result = lp.returnTagValue(convert(lp, retval));
        }
        catch (final Exception e)
        {
            lp.setResultMessage(e.getMessage());
            result = -1;
        }
        return result;
    }

    /**
     * Member tag handler for java->setproperty member
     */

    public int jb_setProperty(final LassoCall lp, final int userParam)
    {
        // Sets properties in one of several modes, checked in this order: "*" for every input
        // column, a single parameter naming an input column, -name or -param naming a column, or
        // exactly two parameters giving a literal value. Any other shape sets nothing and returns
        // 0.
        int result = 0;
        String pname = null;
        String value = null;
        // Parameters
        final IntValue count = new IntValue();

        // Checked before any parameter is read, so a null bean never reaches introspection.
        if (bean == null)
        {
            lp.setResultMessage("Bean instance is null");
            return ERR_BAD_PARAM;
        }
        lp.getTagParamCount(count);
        if (count.intValue() == 0)
        {
            lp.setResultMessage("[java_bean->setproperty] member tag requires at least one parameter of type string (property name).");
            return ERR_BAD_PARAM;
        }
        final LassoValue p = new LassoValue();
        lp.getTagParam(0, p);
        pname = p.name();
        if (pname.length() == 0)
        {
            lp.setResultMessage("java property name cannot be empty.");
            return ERR_BAD_PARAM;
        }
        try
        {
            // test for '*'
            if ((pname.length() == 1) && (pname.equals("*")))
            {
                // Sets every property that has a non-empty input column of the same name. Unknown
                // names are ignored.
                JavaBean.introspect(bean, lp);
            }
            // if it is called with a single parameter, the value comes from
            // the input column of that name:
            // [java_bean->setproperty('queryname')]
            else if (count.intValue() == 1)
            {
                // If no column of that name exists, nothing is set and the result stays 0.
                if (lp.findInputColumn(pname, p) == 0)
                {
                    // The same name serves as property name and column key. Errors for unknown
                    // properties depend on ignoreMethodNF.
                    JavaBean.introspecthelper(bean,
                            pname,
                            p.data(),
                            lp,
                            pname,
                            this.ignoreMethodNF);
                }
            }
            // if it is called in this pattern
            // [java_bean->setProperty(-param='queryname', -value='xxxxx')]
            // This can be a problem if someone named a query param -value and -param
            else if (lp.findTagParam("-name", p) == 0)
            {
                // The property name comes from the first parameter, and the value comes from the
                // input column named by -name.
                final String param = p.data();
                // A missing column passes null. privateIntrospector returns early on a null scalar
                // value, so the property keeps its old value.
                JavaBean.introspecthelper(bean,
                        pname,
                        (lp.findInputColumn(param, p) == 0) ? p.data() : null,
                        lp,
                        param,
                        this.ignoreMethodNF);
            }
            else
            {
                if (lp.findTagParam("-param", p) == 0)
                {
                    // Same as the -name form, but with the column named by -param.
                    final String param = p.data();
                    JavaBean.introspecthelper(bean,
                            pname,
                            (lp.findInputColumn(param, p) == 0) ? p.data() : null,
                            lp,
                            param,
                            this.ignoreMethodNF);
                }
                else
                    // do it manually the old fashioned way
                    if (count.intValue() == 2)
                    {
                        // The second parameter is read into p, overwriting the first.
                        lp.getTagParam(1, p);
                        if (p.name().equalsIgnoreCase("-value"))
                        {
                            value = p.data();
                        }
                        else
                        // they passed something like [type->setProperty('aname', 'avalue')]
                        {
                            // A positional second argument carries its value in name().
                            value = p.name();
                        }

                        // Only this literal mode goes through setBeanProperty. That means add
                        // methods and generic setProperty/put style methods can be used only here,
                        // and never from column data.
                        final java.beans.BeanInfo beanInfo =
                                java.beans.Introspector.getBeanInfo(bean
                                        .getClass());
                        JavaBean.setBeanProperty(bean,
                                pname,
                                value,
                                beanInfo,
                                this.ignoreMethodNF);

                    }
            }
        }
        catch (final Exception e)
        {
            // Errors from every mode end here: -1 with the exception message.
            lp.setResultMessage(e.getMessage());
            result = -1;
        }

        return result;
    }

    /**
     * Member tag handler for java_bean->onCreate member
     */

    public int jb_onCreate(final LassoCall lp, final int userParam)
    {
        // Accepts any parameters and leaves bean unchanged, so a bean's state comes only from the
        // creating tag.
        final int result = 0;

        // Parameters
        final IntValue count = new IntValue();
        lp.getTagParamCount(count);

        return result;
    }

    /**
     * Member tag handler for java_bean->onDestroy member
     */

    public int jb_onDestroy(final LassoCall lp, final int userParam)
    {
        // Dropping the reference lets the wrapped object be collected once nothing else refers to
        // it.
        final int result = 0;
        /* release the bean */
        bean = null;
        return result;
    }

    /**
     * Member tag handler for java_bean->onConvert member
     */

    public int jb_onConvert(final LassoCall lp, final int userParam)
    {
        // Output is the wrapped object's toString, or a fixed placeholder when bean is null.
        return lp.outputTagData((bean != null) ? bean.toString()
                : "java_bean: (null)");
    }

    /**
     * Member tag handler for java_bean->onSerialize member
     */

    public int jb_onSerialize(final LassoCall lp, final int userParam)
    {
        final int result = 0;
        String xml = null;
        try
        {
            // Encoder failures become InvalidParameter with the exception message.
            xml = passivateXml();
        }
        catch (final Exception x)
        {
            lp.setResultMessage(x.getMessage());
            return LassoErrors.InvalidParameter;
        }
        // A null bean gives no XML, so nothing is output and 0 is returned.
        return (xml != null) ? lp.outputTagData(xml) : result;
    }

    /**
     * Member tag handler for java_bean->onUnserialize member
     */

    public int jb_onUnserialize(final LassoCall lp, final int userParam)
    {
        // Replaces bean with the first object decoded from the XML in the first parameter. An
        // empty or missing parameter returns 1.
        final int result = 0;
        // Parameters
        final IntValue count = new IntValue();
        final LassoValue p = new LassoValue();
        int paramCount;
        lp.getTagParamCount(count);
        paramCount = count.intValue();
        if (paramCount == 0)
        {
            lp.setResultMessage("[java_bean->onUnserialize] member tag requires one parameter of type xml string");
            return 1;
        }
        else
        {
            // The XML is expected in name(), that is, as a positional parameter.
            if ((lp.getTagParam(0, p) == 0) && (p.name() != null)
                && (p.name().length() != 0))
            {
                try
                {
                    // Decoding errors become InvalidParameter with the exception message, and bean
                    // keeps its previous value.
                    activateXml(p.name());
                }
                catch (final Exception x)
                {
                    lp.setResultMessage(x.getMessage());
                    return LassoErrors.InvalidParameter;
                }
            }
            else
            {
                lp.setResultMessage("[java_bean->onUnserialize] member tag requires one parameter of type xml string");
                return 1;
            }
        }
        return result;
    }

    /**
     * Member tag handler for java->beanProperties Member
     * Lists the names of the java object's bean properties, except "class"
     */

    public int jb_listProperties(final LassoCall lp, final int userParam)
    {
        // Returns the property names of the wrapped object as a Lasso array. For a Class object,
        // it returns the properties of the class it stands for.
        int result = 0;
        BeanInfo bi = null;
        Class clazz = null;

        if ((bean == null) && (this.clazz == null))
        {
            lp.setResultMessage("Null Java object (bean)");
            return LassoErrors.InvalidMemoryObject;
        }

        clazz = (bean instanceof Class) ? (Class) bean : bean.getClass();
        try
        {
            bi = java.beans.Introspector.getBeanInfo(clazz);
        }
        catch (final IntrospectionException e)
        {
            lp.setResultMessage("Could not retrieve bean info: "
                    + e.getMessage());
            return -1;
        }

        // List all properties
        final java.beans.PropertyDescriptor[] pds = bi.getPropertyDescriptors();
        final Vector lassoTypes = new Vector(pds.length);

        for (int i = 0; i < pds.length; i++)
        {

            // "class" is skipped ignoring case, because every object has it through getClass.
            if (!pds[i].getName().equalsIgnoreCase("class"))
            {
                final LassoTypeRef pt = new LassoTypeRef();
                // The first allocation failure stops the loop, and its status becomes the tag's
                // result.
                result = lp.typeAllocString(pt, pds[i].getName());
                if (result != 0)
                {
                    break;
                }
                else
                {
                    lassoTypes.add(pt);
                }
            }
        }

        // The array is built only when every name was allocated.
        if (result == 0)
        {
            final LassoTypeRef arrayRef = new LassoTypeRef();
            result =
                    lp
                            .typeAllocArray(arrayRef,
                                    (LassoTypeRef[]) lassoTypes
                                            .toArray(new LassoTypeRef[lassoTypes
                                                    .size()]));
            if (result == 0)
            {
                result = lp.returnTagValue(arrayRef);
            }
        }
        return result;
    }

    /**
     * Member tag handler for java->beanMethods Member
     * Lists the java object's exposed methods
     */

    public int jb_listMethods(final LassoCall lp, final int userParam)
    {
        // Lists every method descriptor name, including public methods inherited from Object.
        // Overloads appear once each, so an object's list holds "wait" three times.
        int result = 0;
        BeanInfo bi = null;
        Class clazz = null;

        if ((bean == null) && (this.clazz == null))
        {
            lp.setResultMessage("Null Java object (bean)");
            return LassoErrors.InvalidMemoryObject;
        }

        clazz = (bean instanceof Class) ? (Class) bean : bean.getClass();
        try
        {
            bi = java.beans.Introspector.getBeanInfo(clazz);
        }
        catch (final IntrospectionException e)
        {
            lp.setResultMessage("Could not retrieve bean info: "
                    + e.getMessage());
            return -1;
        }

        // List all methods
        final java.beans.MethodDescriptor[] pds = bi.getMethodDescriptors();
        final Vector lassoTypes = new Vector(pds.length);

        for (int i = 0; i < pds.length; i++)
        {
            {
                pds[i].getName();
                final LassoTypeRef pt = new LassoTypeRef();
                // Stops at the first allocation failure, and that status is returned.
                result = lp.typeAllocString(pt, pds[i].getName());
                if (result != 0)
                {
                    break;
                }
                else
                {
                    lassoTypes.add(pt);
                }
            }
        }

        // The array is allocated only if every name succeeded.
        final LassoTypeRef arrayRef = new LassoTypeRef();
        if (result == 0)
        {
            result =
                    lp
                            .typeAllocArray(arrayRef,
                                    (LassoTypeRef[]) lassoTypes
                                            .toArray(new LassoTypeRef[lassoTypes
                                                    .size()]));
            if (result == 0)
            {
                result = lp.returnTagValue(arrayRef);
            }
        }
        return result;
    }

    /**
     * Use this member to invoke a Java method on your bean
     */
    public int jb_callMethod(final LassoCall lp, final int userParam)
    {
        // Invokes the Java method named by the called tag. When no method matches and the name is
        // "get", it falls back to 1-based element access for Object[], Dictionary and Collection
        // beans.
        int result = 0;
        final LassoValue tag = new LassoValue();
        final IntValue count = new IntValue();

        lp.getTagParamCount(count);
        // The tag name is the member name used in Lasso, and it is matched against Java method
        // names.
        lp.getTagName(tag);

        final String name = tag.name();
        final Vector methods = new Vector();
        java.beans.BeanInfo beanInfo = null;
        Class clazz = null;

        // For a Class bean, the methods searched are those of the class it stands for.
        clazz = (bean instanceof Class) ? (Class) bean : bean.getClass();

        // Get BeanInfo (MethodDescriptor[])
        try
        {
            beanInfo = java.beans.Introspector.getBeanInfo(clazz);
        }
        catch (final IntrospectionException e)
        {
            // An introspection failure is only printed. methods then stays empty, and the tag
            // reports that no method was found.
            System.out.println("Could not retrieve bean info");
        }

        // Find all methods that can match the tag name and parameter count
        if (beanInfo != null)
        {
            java.lang.reflect.Method m;
            final java.beans.MethodDescriptor[] beanMethods =
                    beanInfo.getMethodDescriptors();

            for (int k = 0; k < beanMethods.length; k++)
            {
                m = beanMethods[k].getMethod();

                // Names match ignoring case and the parameter count must be exact. For example, a
                // call to getname with no arguments matches getName(). Several overloads with the
                // same count are all kept.
                if (Modifier.isPublic(m.getModifiers())
                        && name.equalsIgnoreCase(m.getName())
                        && (m.getParameterTypes().length == count.intValue()))
                {
                    methods.add(m);
                }
            }
        }

        // check for array->get
        if ((methods.size() == 0) && name.equalsIgnoreCase("get"))
        {
            final LassoValue p = new LassoValue();
            int ix;
            if (lp.getTagParam(0, p) == 0)
            {
                // The index is parsed from name(). This is outside any try, so a non-numeric index
                // throws NumberFormatException out of the tag.
                ix = Integer.parseInt(p.name());
            }
            else
            {
                lp.setResultMessage("The tag array->get requires one parameter");
                return LassoErrors.InvalidParameter;
            }

            if (bean instanceof Object[])
            {
                final Object[] dval = (Object[]) bean;
                // ix is 1-based
                if ((ix < 1) || (ix > dval.length))
                {
                    // Indexes below 1 are rejected with the same message as indexes past the end.
                    lp
                            .setResultMessage("Invalid parameter was passed to array->get. The specified index '"
                                    + ix
                                    + "' was greater than the array size");
                    return LassoErrors.InvalidParameter;
                }
                // For example, get(1) returns dval[0].
                return lp.returnTagValue(convert(lp, dval[ix - 1]));
            }

            else if (bean instanceof Dictionary)
            {

                final Dictionary dval = (Dictionary) bean;
                // ix is 1-based
                if ((ix < 1) || (ix > dval.size()))
                {
                    lp
                            .setResultMessage("Invalid parameter was passed to array->get. The specified index '"
                                    + ix
                                    + "' was greater than the array size");
                    return LassoErrors.InvalidParameter;
                }
                else
                {
                    // Position follows the key enumeration order, which for a Hashtable is not
                    // insertion order.
                    final Enumeration keys = dval.keys();
                    // Skips ix-1 keys. For ix=3 the loop skips two keys, and the third key is
                    // used.
                    while (--ix > 0)
                    {
                        keys.nextElement();
                    }
                    final Object key = keys.nextElement();
                    final LassoTypeRef map = new LassoTypeRef();
                    // Returns the entry as a pair of the converted key and value.
                    lp.typeAllocPair(map, convert(lp, key), convert(lp, dval
                            .get(key)));
                    return lp.returnTagValue(map);
                }
            }

            else if (bean instanceof Collection)
            {

                final Collection dval = (Collection) bean;
                // ix is 1-based
                if ((ix < 1) || (ix > dval.size()))
                {
                    lp
                            .setResultMessage("Invalid parameter was passed to array->get. The specified index '"
                                    + ix
                                    + "' was greater than the array size");
                    return LassoErrors.InvalidParameter;
                }
                else
                {
                    final Iterator it = dval.iterator();
                    // Advances ix-1 elements, so the element returned is the ix-th in iteration
                    // order.
                    while (--ix > 0)
                    {
                        it.next();
                    }

                    return lp.returnTagValue(convert(lp, it.next()));
                }
            }

        }
        // Report error when no method is found
        if (methods.size() == 0)
        {
            // Also reached by a get call on a bean that is none of the three container types,
            // including primitive arrays such as int[].
            lp.setResultMessage("No method with the name '" + name
                    + "' was found in the class " + clazz.getName());
            return LassoErrors.InvalidParameter;
        }

        // Convert params
        final Object[] params = convertTagParams(lp, 0);
        // Find the best matching method when there is more than one
        java.lang.reflect.Method m;
        if (methods.size() > 1)
        {
            // With several overloads of equal arity, Introspect.selectMethod chooses one using the
            // converted arguments.
            m = Introspect.selectMethod(methods, params);
        }
        else
        {
            m = (java.lang.reflect.Method) methods.firstElement();
        }

        // Invoke the method on the bean instance
        try
        {
            // For a Class bean, the Class object is the invoke target. The result goes through
            // convert, so a void method gives a Lasso null.
            return lp.returnTagValue(convert(lp, m.invoke(bean, params)));
        }
        catch (final java.lang.reflect.InvocationTargetException x)
        {

            // Report the exception thrown by the invoked method
            Throwable t = x.getCause();
            // Reports the exception thrown inside the Java method rather than the reflective
            // wrapper.
            if (t == null)
            {
                t = x.getTargetException();
            }
            lp.setResultMessage("Error invoking Java method: "
                    + ((t != null) ? t : x).getMessage());
            return -1;
        }
        catch (final java.lang.IllegalAccessException x)
        {
            // IllegalAccessException returns -2 and is kept apart from failures inside the method.
            lp.setResultMessage("Error invoking Java method (illegal access): "
                    + x.getMessage());
            return -2;
        }
        catch (final Throwable x)
        {
            // Other failures, such as IllegalArgumentException from argument types the method does
            // not accept, return -3 and print a stack trace.
            lp.setResultMessage(x.getMessage());
            x.printStackTrace();
            return -3;
        }
    }

    /**
     * Prints a one-line description of a call to standard output. For String.length() with no
     * arguments, it prints "Method => int java.lang.String.length() [];".
     */
    private void debugMethod(final java.lang.reflect.Method m,
            final Object[] params)
    {
        final StringBuffer sb = new StringBuffer("Method => ");
        sb.append(m.getReturnType().getName()).append(' ').append(
                m.getDeclaringClass().getName()).append('.')
                .append(m.getName()).append('(');

        // The parameter type list is indexed by params.length, one entry per supplied argument.
        final Class[] parameters = m.getParameterTypes();
        for (int i = 0; i < params.length; i++)
        {
            if (i > 0)
            {
                sb.append(", ");
            }
            sb.append(parameters[i].getName());

        }
        sb.append(')');
        if (params != null)
        {
            sb.append(" [");
            for (int i = 0; i < params.length; i++)
            {
                if (i > 0)
                {
                    sb.append(',');
                }
                sb.append(params[i]);

            }
            sb.append(']');
        }
        sb.append(';');
        // Goes to standard output, not to the Lasso result message.
        System.out.println(sb.toString());
    }

    /**
     * Returns serialized object in XML format
     */
    private String passivateXml() throws Exception
    {

        // A null bean gives null, which jb_onSerialize treats as nothing to output.
        if (bean == null)
        {
            return null;
        }
        else
        {
            // Introspection runs on the bean's class before encoding, so introspection failures
            // surface as exceptions to jb_onSerialize.
            final BeanInfo bi = Introspector.getBeanInfo(bean.getClass());
            final PropertyDescriptor propertyDescriptor[] =
                    bi.getPropertyDescriptors();
            final String[] ignoredProperties =
                    new String[propertyDescriptor.length];

            // Collect the names of all bean properties
            for (int i = 0; i < propertyDescriptor.length; i++)
            {
                ignoredProperties[i] = propertyDescriptor[i].getName();
            }

            final ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // XMLEncoder writes the object graph through persistence delegates, which works from
            // public properties and constructors.
            final XMLEncoder encoder = new XMLEncoder(bos);

            // Write bean to stream
            encoder.writeObject(bean);
            // close() writes the closing XML and flushes. The stream content is complete only
            // after this call.
            encoder.close();
            // The bytes are decoded with the platform default charset.
            return bos.toString();
        }
    }

    /**
     * Loads serialized object in XML format. Expects passivated bean to
     * be the first statement.
     */
    private void activateXml(final String xml) throws Exception
    {

        // getBytes uses the platform default charset, matching passivateXml.
        final ByteArrayInputStream bis = new ByteArrayInputStream(xml.getBytes());
        final XMLDecoder decoder = new XMLDecoder(new ByteArrayInputStream(xml.getBytes()));
        // Only the first object in the stream is read. If the stream holds no object, readObject
        // throws ArrayIndexOutOfBoundsException, which jb_onUnserialize reports as
        // InvalidParameter.
        bean = decoder.readObject();
        // The decoder is closed after bean is replaced, so a failure while closing leaves the new
        // object in place.
        decoder.close();
    }

    void javaLastException(final long rc)
    {
        // Hands the recorded throwable to setResult along with rc.
        setResult(rc, this.lastException);
    }

    void javaClearException()
    {
        // Clears the throwable recorded by raiseError(long, Throwable).
        this.lastException = null;
    }

    /**
     * Records a failure without throwing. The callers return their own result code afterward.
     */
    void raiseError(final long rc, Throwable throwable)
    {
        // Unwraps a reflective call failure so that the recorded throwable is the one raised
        // inside the Java method.
        if (throwable instanceof InvocationTargetException)
        {
            final Throwable t =
                    ((InvocationTargetException) throwable)
                            .getTargetException();
            if (t != null)
            {
                throwable = t;
            }
        }
        this.lastException = throwable;
    }

    /**
     * Each static raiseError overload always throws, so no code after a call to one of them runs.
     */
    private static void raiseError(final Exception e) throws LassoException
    {
        throw new LassoException(e);
    }

    /**
     * The message is passed unchanged, for example "lasso.error.beans.nullbean".
     */
    private static void raiseError(final String message)
            throws LassoException
    {
        throw new LassoException(message);
    }

    private static void raiseError(final String message, final String name)
            throws LassoException
    {
        // For example, ("unknown bean property name", null) gives "unknown bean property
        // name(property:null)".
        throw new LassoException(message + "(property:" + name + ")");
    }

    private static void raiseError(final String message,
            final String name,
            final String bean) throws LassoException
    {
        // For example, ("lasso.error.beans.noproperty", "age", "Person") gives
        // "lasso.error.beans.noproperty(property:age, bean:Person)".
        throw new LassoException(message + "(property:" + name + ", bean:"
                + bean + ")");
    }

    private static void raiseError(final String message,
            final String name,
            final String type,
            final String bean) throws LassoException
    {
        // Adds the property type between name and bean, for example "(property:age, type:int,
        // bean:Person)".
        throw new LassoException(message + "(property:" + name + ", type:"
                + type + ", bean:" + bean + ")");
    }

    private static void raiseError(final String message,
            final String name,
            final String type,
            final String bean,
            final String editor) throws LassoException
    {
        // Uses attribute, type, name and info labels in place of the property and bean labels of
        // the other overloads.
        throw new LassoException(message + "(attribute:" + name + ", type:"
                + type + ", name:" + bean + ", info:" + editor + ")");
    }

    private static void setResult(final long rc, final Object result)
    {
        if (result == null)
        {
            return;
        }
    }

    /**
     * True for the wrapper and primitive forms of byte, short, int and long, and for BigInteger.
     * The Java-to-Lasso convert, by contrast, sends BigInteger to the -ref fallback.
     */
    private static boolean isIntegerType(final Class c)
    {
        if (c.equals(Integer.class))
        {
            return true;
        }
        if (c.equals(Long.class))
        {
            return true;
        }
        if (c.equals(Byte.class))
        {
            return true;
        }
        if (c.equals(Short.class))
        {
            return true;
        }
        if (c.equals(Integer.TYPE))
        {
            return true;
        }
        if (c.equals(Long.TYPE))
        {
            return true;
        }
        if (c.equals(Byte.TYPE))
        {
            return true;
        }
        if (c.equals(Short.TYPE))
        {
            return true;
        }
        if (c.equals(BigInteger.class))
        {
            return true;
        }
        return false;
    }

    /**
     * True for the wrapper and primitive forms of float and double, and for BigDecimal.
     */
    private static boolean isDecimalType(final Class c)
    {
        if (c.equals(Float.class))
        {
            return true;
        }
        if (c.equals(Double.class))
        {
            return true;
        }
        if (c.equals(Float.TYPE))
        {
            return true;
        }
        if (c.equals(Double.TYPE))
        {
            return true;
        }
        if (c.equals(BigDecimal.class))
        {
            return true;
        }
        return false;
    }

    /**
     * True for String, StringBuffer and both char forms, the same set the Java-to-Lasso convert
     * treats as strings.
     */
    private static boolean isStringType(final Class c)
    {
        if (c.equals(String.class))
        {
            return true;
        }
        if (c.equals(StringBuffer.class))
        {
            return true;
        }
        if (c.equals(Character.class))
        {
            return true;
        }
        if (c.equals(Character.TYPE))
        {
            return true;
        }
        return false;
    }

    /**
     * Set by raiseError(long, Throwable), cleared by javaClearException and read by
     * javaLastException. It is per instance, so each wrapped object keeps its own last failure.
     */
    private Throwable lastException = null;
    /**
     * Passed by jb_setProperty to every property setter call. As a boolean field it starts false,
     * so unknown property names there raise errors.
     */
    private boolean ignoreMethodNF;
    private boolean useDeepIntrospection = true;

    /* Objects handed to Lasso as opaque -ref values, keyed by a running number */
    private static java.util.Hashtable tempStore =
            new java.util.Hashtable();
    /**
     * Both fields are static, so keys and stored objects are shared by every instance and thread.
     * Hashtable synchronizes each call and incrementAndGet gives each caller a distinct key. In
     * this class, an entry is removed only when jb_useClass consumes its -ref.
     */
    private static java.util.concurrent.atomic.AtomicInteger tempKey =
            new java.util.concurrent.atomic.AtomicInteger();
}
