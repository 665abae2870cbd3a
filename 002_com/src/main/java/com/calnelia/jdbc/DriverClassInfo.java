/*
 * Pairs a class with one of the integer type codes and classifies a class into such a code by
 * checking which JDBC interface it implements. Ordering by type code lets a sorted list put lower
 * codes first, and getDataSourceType loads each interface class only on first use.
 */
package com.calnelia.jdbc;

public class DriverClassInfo implements java.lang.Comparable {

public static final int TYPE_UNKNOWN = 0;
public static final int TYPE_POOLING = 1;
public static final int TYPE_XA = 2;
public static final int TYPE_DRIVER = 3;
public static final int TYPE_DATASOURCE = 4;

private Class _driver;
private int _type;

public DriverClassInfo(Class driver, int type) {
	_driver = driver;
	_type = type;
}

public int getType() {
	return _type;
}

public Class getDriver() {
	return _driver;
}

public int compareTo(Object obj) {
	if (obj instanceof DriverClassInfo) {
		DriverClassInfo info = (DriverClassInfo)obj;
		if (info._type == _type) return 0;
		// Ascending by type code, so after sorting POOLING (1) comes before XA (2), DRIVER (3) and
		// DATASOURCE (4); e.g. this=1 and other=3 gives 3 < 1 false, so -1.
		return (info._type < _type) ? 1 : -1;
	} else {
		// Any other object is ordered by comparing the two hash codes as integers.
		return new Integer(hashCode()).compareTo(new Integer(obj.hashCode()));
	}
}

/**
 * Interface classes cached here, each null until getDataSourceType first needs it.
 */
static Class xaDataSourceClass;		// XADataSource
static Class connectionPoolDataSourceClass;	// ConnectionPoolDataSource
static Class dataSourceClass;		// DataSource
static Class driverClass;			// Driver

/**
 * Returns the datasource type specified by <code>clazz</code> parameter.
 * @param clazz the class that is checked for being one of the JDBC
 * datasource class types.
 * @return one of <code>DriverClassInfo.TYPE_UNKNOWN</code>, 
 * <code>DriverClassInfo.TYPE_POOLING</code>, 
 * <code>DriverClassInfo.TYPE_XA</code>, 
 * <code>DriverClassInfo.TYPE_DRIVER</code>, or 
 * <code>DriverClassInfo.TYPE_DATASOURCE</code>.
 */
public static int getDataSourceType(Class clazz) {
	if (xaDataSourceClass == null) {
		xaDataSourceClass = loadClassForName("javax.sql.XADataSource");
	}
	
	// Checked in the order XA, pooling, plain DataSource, then Driver, so a class implementing
	// several of these gets the first match.
	if (xaDataSourceClass.isAssignableFrom(clazz)) {
		return DriverClassInfo.TYPE_XA;
	} else {
		if (connectionPoolDataSourceClass == null) {
			connectionPoolDataSourceClass = loadClassForName("javax.sql.ConnectionPoolDataSource");
		}
		if (connectionPoolDataSourceClass.isAssignableFrom(clazz)) {
			return DriverClassInfo.TYPE_POOLING;
		} else {
			if (dataSourceClass == null) {
				dataSourceClass = loadClassForName("javax.sql.DataSource");
			}
			if (dataSourceClass.isAssignableFrom(clazz)) {
				return DriverClassInfo.TYPE_DATASOURCE;
			}
		}
	}
	
	if (driverClass == null) {
		driverClass = loadClassForName("java.sql.Driver");
	}
	if (driverClass.isAssignableFrom(clazz)) {
		return DriverClassInfo.TYPE_DRIVER;
	}

	return DriverClassInfo.TYPE_UNKNOWN;
}

static Class loadClassForName(String name) {
	Class aClass = null;
	try {
		aClass = Class.forName(name);
	} catch (ClassNotFoundException e) {
		// A missing interface class is rethrown as an Error, which a caller catching Exception
		// does not intercept.
		throw new NoClassDefFoundError(e.getMessage());
	}
	return aClass;
}

}
