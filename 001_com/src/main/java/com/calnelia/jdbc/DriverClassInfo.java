package com.calnelia.jdbc;

import java.sql.Driver;

import javax.sql.ConnectionPoolDataSource;
import javax.sql.DataSource;
import javax.sql.XADataSource;

/**
 * The purpose of this class is to help sort between potential JDBC driver candidates.
 */ 
public class DriverClassInfo implements Comparable
{
	/** The driver is unknown, and probably unuseable to us. */
	public static final int TYPE_UNKNOWN = 0;
	
	/** The driver supports the javax.sql.ConnectionPoolDataSource interface. */
	public static final int TYPE_POOLING = 1;
	
	/** The driver supports the javax.sql.XADataSource interface. */
	public static final int TYPE_XA = 2;
	
	/** The driver supports the java.sql.Driver interface. */
	public static final int TYPE_DRIVER = 3;
	
	/** The driver supports the javax.sql.DataSource interface. */
	public static final int TYPE_DATASOURCE = 4;
	
	private Class _driver;
	private int _type;
	
	/**
	 * Initializes this class. Use DriverClassInfo.TYPE_* constants for the second parameter. 
	 */
	public DriverClassInfo(Class driver, int type)
	{
		_driver = driver;
		_type = type;
	}
	
	/**
	 * Returns the class type, according to the constants defined in this class.
	 */
	public int getType()
	{
		return _type;
	}
	
	/**
	 * Returns the actual encapsulated class for this info object.
	 */
	public Class getDriver()
	{
		return _driver;
	}

	/**
	 * This method is used to sort between various JDBCDriver classes. For another DriverClassInfo it
	 * returns 0 if both have the same type, 1 if this type is greater than the specified one, or -1
	 * otherwise. Any other object is compared by hash code.
	 */
	public int compareTo(Object obj)
	{
		if (obj instanceof DriverClassInfo)
		{
			DriverClassInfo info = (DriverClassInfo) obj;
			
			if (info._type == _type)
				return 0;
			
			return (info._type < _type) ? 1 : -1;
		}
		
		return new Integer(hashCode()).compareTo(new Integer(obj.hashCode()));
	}

	public static int getDataSourceType(Class driverClass)
	{
		if (XADataSource.class.isAssignableFrom(driverClass))
			return 2;
		
		if (ConnectionPoolDataSource.class.isAssignableFrom(driverClass))
			return 1;
		
		if (DataSource.class.isAssignableFrom(driverClass))
			return 4;
		
		if (Driver.class.isAssignableFrom(driverClass))
			return 3;
		
		return 0;
	}
}
