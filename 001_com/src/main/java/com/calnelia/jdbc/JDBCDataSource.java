/*
 * Connects a host scripting runtime's datasource calls to one JDBC driver module. DS_FUNC receives
 * a numeric action and a LassoCall, borrows a pooled Connection when the action needs one,
 * dispatches to a do* or format* handler and always closes that connection afterwards. Each host
 * id gets a Host that wraps the driver in a ConnectionPoolDataSource (DBCP's DriverAdapterCPDS for
 * a java.sql.Driver, otherwise a JNDI Reference resolved through an ObjectFactory) beneath a
 * SharedPoolDataSource, cached in the hosts table and bound in JDBCLoader's naming context.
 * Quoting, catalog and schema rules are learned once by initialize() from DatabaseMetaData, and a
 * jdbc_drivers row read through the native StoreManExecute can override them. The remaining
 * helpers convert values between LassoTypeRef and Java objects for reflective DatabaseMetaData
 * calls, and build SQL fragments.
 */
package com.calnelia.jdbc;

import com.cytetro.lassopro.FloatValue;
import com.calnelia.lassopro.IntValue;
import com.calnelia.lassopro.LassoCall;
import com.calnelia.lassopro.LassoDSModule;
import com.calnelia.lassopro.LassoOperators;
import com.calnelia.lassopro.LassoTypeRef;
import com.calnelia.lassopro.LassoValue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.Vector;

import javax.naming.NamingException;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;
import javax.naming.spi.NamingManager;
import javax.naming.spi.ObjectFactory;
import javax.sql.ConnectionPoolDataSource;
import javax.sql.DataSource;
import javax.sql.PooledConnection;
import javax.sql.XADataSource;

import org.apache.commons.dbcp.cpdsadapter.DriverAdapterCPDS;
import org.apache.commons.dbcp.datasources.SharedPoolDataSource;

/**
 * One instance serves one driver module and registers itself in the static datasources table when
 * it is constructed. The type field selects the connection path: 3 is a java.sql.Driver, 4 is a
 * basic DataSource (the constructor refuses it, but formatSetDriver accepts it when isCPDS
 * passes), 0 means no driver, and other values are treated as pooling DataSource classes.
 */
final class JDBCDataSource extends LassoDSModule
{
	private static final String version = "JDBC Connector for Lasso Professional 8.5, v3.1 (4/5/2006)";
	/**
	 * Platform line separator, used by debug() and by the multi-line log text.
	 */
	private static String EOL = System.getProperty("line.separator");
	/**
	 * Negative status codes that handlers return as the action result. DS_FUNC returns
	 * ERR_BAD_CONN when it needs a pooled connection and cannot get one, and ERR_BAD_COMMAND for
	 * any action id that no case handles.
	 */
	private static final int  ERR_READ_PROPS		= -10950,
							  ERR_BAD_COMMAND		= -10948,
							  ERR_BAD_URL			= -10949,
							  ERR_BAD_CONN			= -609,
							  ERR_NOT_FOUND			= -1728,
							  ERR_BAD_PARAM 		= -9956,
							  ERR_DELETE			= -9957,
							  ERR_UPDATE			= -9958,
							  ERR_ADD				= -9959,
							  ERR_OTHER				= -3000;
	/**
	 * Ids of the reflection tag actions. DS_FUNC names them in its log through
	 * DEBUG_TAG_NAMES[actionID - ACTION_ACCEPTS_URL], so these values must stay consecutive from
	 * 128 and in the same order as that array.
	 */
	private static final int ACTION_ACCEPTS_URL		= 128,
							 ACTION_PROPERTY_INFO	= 129,
							 ACTION_DRIVER_INFO 	= 130,
							 ACTION_META_INFO		= 131,
					 		 ACTION_HOST_INFO		= 132,
							 ACTION_DRIVER_CLASSES  = 133,
							 ACTION_SET_DRIVER		= 134,
							 ACTION_DELETE_HOST		= 135;
	/**
	 * Property names that may appear in a host's connection string. setPoolAttributes applies
	 * max-active, max-idle, max-wait-time, test-query and the three test flags to the DBCP pool,
	 * and getPoolProperties lists four of them with default values.
	 */
	public static final String POOL_MAX_ACTIVE    = "max-active";
	public static final String POOL_MAX_IDLE      = "max-idle";
	public static final String POOL_MAX_WAIT      = "max-wait-time";
	public static final String POOL_SWEEP_PERIOD  = "sweep-run-time";
	public static final String TEST_VALIDATE_QUERY = "test-query";
	public static final String TEST_WHILE_IDLE    = "test-while-idle";
	public static final String TEST_ON_RETURN     = "test-on-return";
	public static final String TEST_ON_BORROW     = "test-on-borrow";
	public static final String POOL_MAX_TIME      = "max-pool-time";
	public static final String LOGIN_MAX_WAIT     = "login-timeout";
	
	//context property names
	private static final String[] ENV_NAME_KEYS			= {"serverName", "portNumber", "user", "password", "databaseName"};
	/**
	 * Keys of the map that formatPropertyInfo builds for each property. Their order must match the
	 * slots 0 to 4 of propertyValuesRef in that method.
	 */
	private static final String[] PROPERTY_INFO_KEYS 	= {"name", "value", "required", "description", "choices"};
	/**
	 * Indexed directly by action id 0 to 14. Entry 11 is bracketed because DS_FUNC has no case 11,
	 * so that id falls to the default branch.
	 */
	private static final String[] DEBUG_ACTION_NAMES 	=
	{
		"ACTION_INIT",     "ACTION_TERM",  "ACTION_EXISTS",   "ACTION_DB_NAMES",  "ACTION_TABLE_NAMES",
		"ACTION_SEARCH",   "ACTION_ADD",   "ACTION_UPDATE",   "ACTION_DELETE",   "ACTION_INFO",
		"ACTION_SQL",      "[ACTION_RANDOM]", "ACTION_SCHEMA_NAMES",    "ACTION_CLOSE",    "ACTION_TICKLE"
	};
	private static final String[] DEBUG_TAG_NAMES =
	{
		"TAG_ACCEPTS_URL", "TAG_PROPERTY_INFO", "TAG_DRIVER_INFO",
		"TAG_META_INFO",   "TAG_HOST_INFO",     "TAG_DRIVER_CLASSES",
		"TAG_DRIVER_SET",  "TAG_HOST_REMOVE"
	};
	/**
	 * Its seven columns map, in this order, onto the fields that initialize() may override. ifnull
	 * turns SQL NULL into the text NULL so each column can be skipped. The caller appends the
	 * quoted driver class name after the trailing "driver_name = ".
	 */
	private static final String QRY_SELECT_INFO = "SELECT ifnull(catalogs_supported, 'NULL'), ifnull(schemas_supported, 'NULL'), " +
												  "ifnull(quote_identifier, 'NULL'), ifnull(quote_escape, 'NULL'), " +
												  "ifnull(catalog_separator, 'NULL'), " +
												  "ifnull(statement_terminator, 'NULL'), ifnull(typeconvert_supported, 'NULL') " +
												  "FROM jdbc_drivers WHERE driver_name = ";
	/**
	 * Shared by every instance. Keys are module names, and a later constructor with the same
	 * module name replaces the earlier entry.
	 */
	private static Hashtable datasources	= new Hashtable();// moduleName [String] -> JDBCDataSource
	/**
	 * Keys are the decimal text of the host id from LassoCall.getDataHostID. getPooledConnection
	 * drops an entry and builds a new one when the server name or credentials differ.
	 */
	private Hashtable		hosts			= new Hashtable();// host id [String] -> Host
	private String			fileName		= null;
	/**
	 * DriverClassInfo entries for the classes found with this driver. The first entry's package
	 * becomes moduleName, formatDriverClasses lists them all, and formatSetDriver may only switch
	 * to one of them.
	 */
	private Vector			friends			= null;
	private String			moduleName		= "unknown";
	/**
	 * Looked up lazily from security_datasources by module name. It stays 0 while no row exists,
	 * so the lookup is retried on later calls.
	 */
	private int				datasourceID	= 0;
	//Current driver settings
	private Class	source					= null;
	private int		type					= 0;
	/**
	 * Built once by formatPropertyInfo for DataSource types from a fresh instance's Reference.
	 * Keys are address types and values are their content as text.
	 */
	private Hashtable defaults 				= null;
	//Global driver settings - computed when initialized
	private boolean _Inited					= false;
	private String  _QuoteCharacter 		= "";
	private boolean _SupportsSchemas		= false; // otherwise, catalogs
	private boolean _SupportsCatalogs		= false; // otherwise, schemas
	private boolean _SupportsConvert		= true;
	private String  _SchemaName				= "";
	private String  _CatalogSeparator		= ".";
	private String  _StatementTerminator	= "";
	private String  _EscapeCharacter		= "'";
	/**
	 * Right-hand identifier quote, set equal to _QuoteCharacter at the end of initialize(). It is
	 * not updated when a jdbc_drivers row later overrides the quote.
	 */
	private String  _RQ						= _QuoteCharacter;
	private Timer 	timer;

	private boolean _debugging				= true;
	private boolean _useXConn				= false;
	private long ticks						= 0;
	/**
	 * Created only for type 3, either in the constructor or in formatSetDriver. acceptsURL,
	 * version numbers, property info and addNewDriverInfo all read it.
	 */
	private Driver driver           = null;  // save loaded JDBC Driver
	private boolean isNew					= false;

	//native methods
	private native void registerJDBCModule(String moduleName, String moduleGroup, int moduleId);			//called on initialization
	/**
	 * Runs SQL against the runtime's own store and returns rows of column strings. Callers treat a
	 * null or empty result as no row.
	 */
	private static native String[][] StoreManExecute(String sql);

	/**
	 * Tells whether a class can back a pool as a ConnectionPoolDataSource. It must be
	 * Referenceable and either implement that interface, or be a DataSource or XADataSource that
	 * declares both getPooledConnection overloads. getMethod throws NoSuchMethodException rather
	 * than returning null, so an absent overload reaches the catch and returns false.
	 */
	static boolean isCPDS(Class source)
	{
		if (!Referenceable.class.isAssignableFrom(source)) {
			System.out.println("Class is not Referenceable");
			return false;
		}
		if (ConnectionPoolDataSource.class.isAssignableFrom(source))
			return true;
		if (!DataSource.class.isAssignableFrom(source) && !XADataSource.class.isAssignableFrom(source)) {
			System.out.println("Class is not DataSource nor XADataSource");
			return false; // Referenceable but not a DS
		}
		try {
			// Both overloads must resolve: getPooledConnection() and getPooledConnection(String,
			// String). formatSetDriver relies on this check before it accepts a type 4 class.
			Method getPC0 = source.getMethod("getPooledConnection", null);
			Method getPC2 = source.getMethod("getPooledConnection", new Class[] { String.class, String.class });
			System.out.println("GetPooledConnection: "+getPC0+"/"+getPC2);
			if (getPC0 == null || getPC2 == null) // Not CPDS
				return false;
			else // Implements CPDS
				return true;
		}
		catch (NoSuchMethodException nsme)
		{ nsme.printStackTrace(); return false; } // Not CPDS
	}


	/*****************************************************************************************************************
	 * DataSource Adapter class - used to convert a DataSource to a ConnectionPoolDataSource.                        *
	 * This will allow our DBCP pool to use the DataSource.                                                          *
	 *****************************************************************************************************************/
	class DataSourceAdapter implements ConnectionPoolDataSource, Referenceable
	{
		/**
		 * The wrapped DataSource and the two reflective overloads. The constructor sets an
		 * overload to null when it is not public, which makes the getPooledConnection methods
		 * below go straight to getConnection.
		 */
		private DataSource _ds;
		private Method mGetPooledConnection, mGetPooledConnectionNoArgs;
		
		/**
		 * Refuses a null source and any class lacking getReference or either getPooledConnection
		 * overload. The lookups share one try block, so the first missing method leaves the later
		 * ones null, and the null check then throws InstantiationException.
		 */
		public DataSourceAdapter(DataSource ds) throws InstantiationException
		{
			_ds = ds;
			if (ds == null)
				throw new InstantiationException("DataSource is null");
			else {
				Method getRef = null;
				try {
					getRef = ds.getClass().getMethod("getReference", null);
					mGetPooledConnectionNoArgs = ds.getClass().getMethod("getPooledConnection", null);
					mGetPooledConnection = ds.getClass().getMethod("getPooledConnection", 
						new Class[] { String.class, String.class });
				}
				catch (NoSuchMethodException nsme) {
				}
			
				if (mGetPooledConnectionNoArgs == null || mGetPooledConnection == null ||
					getRef == null)
					throw new InstantiationException("Basic DataSources not supported");
				if (!Modifier.isPublic(mGetPooledConnection.getModifiers()))
					mGetPooledConnection = null;
				if (!Modifier.isPublic(mGetPooledConnectionNoArgs.getModifiers()))
					mGetPooledConnectionNoArgs = null;
			}
		}
		
		public int getLoginTimeout() throws SQLException { return _ds.getLoginTimeout(); }
		public PrintWriter getLogWriter() throws SQLException { return _ds.getLogWriter(); }
		public java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException { throw new java.sql.SQLFeatureNotSupportedException(); }
		/**
		 * Invokes the no-argument overload reflectively. An SQLException thrown inside it is
		 * unwrapped and rethrown unchanged. Any other reflective failure falls through to
		 * _ds.getConnection(), whose result is cast to PooledConnection.
		 */
		public PooledConnection getPooledConnection() throws SQLException
		{
			if (mGetPooledConnectionNoArgs != null)
			{
				try {
					return (PooledConnection)mGetPooledConnectionNoArgs.invoke(_ds, null);
				}
				catch (IllegalAccessException iae)
				{
				}
				catch (InvocationTargetException ite)
				{
					// getCause is tried first and getTargetException second. Both give the
					// exception thrown by the invoked method.
					Throwable t = ite.getCause();
					if (t == null)
						t = ite.getTargetException();
					if (t != null && t instanceof SQLException)
						throw (SQLException)t;
				}
			}
			return (PooledConnection)_ds.getConnection();
		}
		/**
		 * Same flow as the no-argument form, passing the credentials both to the reflective call
		 * and to the getConnection fallback.
		 */
		public PooledConnection getPooledConnection(String username, String password) throws SQLException
		{
			if (mGetPooledConnection != null)
			{
				try {
					return (PooledConnection)mGetPooledConnection.invoke(_ds, username, password);
				}
				catch (IllegalAccessException iae)
				{
				}
				catch (InvocationTargetException ite)
				{
					Throwable t = ite.getCause();
					if (t == null)
						t = ite.getTargetException();
					if (t != null && t instanceof SQLException)
						throw (SQLException)t;
				}
			}
			return (PooledConnection)_ds.getConnection(username, password);
		}
		public void setLoginTimeout(int n) throws SQLException { _ds.setLoginTimeout(n); }
		public void setLogWriter(PrintWriter out) throws SQLException { _ds.setLogWriter(out); }
		public Reference getReference() throws NamingException { return ((Referenceable)_ds).getReference(); }
	};


	/**
	 * Formats a Reference's class name, factory location, factory name, size and every address as
	 * text. Any exception is printed, and the text built up to that point is returned.
	 */
	private static String dump(Reference ref)
	{
		StringBuffer sb = new StringBuffer();
		try { 
			sb.append("ClassName: ").append(ref.getClassName());
			sb.append("\nFactoryClassLocation: ").append(ref.getFactoryClassLocation());
			sb.append("\nFactoryClassName: ").append(ref.getFactoryClassName());
			sb.append("\nSize: ").append(ref.size());
			for (Enumeration e = ref.getAll(); e.hasMoreElements();) {
				RefAddr ra = (RefAddr)e.nextElement();
				sb.append("RefAddr: ").append(ra.getType()).append('=').append(ra.getContent());
			}
		} catch (Exception e) { e.printStackTrace(); }
		return sb.toString();
	}
	/**
	 * Returns one line per address, each led by EOL and a tab. A null address prints as "Ref.El:
	 * null" and null content as "null". For example, a reference holding serverName=db1 gives
	 * "<ref>: " followed by a line "\tRef.El: serverName=db1".
	 */
	private static String debug(Reference ref)
	{
		StringBuffer sb = new StringBuffer("" + ref + ": ");

		for (Enumeration rae = ref.getAll(); rae.hasMoreElements();)
		{
			RefAddr ra = (RefAddr)rae.nextElement();
			if (ra == null) {
				sb.append(EOL).append("\tRef.El: null");
				continue;
			}
			sb.append(EOL).append("\tRef.El: ").append(ra.getType()).append('=').append((ra.getContent()==null)?"null":ra.getContent());
		}
		return sb.toString();
	}

	/************************************
	 * Host Inner Class 				*
	 * ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ *
	 * Host identifier class            *
	 *                                  *
	 ************************************/
	class Host
	{
		private int id;
		/**
		 * Server text exactly as the call supplied it, such as "db1" or "db1:5432".
		 * getPooledConnection compares it to the call's server name to detect changed settings.
		 */
		private String url;			//server name or IP + port
		private String name;
		private String user;
		private String password;
		/**
		 * Kept only when setPoolAttributes received a non-empty property set. Otherwise it stays
		 * null.
		 */
		private Properties properties;
		/**
		 * The pooled source that ds draws physical connections from. Set once at the end of the
		 * constructor.
		 */
		private ConnectionPoolDataSource cpds = null;
		private SharedPoolDataSource ds = null;

	  /**
	   * Builds the pool for one host. svalue.name() is the server and svalue.data() is an
	   * &-separated property string, while vauth carries the user in name() and the password in
	   * data(). Any failure throws, and getPooledConnection turns that into a null connection. A
	   * successful build ends with the Host bound under "jdbc/" plus its id.
	   */
	  public Host(int id, LassoValue svalue, LassoValue vauth) throws ClassNotFoundException, InstantiationException, IllegalAccessException, NamingException
	  {
			String urlName = svalue.name();
			// A blank server is refused before anything is created, so no pool or binding exists
			// for it.
			if (urlName == null || urlName.trim().length() == 0)
			{
				throw new InstantiationException("Could not create new instance of " + source.getName() + " class: missing connection string or serverName property.");
			}
			url = urlName;
			this.id = id;
			user = vauth.name();
			password = vauth.data();
			ConnectionPoolDataSource dS = null;
			// Passing null makes parsePropsURL start from an empty Properties. An empty property
			// string therefore yields an empty set rather than null.
			Properties props = JDBCDataSource.this.parsePropsURL(null, svalue.data());

			// A plain Driver goes through DBCP's adapter, which takes the driver class name and
			// the server text as its JDBC URL. The Reference and factory steps below are skipped,
			// and props only affect the pool settings.
			if (type == 3) { // Old-style JDBC driver
				_log("JDBC properties: "+((props.size() == 0) ? "<n/a>" : (EOL+props.toString())));
				dS = new DriverAdapterCPDS();
				((DriverAdapterCPDS)dS).setDriver(source.getName());
				((DriverAdapterCPDS)dS).setUrl(url);
			}
			else {
				// A basic DataSource reaches this point only through formatSetDriver. The adapter
				// supplies the pooling interface, and its constructor throws unless the class
				// exposes the needed methods.
				if (type == 4) // "basic" JDBC DataSource
					dS = new DataSourceAdapter((DataSource)source.newInstance());
				else // CPDS
				{
					dS = (ConnectionPoolDataSource)source.newInstance();
					_log("New driver instance: "+dS);
				}
			
				/* Now let's ask JDBC Driver nicely to return to us a valid DataSource */
				Reference ref = ((Referenceable)dS).getReference();
				ObjectFactory factory = null;
				String factoryName = ref.getFactoryClassName();
				// Two drivers report factory names that cannot be loaded as given, so they are
				// rewritten first. The second case also builds a new Reference whose class name
				// has ".base." changed to ".slbase.", then copies every address across in order.
				if (factoryName != null) {
					_log("Loading ObjectFactory class: "+factoryName);
					Class factoryClazz = null;
					try {
						// The Openbase driver reports its package name as the factory class name.
						if (JDBCDataSource.this.moduleName.equals("com.openbase.jdbc") && factoryName.equals("com.openbase.jdbc"))
						{
							factoryName = "com.openbase.jdbc.ObObjectFactory";
						}
						// DataDirect drivers: use the "com.ddtek.jdbcx.slbase." factory and class names instead of "base".
						if (factoryName.equals("com.ddtek.jdbcx.base.BaseDataSourceFactory"))
						{
							factoryName = "com.ddtek.jdbcx.slbase.BaseDataSourceFactory";
							Reference ref2 = new Reference(ref.getClassName().replaceAll("\\.base\\.", ".slbase."), factoryName,
																	   ref.getFactoryClassLocation());
							int sz = ref.size();
							for (int n = 0; n < sz; n++)
								ref2.add(ref.get(n));
							ref = ref2;
						}
						//use this classLoader access the objectfactory class
						factoryClazz = (Class)Class.forName(factoryName);
					} catch (ClassNotFoundException cnf) {
						_log("Could not load ObjectFactory class: "+cnf.getMessage());
						if (_debugging)
							cnf.printStackTrace();
					}
					if (factoryClazz != null) {
						factory = (ObjectFactory)factoryClazz.newInstance();
						_log("Found ObjectFactory: "+factoryName);
					}
				}
				// Splits the server text at its first colon. For example, "db1:5432" yields
				// serverName "db1" and both portNumber and port "5432", while "db1" yields
				// serverName "db1" and no port addresses.
				int port = url.indexOf(':');
				String portString = (port > -1 ? url.substring(port+1) : null);
				String host = (port > -1 ? url.substring(0, port) : url);
				addRefAddr(ref, new StringRefAddr("serverName", host));
				if (portString != null) {
					addRefAddr(ref, new StringRefAddr("portNumber", portString));
					addRefAddr(ref, new StringRefAddr("port", portString));
				}
				// The user goes under "userName" when the template already has that address, and
				// under "user" otherwise. Empty credentials add nothing, which leaves any template
				// value in place.
				if (user != null && user.length() > 0)
					addRefAddr(ref, new StringRefAddr((ref.get("userName") != null ? "userName" : "user"), user));
				if (password != null && password.length() > 0)
					addRefAddr(ref, new StringRefAddr("password", password));
				String dbName = props.getProperty("databaseName");
				if (dbName != null && dbName.length() > 0)
					addRefAddr(ref, new StringRefAddr("databaseName", dbName));
				// Copies every other non-empty property into the Reference, including pool keys
				// such as max-active. Names handled above are skipped case-insensitively, so the
				// connection string cannot override the server, port or credentials.
				for (Iterator i = props.entrySet().iterator(); i.hasNext();)
				{
					Map.Entry entry = (Map.Entry)i.next();
					String name = (String)entry.getKey();
					if (name != null && !entry.getValue().equals("") &&
						!name.equalsIgnoreCase("port") &&
						!name.equalsIgnoreCase("portNumber") &&
						!name.equalsIgnoreCase("password") &&
						!name.equalsIgnoreCase("userName") &&
						!name.equalsIgnoreCase("user") &&
						!name.equalsIgnoreCase("serverName") &&
						!name.equalsIgnoreCase("databaseName"))
					{
						addRefAddr(ref, new StringRefAddr(name, (String)entry.getValue()));
					}
				}
				_log("Properties: "+props);
				debug(ref);
				try
				{
					// The property set is passed as the naming environment. A null result is
					// logged while debugging and then turns into the InstantiationException below.
					Object obj = null;
					if (factory != null)
					{
						obj = factory.getObjectInstance(ref, null, null, props);
					}
					else
					{
						obj = NamingManager.getObjectInstance(ref, null, null, props);
					}
					if (obj == null && _debugging) {
						StringBuffer sb = new StringBuffer("Error instantiating DataSource using arguments: ");
						sb.append(debug(ref));
						_log(sb.toString());
					}
					dS = (ConnectionPoolDataSource)obj;
				}
				catch (Throwable e)
				{
					dS = null;
					_log("Exception in NamingManager.getObjectInstance:");
					if (e != null && e instanceof NamingException)
						e = ((NamingException)e).getRootCause();
					e.printStackTrace();
				}
				if (dS == null)
				{
					throw new InstantiationException("Could not create new instance of " + source.getName() + " class.");
				}
			}
			/* Create the shared connection pool on top of the ConnectionPoolDataSource */
			cpds = dS;
			ds = new SharedPoolDataSource();
			ds.setConnectionPoolDataSource(cpds);
			setPoolAttributes(props);
			javax.naming.Context ctx = JDBCLoader.getContext();
			_log("Binding to "+ctx);
			// rebind replaces any earlier object under the same id. The bound object is this Host,
			// which close() later unbinds.
			JDBCLoader.getContext().rebind("jdbc/"+id, this);
			_log("Host initialization complete.");
		}
		
		/**
		 * Adds an address, or replaces the first one of the same type at its original position.
		 * For example, [serverName=a, port=1] plus port=2 becomes [serverName=a, port=2]. An
		 * address with a null type is ignored.
		 */
		void addRefAddr(Reference ref, RefAddr ra)
		{
			if (ra == null || ra.getType() == null) {
				return;
			}
			int replacedIndex = -1;
			for (int i = 0; i < ref.size(); i++) {
				RefAddr tra = ref.get(i);
				if (tra != null && tra.getType() != null && tra.getType().equals(ra.getType())) {
					replacedIndex = i;
					break;
				}
			}
			// if ra already exists in ref then replace it, otherwise add ra to ref
			if (replacedIndex != -1) {
				ref.remove(replacedIndex);
				ref.add(replacedIndex, ra);
			} else {
				ref.add(ra);
			}
		}
		/**
		 * Passes the caller's credentials straight to the shared pool.
		 */
		Connection getConnection(String user, String password) throws SQLException {
			return ds.getConnection(user, password);
		}
	  /**
	   * Reads the server and credentials from the call and returns null when no server name is
	   * present.
	   */
	  Connection getConnection(LassoCall lccall) throws SQLException
		{
			LassoValue svalue = new LassoValue(), vauth = new LassoValue();
			
  		if (lccall.getDataHost(svalue, vauth) != 0 || svalue.name() == null || svalue.name().length() == 0) {
   			_log("Missing host info: "+(svalue.isEmpty() ? "<null>" : svalue.toString())+", "+(vauth.isEmpty() ? "<null>" : vauth.toString()));
   			return null;
   		} return getConnection(vauth.name(), vauth.data());
		}
		/**
		 * Unbinds the name first and then closes the pool. An exception is logged rather than
		 * thrown, so closeAll moves on to the next host.
		 */
		void close()
		{
			try {
				JDBCLoader.getContext().unbind("jdbc/"+id);
				ds.close();
			}
			catch (Exception e) { _log("Exception in Host.close()"); e.printStackTrace(); }
		}
		/**
		 * With no properties nothing changes, so DBCP's own defaults remain and properties stays
		 * null. When properties exist but max-wait-time is absent, the wait is set to 10000 ms.
		 * Numeric values go through Integer.parseInt, so a malformed number throws out of the Host
		 * constructor. Each test flag is true only for "true" in any letter case.
		 */
		void setPoolAttributes(Properties props)
		{
			boolean haveProps = (props != null && props.size() > 0);
			_log("Setting pool properties"+(haveProps ? (": "+props) : "..."));
			if (!haveProps)
				return;
			String val;
			val = props.getProperty(POOL_MAX_ACTIVE);
			if (val != null)
				ds.setMaxActive(Integer.parseInt(val));
			val = props.getProperty(POOL_MAX_WAIT, "10000");
			if (val != null)
				ds.setMaxWait(Integer.parseInt(val));
			val = props.getProperty(POOL_MAX_IDLE);
			if (val != null)
				ds.setMaxIdle(Integer.parseInt(val));
			val = props.getProperty(TEST_VALIDATE_QUERY);
			if (val != null)
				ds.setValidationQuery(val);
			val = props.getProperty(TEST_ON_BORROW);
			if (val != null)
				ds.setTestOnBorrow(new Boolean(val));
			val = props.getProperty(TEST_ON_RETURN);
			if (val != null)
				ds.setTestOnReturn(new Boolean(val));
			val = props.getProperty(TEST_WHILE_IDLE);
			if (val != null)
				ds.setTestWhileIdle(new Boolean(val));
			properties = props;
		}
		Properties getProperties() { return properties; }
		String getURL()			{ return url;		}
		int getID()				{ return id;		}
	}
	
	/**
	 * Hands the module name to the native side under the "DS_FUNC" group, which names the dispatch
	 * method.
	 */
	public void registerLassoModule() {
		registerJDBCModule(moduleName, "DS_FUNC", 0);
	}
	
  /**
   * Refuses a basic DataSource and instantiates the Driver for type 3. No pools or hosts are
   * created here, since they appear on the first call. moduleName becomes the package of the first
   * friend's class, or of source when there are no friends.
   */
  public JDBCDataSource(Class source, int type, String fileName, Vector friends) throws Exception
	{
		if (type == 4)
			throw new IllegalArgumentException("\"Basic\" JDBC DataSources not supported.");
		if (type == 3)
			driver = (Driver)source.newInstance();
		this.fileName = fileName;
		this.source = source;
		moduleName = source.getPackage().getName();
		
		this.friends = friends;
		this.type = type;
		if (friends != null && friends.size() > 0)
			moduleName = ((DriverClassInfo)(friends.get(0))).getDriver().getPackage().getName();
		else
			moduleName = source.getPackage().getName();

		// Does not registerJDBCModule() and load datasource - during dormant state
		  _debugging = JDBCLoader.isDebugging();
		// Registration under moduleName replaces any earlier instance with the same package name.
		datasources.put(moduleName, this);
	}

	public String toString() {
		return "JDBCDataSource['"+moduleName+"',id="+type+",file="+fileName+",class="+source.getName()+"]";
	}
	/**
	 * Dispatches one action from the runtime. A non-zero return is an error status and 0 is
	 * success. SQLExceptions become a status through updateResultStatus, while other exceptions
	 * propagate to the caller. Any connection borrowed here is closed in the finally block, which
	 * returns it to the pool.
	 */
	int DS_FUNC(LassoCall lccall, int actionID, LassoValue aparams) {
		int rc = ERR_BAD_COMMAND;
		Connection conn = null;
		long tic = System.currentTimeMillis();
		// Ids below 15 are logged by action name and ids 128 to 135 by tag name, while any other
		// id is logged by number.
		if (actionID < DEBUG_ACTION_NAMES.length)
			_log("> Executing "+DEBUG_ACTION_NAMES[actionID] + (aparams != null ? " with params: "+aparams : ":"));
		else if (actionID >= ACTION_ACCEPTS_URL && actionID < ACTION_ACCEPTS_URL + DEBUG_TAG_NAMES.length)
			_log("> Executing "+DEBUG_TAG_NAMES[actionID-ACTION_ACCEPTS_URL]+"...");
		else
			_log("> Executing action "+actionID + (aparams != null ? " with params: "+aparams : ":"));
		//acquire host access
		try
		{
			// Chooses which actions get a pooled connection first: ids 2 to 127, which already
			// include 14, plus ACTION_META_INFO. For example, id 9 (info) borrows one, while id
			// 130 (driver info) and ids 0 and 1 run without one. ACTION_HOST_INFO therefore
			// receives a null connection.
			if ((actionID > 1 && actionID < ACTION_ACCEPTS_URL) || actionID == 14 || actionID == ACTION_META_INFO)
			{
				conn = getPooledConnection(lccall);
				if (conn == null) {
					String emsg = "JDBC Connector could not establish datasource connection";
					lccall.setResultMessage(emsg);
					_log(emsg);
					return ERR_BAD_CONN;
				}
			}
			// Ids without a case, including 11 and anything above 135, leave rc at
			// ERR_BAD_COMMAND.
			switch (actionID)
			{
				case 0 : // ACTION_INIT
					rc = doInit(lccall); break;
				case 1 : // ACTION_TERM
					rc = doTerm(lccall); break;
				case 2 : // ACTION_EXISTS
					rc = doExists(lccall, aparams.data(), conn); break;
				case 3 : // ACTION_DB_NAMES
					rc = doDBNames(lccall, conn); break;
				case 4 : // ACTION_TABLE_NAMES
					rc = doTableNames(lccall, aparams.data(), conn); break;
				case 5 : // ACTION_SEARCH
					// the parameter should be a SQL/query command, build at the LassoDS level (TAG)
					rc = doSearch(lccall, aparams.data(), conn); break;
				case 6 : // ACTION_ADD
					rc = doAdd(lccall, aparams.data(), conn); break;
				case 7 : // ACTION_UPDATE
					rc = doUpdate(lccall, aparams.data(), conn); break;
				case 8 : // ACTION_DELETE
					rc = doDelete(lccall, aparams.data(), conn); break;
				case 9 : // ACTION_INFO
				  rc = doInfo(lccall, aparams.data(), conn);
			  		break;
				case 10 : // ACTION_SQL
					rc = doSQL(lccall, aparams.data(), conn, true); break;
				case 12 : // ACTION_SCHEMA_NAMES
					rc = doSchemaNames(lccall, conn); break;
				case 13 : // ACTION_CLOSE
					rc = doClose(lccall); break;
				case 14 : // ACTION_TICKLE
					rc = doTickle(lccall, conn); break;
				case ACTION_ACCEPTS_URL :
					rc = formatAcceptsURL(lccall, aparams.data()); break;
				case ACTION_PROPERTY_INFO:
					rc = formatPropertyInfo(lccall, aparams); break;
				case ACTION_DRIVER_INFO :
					rc = formatDriverInfo(lccall); break;
				case ACTION_META_INFO :
					rc = formatMetaInfo(lccall, conn); break;
				case ACTION_HOST_INFO:
					rc = formatHostInfo(lccall, conn); break;
				case ACTION_DRIVER_CLASSES :
					rc = formatDriverClasses(lccall); break;
				case ACTION_SET_DRIVER:
					rc = formatSetDriver(lccall, aparams); break;
				case ACTION_DELETE_HOST:
					rc = formatDeleteHost(lccall, aparams); break;
				default:
	 	 			break;
			}
		}
		catch (SQLException sqle)
		{
			_log(sqle.getMessage(), sqle);
			rc = updateResultStatus(lccall, sqle);
		}
		finally
		{
			// Only the connection borrowed above is closed here. A replacement connection from
			// doSQL's retry is closed inside doSQL.
			try
			{
				if (conn!=null) conn.close();
			}
			catch (SQLException sqle){}
		}
		_log("Action exec time: "+(System.currentTimeMillis()-tic)+" msec");
		return rc;
	}

	/**
	 * Closes every host pool. The closed Host objects stay in the table, and formatSetDriver
	 * clears it after calling this.
	 */
	void closeAll()
	{
		for (Enumeration i = hosts.elements(); i.hasMoreElements(); ((Host)i.nextElement()).close());
	}

	private void configure(LassoCall call)
	{
	}
	/** Retrieve a connection from the host/pool associated with the method call. **/
	private Connection getPooledConnection(LassoCall lccall) throws SQLException
	{
		// ptarget is created but not read in this method.
		LassoValue svalue = new LassoValue(), vauth = new LassoValue(), ptarget = new LassoValue();
		Host tbleHost = null;
    IntValue lpid = new IntValue(); // host id of the call

		// A call without a server name gets no connection. DS_FUNC turns that null into
		// ERR_BAD_CONN.
		if (lccall.getDataHost(svalue, vauth) != 0 || svalue.name() == null || svalue.name().trim().length() == 0) {
			_log("Missing host info: "+svalue+", auth: "+vauth);
			return null;
		}
		//find active host
		if (datasourceID == 0)
			datasourceID = getDataSourceID(moduleName);
		// A host id of 0 is only logged. The cached lookup is skipped, so the URL search or a new
		// Host stored under key "0" follows.
		int hostID = 0;
		lccall.getDataHostID(lpid);
		hostID = lpid.intValue();
		if (hostID == 0) _log("Invalid host id (0)");
		else tbleHost = (Host)hosts.get(String.valueOf(hostID));
		// A cached host whose server, user or password differs from the call is closed and
		// dropped, so a pool with the new settings is built below.
		if (tbleHost != null && (!svalue.name().equals(tbleHost.url) || !vauth.name().equals(tbleHost.user) ||
							!vauth.data().equals(tbleHost.password))) {
			_log("Host settings have changed. Resetting host connections...");
			tbleHost.close();
			hosts.remove(String.valueOf(hostID));
			tbleHost = null;
		}
		// find host by URL - if exists
		if (tbleHost == null) {
			// If no host is cached under this id, any host with the same server text is reused,
			// compared case-insensitively. Its credentials are not compared, and it is not stored
			// again under the new id.
			for (Enumeration i = hosts.elements(); i.hasMoreElements(); ) {
				Host host = (Host)i.nextElement();
				if (host.getURL().equalsIgnoreCase(svalue.name())) {
					tbleHost = host;
					break;
				}
			}
			if (tbleHost == null) {
				try {
					_log("Adding new host [id="+hostID+", server="+svalue.name()+", user="+vauth.name()+']');
					// Any Throwable from the constructor, including a bad pool number, is logged
					// and gives a null connection.
					tbleHost = new Host(hostID, svalue, vauth);
				} catch (Throwable t) {
					_log("Could not create new Host: ", t);
					return null;
				}
				hosts.put(String.valueOf(hostID), tbleHost);
			}
		}
		// The connection uses the call's own credentials, passed through to the shared pool.
		Connection c = tbleHost.getConnection(vauth.name(), vauth.data());
		if (c == null) _log("Host returned null connection.");
		return c;
  }
  /**
   * Chooses a schema name. Unless forced, the call's schema parameter comes first. Next is the
   * name part of the host's auth value, and last the _SchemaName guessed by initialize(). For
   * example, with no schema parameter and a host auth name of "sales", the result is "sales".
   */
  private String getSchema(LassoCall call, boolean forced)
  {
  	int tagStatus = 0;
  	LassoValue constSchema = new LassoValue();
		
		// If not forced, get the VP_SchemaName tag param value (if exists, else ERR!)
  		if (!forced) {
  			tagStatus = call.getSchemaName(constSchema);
			if (constSchema.data() == null || constSchema.data().length() == 0)
				tagStatus = ERR_OTHER;
		}
		if (forced || tagStatus != 0) {
			tagStatus = call.getDataHost(null, constSchema, null);
			if (constSchema.name() != null && constSchema.name().length() != 0)
				constSchema.setData(constSchema.name());
			else
				tagStatus = ERR_OTHER;
		}
		if (tagStatus != 0)//return default, static schema name
			return _SchemaName;
		else
			return constSchema.data();
  }
	/**
	 * Reads an &-separated query string into Properties. The & signs become newlines before
	 * URL-decoding, so an encoded %26 stays inside its value, but an encoded newline starts a new
	 * entry. For example, "databaseName=shop&max-active=5" yields databaseName=shop and
	 * max-active=5. With a non-empty props argument, the new keys are merged in and win. An
	 * IOException leaves whatever was loaded so far.
	 */
	private Properties parsePropsURL(Properties props, String urlString)
	{

		if (props == null || props.size() == 0)
			props = new Properties();
		if (urlString == null || urlString.length() == 0)
		{
			return props;
		}

		Properties p2 = null;

		_log("Parsing JDBC properties: "+urlString);
		
		urlString = URLDecoder.decode(urlString.replace('&', '\n'));
		ByteArrayInputStream bais = new ByteArrayInputStream(urlString.getBytes());
		try {
			if (props.size() == 0)
				props.load(bais);
			else
			{
				p2 = new Properties();
				p2.load(bais);
				if (p2.size() > 0)
					props.putAll(p2);
			}
		}
		catch (IOException ioe)
		{ }
		return props;
	}
	/**
	 * Hand-written percent decoder. '+' becomes a space and "%XY" becomes the char with hex value
	 * XY, so "a%41+b" gives "aA b". A '%' with a non-hex first digit ends decoding and returns
	 * what was built so far. A '%' at the very end is copied as-is, and a '%' followed by one
	 * final hex digit yields that digit's value as a char.
	 */
	private static String decode(String s)
	{
		int i, len = s.length()-1;
		StringBuffer sb = new StringBuffer(len);

		for (i = 0; i <= len; i++) {
			char c = s.charAt(i);
			if (c == '+') {
				sb.append(' ');
			} else if (c == '%' && i < len) {
				int h1 = -1, h2 = -1;
				c = s.charAt(++i);

				if (c >= 'a' && c <= 'f')		h1 = c - 'a'+10;
				else if (c >= 'A' && c <= 'F')	h1 = c - 'A'+10;
				else if (c >= '0' && c <= '9')	h1 = c - '0';
				else return sb.toString(); //leave the corrupted one there

				if (i < len) {
					c = s.charAt(++i);
					if (c >= 'a' && c <= 'f')		h2 = c - 'a' + 10;
					else if (c >= 'A' && c <= 'F')	h2 = c - 'A' + 10;
					else if (c >= '0' && c <= '9')	h2 = c - '0';
					else h1 = -1; // invalid second digit yields '\uffff'

					if (h1 != -1)	h1 = h1 * 16 + h2;
				}
				sb.append((char)h1);
			} else
				sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Records the loaded Driver in jdbc_drivers, with its class, file, major and minor version,
	 * the current time from FormatAsSQLDate and the given flag in the certified column. It
	 * requires driver to be set, so it applies only to type 3.
	 */
	private void addNewDriverInfo(char supports)
	{
		StringBuffer builder = new StringBuffer("INSERT INTO jdbc_drivers (driver_name,file_name,version_major,version_minor,last_updated,certified) VALUES ('");
		builder.append(driver.getClass().getName()).append("','");
		builder.append(fileName).append("','");
		builder.append(driver.getMajorVersion()).append("','");
		builder.append(driver.getMinorVersion()).append("','");
		builder.append(FormatAsSQLDate(new Date())).append("','");
		builder.append(supports).append("')");
		StoreManExecute(builder.toString());
	}

	/**
	 * Returns the first column of the first row as an int, or 0 when there is no row. The name is
	 * spliced into the SQL text as given.
	 */
	private static int getDataSourceID(String moduleName)
	{
		//get the DataSource ID - if exists
		String tid = "SELECT id FROM security_datasources WHERE name='"+moduleName+"'";
		String[][] stids = StoreManExecute(tid);

		if (stids != null && stids.length > 0 && stids[0].length > 0)
			return Integer.parseInt(stids[0][0]);
		else
			return 0;
	}

	/**
	 * Same lookup pattern, restricted to one datasource id. Returns 0 when there is no match.
	 */
	private static int getDataHostID(String serverName, int datasourceID)
	{
		String tid = "SELECT id FROM security_datasource_hosts WHERE name='"+serverName+"' and id_datasource = "+datasourceID;
		String stids[][] = StoreManExecute(tid);
		if (stids != null && stids.length > 0 && stids[0].length > 0)
			return Integer.parseInt(stids[0][0]);
		else
			return 0;
	}

	/**
	 * Learns driver-wide SQL rules from the driver metadata. Each probe has its own try, so an
	 * unsupported call only resets its own setting. The order matters: metadata probes come first,
	 * then _RQ and _Inited are set, and only then are jdbc_drivers overrides applied, so a stored
	 * row beats what the driver reports.
	 */
	private void initialize(DatabaseMetaData dMeta_) throws SQLException
	{
		LassoCall.log(2, "Connected to "+dMeta_.getDatabaseProductName()+", "+dMeta_.getDatabaseProductVersion());
		//find the DB id
		String sql, tmp;
		String[][] sqlres;

		if (datasourceID == 0)
			datasourceID = getDataSourceID(moduleName);

		//check for quoting
		try
		{
			// JDBC returns a single space when quoted identifiers are unsupported. That value is
			// normalised to an empty string further down, before _RQ is copied from it.
			_QuoteCharacter = dMeta_.getIdentifierQuoteString();
		}
		catch (SQLException sqlex)
		{
			_log("Quoted identifiers not supported");
		}
		//check for schema support
		try
		{
			// Schemas count only when the driver both supports them in data statements and reports
			// a positive maximum schema-name length.
			_SupportsSchemas = dMeta_.supportsSchemasInDataManipulation();
			if (dMeta_.getMaxSchemaNameLength() < 1)
				_SupportsSchemas = false;
		}
		catch (SQLException sqle) {
			_SupportsSchemas = false;
			_log("Schemas not supported");
		}
		// if true, guess the default schema name
		if (_SupportsSchemas) {
			try
			{
				java.sql.ResultSet rs = null;
				String usrName = dMeta_.getUserName();
				if ((rs = dMeta_.getSchemas()) != null)
				{
					String sep = System.getProperty("line.separator");
					StringBuffer sbuf = new StringBuffer("Schemas: ");
					while (rs.next())
					{
						String s = rs.getString(1);
						sbuf.append(sep).append(s);
						if (s.equalsIgnoreCase("dbo") || s.equalsIgnoreCase("public") || s.equalsIgnoreCase(usrName))
						{
							_SchemaName = s;
							break;
						}
					}
					_log(sbuf.toString());
					rs.close(); rs = null;
				}
				else
					_log("Error retrieving schemas");
			} catch (SQLException sqle) {
				_log("Could not guess default schema");
			}
		}
		
		try
		{
			_SupportsCatalogs = dMeta_.supportsCatalogsInDataManipulation();
		}
		catch (SQLException sqlex)
		{
			_log("Catalog names not supported");
		}
    
		//if catalogs are supported, so should the method call getCatalogSeparator()
		try
		{
			// An empty or null separator turns catalog support off even when the flag above was
			// true.
			_CatalogSeparator = dMeta_.getCatalogSeparator();
			if (_CatalogSeparator == null || _CatalogSeparator.length() < 1)
				_SupportsCatalogs = false;
		}
		catch (SQLException sqlex)
		{
			_SupportsCatalogs = false;
			_log("Catalog separators not supported");
		}
		try
		{
			// A positive maximum catalog-name length turns support back on regardless of the
			// separator check. An exception here, including one from isCatalogAtStart, turns it
			// off.
			if (dMeta_.getMaxCatalogNameLength() > 0)
				_SupportsCatalogs = true;
			dMeta_.isCatalogAtStart();
		}
		catch (SQLException sqlex)
		{
			_SupportsCatalogs = false;
			_log("Max catalog name length not reported");
		}
		// Without catalogs, an empty separator falls back to "." so addTarget still produces
		// qualified names.
		if (!_SupportsCatalogs && (_CatalogSeparator == null || _CatalogSeparator.length() == 0))
		{
			_CatalogSeparator = ".";
		}
		
		// Conversion counts as supported only if general convert and all four INTEGER/VARCHAR and
		// DECIMAL/VARCHAR directions are supported.
		try {
			if (!(dMeta_.supportsConvert() && dMeta_.supportsConvert(Types.INTEGER, Types.VARCHAR) &&
				  dMeta_.supportsConvert(Types.VARCHAR, Types.INTEGER) && dMeta_.supportsConvert(Types.DECIMAL, Types.VARCHAR) &&
				  dMeta_.supportsConvert(Types.VARCHAR, Types.DECIMAL)))
				_SupportsConvert = false;
		} catch (SQLException sqle) {
			_SupportsConvert = false;
			_log("Implicit type conversion not supported");
		}
		
		if (_QuoteCharacter.equals(" "))
			_QuoteCharacter = "";
		_RQ = _QuoteCharacter;
		_Inited = true;

		// Overrides apply only when the row has exactly seven columns. A value of "Y" in any
		// letter case means true, and any other value that is not NULL means false.
		sql = QRY_SELECT_INFO + "'"+source.getName()+"'";
		sqlres = StoreManExecute(sql);

		// check if values are default or not
		if (sqlres != null && sqlres.length > 0 && sqlres[0].length == 7)
		{
			tmp = null;
			if ((tmp = sqlres[0][0]) != null && !tmp.equalsIgnoreCase("NULL"))
				_SupportsCatalogs = tmp.equalsIgnoreCase("Y");
			if ((tmp = sqlres[0][1]) != null && !tmp.equalsIgnoreCase("NULL"))
				_SupportsSchemas = tmp.equalsIgnoreCase("Y");
			if ((tmp = sqlres[0][2]) != null && !tmp.equalsIgnoreCase("NULL"))
				_QuoteCharacter = tmp;
			if ((tmp = sqlres[0][3]) != null && !tmp.equalsIgnoreCase("NULL"))
				_EscapeCharacter = tmp;
			if ((tmp = sqlres[0][4]) != null && !tmp.equalsIgnoreCase("NULL"))
				_CatalogSeparator = tmp;
			if ((tmp = sqlres[0][5]) != null && !tmp.equalsIgnoreCase("NULL"))
				_StatementTerminator = tmp;
			if ((tmp = sqlres[0][6]) != null && !tmp.equalsIgnoreCase("NULL"))
				_SupportsConvert = tmp.equalsIgnoreCase("Y");
		}
		if (_debugging)
		{
			String sep = System.getProperty("line.separator");
			_log(source.getName()+ " properties:" +
				  "\tseparator="+_CatalogSeparator+sep+
				  "\tquote_char="+_QuoteCharacter+sep+
				  "\tterminator="+_StatementTerminator+sep+
				  "\tuse_schema="+_SupportsSchemas+sep+
				  "\tuse_catalogs="+_SupportsCatalogs+sep+
				  "\tcan_convert="+_SupportsConvert);
		}
	}

	/**
	 * Initialises the shared settings once per module, not per host. The first connection's
	 * metadata decides them, and later calls return 0 at once. The finally block returns the
	 * connection to the pool even if initialize() throws.
	 */
	private int doInit(LassoCall call) throws SQLException
	{
		Connection conn = null;
		if (_Inited)
			return 0;

		if (_debugging)
			LassoCall.log(2, "Initializing datasource "+moduleName);
		//attempt to access and initialize the pool
		conn = getPooledConnection(call);
		if (conn == null) {
			LassoCall.log(0, "JDBC Connnector init failed: could not connect to datasource "+moduleName);
			return ERR_OTHER;
		}
		try {
			initialize(conn.getMetaData());
		} finally {
			conn.close(); //return connection to pool
		}
		if (!_Inited)
			return ERR_BAD_CONN;
		else
			return 0;
	}

	//ACTION_TERM: every host pool is closed.
	private int doTerm(LassoCall aparams)  throws SQLException
	{
		//close all pools
		closeAll();
		return 0;
	}
	/**
	 * Closes the connection the runtime kept on the call, if any. It does not use the connection
	 * DS_FUNC borrows.
	 */
	private int doClose(LassoCall call) throws SQLException
	{
		Connection c = (Connection)call.getDSConnection();

		if (c != null)
			c.close();
		return 0;
	}
	/**
	 * Runs a trivial query so the pool sees the connection in use. Failures are logged and the
	 * result is 0 either way.
	 */
	private int doTickle(LassoCall call, Connection conn) throws SQLException
	{
		String sql = "SELECT 1 AS COL";
		try {
			Statement st = conn.createStatement();
			st.execute(sql);
			st.close();
		} catch (SQLException sqle){
			_log("Exception in doTickle: ", sqle);
		}
		return 0;
	}

	/**
	 * Checks whether a database name exists, ignoring case. It searches the catalog list when
	 * catalogs are supported, the schema list when only schemas are, and otherwise compares with
	 * the connection's current catalog. For example, "Shop" matches a catalog named "shop". No
	 * match returns ERR_OTHER.
	 */
	private int doExists(LassoCall call, String aValue, Connection conn) throws SQLException
	{
		if (!_Inited)
			initialize(conn.getMetaData());
		//only testing the name
		int rc = ERR_OTHER;
		ResultSet rs = null;
		if (_SupportsCatalogs)
			rs = conn.getMetaData().getCatalogs();
		else if (_SupportsSchemas)
			rs = conn.getMetaData().getSchemas();
		else
		{
			try
			{
				if (aValue.equalsIgnoreCase(conn.getCatalog()))
					rc = 0;
			}
			catch (SQLException sqle){ }
			return rc;
		}

	  while (rs.next())
		{
			if (aValue.equalsIgnoreCase(rs.getString(1)))
			{
				rc = 0;
				break;
			}
		}
		rs.close();
		return rc;
	}
	/**
	 * Reports database names. With catalogs it adds each catalog and stops at the first non-zero
	 * add status. With only schemas it reports a single schema chosen by getSchema. Otherwise it
	 * reports the current catalog, or "(DEFAULT)" when that is unavailable.
	 */
	private int doDBNames(LassoCall call, Connection conn) throws SQLException
	{
		int rc = 0;
		if (!_Inited)
			initialize(conn.getMetaData());

		if (_SupportsCatalogs)
		{
      		ResultSet rs = conn.getMetaData().getCatalogs();
			StringBuffer sb = new StringBuffer("Catalogs: ");
			String sep = System.getProperty("line.separator");
			while (rs.next() && rc == 0)
			{
				rc = call.addDataSourceResult(rs.getString(1));
				sb.append(sep).append('\t').append(rs.getString(1));
			}
      _log(sb.toString());
			rs.close();
		}
		else if (_SupportsSchemas)
		{
			String res = getSchema(call, false );
			rc = call.addDataSourceResult(res);
			_log("Catalog (not supported, using schema):  "+res);
		}
		else
		{
			String catalog = null;
			try {
				catalog = conn.getCatalog();
			} catch (SQLException sqle) {
			}
			rc = call.addDataSourceResult((catalog != null ? catalog : "(DEFAULT)"));
			_log("Catalog:  "+conn.getCatalog());
		}
		return rc;
	}
	/**
	 * Lists every schema whatever _SupportsSchemas says. Results stop at the first non-zero add
	 * status, and an SQLException gives -1 instead of propagating.
	 */
	private int doSchemaNames(LassoCall lccall, Connection conn) throws SQLException
	{
		DatabaseMetaData dmd = conn.getMetaData();
		if (!_Inited)
			initialize(dmd);
		ResultSet rs = null;
		int rc = 0;
		try
		{
			rs = dmd.getSchemas();
			_log("Schemas: ");
			while (rs.next() && rc == 0)
			{
				System.out.print(".");
				_log('\t'+rs.getString(1));
				rc = lccall.addDataSourceResult(rs.getString(1));
			}
			rs.close();
		}
		catch (SQLException sqlex)
		{
			rc = -1;
			_log(sqlex.getMessage(), sqlex);
		}
		return rc;
	}
	/**
	 * aValue is the database name. Without catalog support it is used as the schema pattern and
	 * the catalog becomes null. When schemas are supported, the host's schema name, or failing
	 * that _SchemaName, then takes precedence. For example, with catalogs and schemas supported
	 * and no host schema, the call becomes getTables("shop", _SchemaName, "%", null), and column 3
	 * of each row is added as a table name.
	 */
	private int doTableNames(LassoCall lccall, String aValue, Connection conn) throws SQLException
	{
		DatabaseMetaData dmd = conn.getMetaData();

		if (!_Inited)
			initialize(dmd);
		int rc = 0;
		String schemaPattern = null;
		if (!_SupportsCatalogs)
		{
			if (_SupportsSchemas)
				schemaPattern = aValue;
			aValue = null;
		}

		if (_SupportsSchemas)
		{
			LassoValue vsch = new LassoValue();
			if (lccall.getDataHost(new LassoValue(), vsch, new LassoValue()) == 0 && vsch.name() != null && vsch.name().length() > 0)
				schemaPattern = vsch.name();
			else
				schemaPattern = _SchemaName;
		}

  		ResultSet rs = dmd.getTables(aValue, schemaPattern, "%", null);
		
		_log("Tables: ");
		while (rs.next() && rc == 0) 
		{
			System.out.print(".");
			_log('\t'+rs.getString(3));
			rc = lccall.addDataSourceResult(rs.getString(3));
		}
		rs.close();
		return rc;
	}

	/**
	 * Reports the column layout of a table or query. With no query, it builds "SELECT * FROM
	 * <target> WHERE 0=1", which returns no rows but full metadata. It returns ERR_BAD_PARAM when
	 * the call names no table or database.
	 */
	private int doInfo(LassoCall lcCall, String query, Connection conn) throws SQLException
	{
  	if (!_Inited)
			initialize(conn.getMetaData());

  	//get the default stuff right
		if (query == null || query.length() == 0)
		{
			StringBuffer qb = new StringBuffer("SELECT * FROM ");
			if (!addTarget(lcCall, qb))
				return ERR_BAD_PARAM;
			qb.append("WHERE 0=1").append(_StatementTerminator);
			query = qb.toString();
		}
		// For drivers under this one package prefix, everything from "WHERE" onward is cut. For
		// example, "SELECT * FROM t WHERE 0=1" runs as "SELECT * FROM t ".
		if (source.getName().startsWith("com.fourd.") && query.indexOf("WHERE") >= 0)
			query = query.substring(0, query.indexOf("WHERE"));
		Statement st = conn.createStatement();
		try {
			// Some drivers do not support setFetchSize()
			try { st.setFetchSize(1); } catch (SQLException sqle) {}
			ResultSet result = st.executeQuery(query);
			ResultSetMetaData meta = result.getMetaData();
			addColumnInfo(lcCall, meta);
			result.close();
		} finally {
			st.close();
		}
		return 0;
	}

	/**
	 * Runs any SQL text. With getResults false it uses executeUpdate and reports the affected row
	 * count. Otherwise it adds column info and rows to the call and reports the total row count. A
	 * retryable failure may replace conn, so `first` marks the connection that DS_FUNC still owns.
	 */
	private int doSQL(LassoCall lcCall, String query, Connection conn, boolean getResults) throws SQLException
	{
		if (query == null || query.length() == 0)
		{
			_log("Error executing SQL: empty statement");
			return ERR_BAD_PARAM;
		}
		IntValue intValue = new IntValue();
  	// Removes the nine characters of a trailing "WHERE 0=1" for this driver package. For example,
  	// "SELECT * FROM t WHERE 0=1" becomes "SELECT * FROM t ".
  	if (source.getName().startsWith("com.fourd.") && query.endsWith("0=1"))
  	{
  		query = query.substring(0, query.length()-9);
  	}
  	int rc = 0;
		// The statement is always handed to the call. When getIsStatementOnly reports 0, nothing
		// is executed and 0 is returned.
		lcCall.setActionStatement( query );
		if (lcCall.getIsStatementOnly() == 0)
   			return rc;

  	Statement st = null;
		Connection first = conn; // a retry replaces conn: the caller closes only the first
		// Defaults apply unless the call supplies values: skip 0 rows and return at most 50.
		int fetchCount=0, affectCount=0, skipRows=0, maxRows = 50;

		if( lcCall.getSkipRows( intValue ) == 0 )
			skipRows = intValue.intValue();
		if( lcCall.getMaxRows( intValue ) == 0 )
			maxRows = intValue.intValue();

		if (!_Inited)
			initialize(conn.getMetaData());
		ResultSet result = null;
		_log("SQL: "+query);
	  try
	  {
      // retry once when the connection was lost or the table was not found
      boolean sqlres = true;
      // Runs at most twice. A success sets nstries to 0 to leave the loop. Trace: the first pass
      // sees 2 and leaves 1. A retryable failure closes conn, borrows another and continues. The
      // second pass sees 1 and leaves 0, so a second failure rethrows.
      for (int nstries=2; (nstries--) > 0;)
       try
       {
        st = conn.createStatement();
   			if (!getResults)
   			{
   				affectCount = st.executeUpdate(query);
   				rc = lcCall.setNumRowsFound(affectCount);
   				st.close(); st=null;
   				return rc;
   			}
        sqlres = st.execute(query);
        nstries = 0;
       }
       catch (SQLException sqle)
       {
        // Only SQLSTATE 08S01 and S0002 are retried. Any other state, or a null state, is rethrown
        // to the outer catch.
        if (sqle.getSQLState() != null && (sqle.getSQLState().equalsIgnoreCase("08S01") ||
            sqle.getSQLState().equalsIgnoreCase("S0002")) )
        {
         _log("[JDBC] SQLException SQLSTATE="+sqle.getSQLState()+". Retrying...");
         if (result != null)
         {
          result.close();
          result = null;
         }
         if (st != null) st.close();
         st=null;
         conn.close(); //PooledConnection will recover
         conn = getPooledConnection(lcCall);
         if (nstries < 1)
          throw sqle;
         continue;
        }
        else
         throw sqle;
       }
       // false from execute means an update count rather than a result set. That count is reported
       // as the rows found.
       if (!sqlres)
       {
        rc = lcCall.setNumRowsFound(st.getUpdateCount());
        st.close();st=null;
        return rc;
       }
      if (result == null && (result = st.getResultSet()) == null)
      {
        st.close(); st=null;
        lcCall.setResultMessage("Could not retrieve resultset.");
        return -1;
      }
      ResultSetMetaData meta = result.getMetaData();
      int fieldCount = meta.getColumnCount();
      addColumnInfo(lcCall, meta);
      String[] resRow = new String[fieldCount];
      // fetchCount counts every row read, and the first skipRows rows are only counted. maxRows
      // falls by one per added row, and the loop stops at 0. A negative maximum never reaches 0,
      // so all rows are added. For example, skip 10 and max 5 over 100 rows adds rows 11 to 15,
      // and the loop below then counts on to report 100.
      while (maxRows != 0 && result.next())
      {
       fetchCount++;
       if (fetchCount <= skipRows)
        continue;
       int count;
       for (count = 0; count < fieldCount; count++)
       {
        resRow[count] = result.getString(count+1);
       }
       // A non-zero status from addResultRow stops adding rows. The count below still runs, and rc
       // carries that status back to the caller.
       if ((rc = lcCall.addResultRow(resRow)) != 0)
       {
       	lcCall.setResultMessage("Couldn't add result row");
       	break;
       }
       maxRows--;
      }
      //move to end of result set to update fetch count - messy
      while (result.next())
       fetchCount++;
      lcCall.setNumRowsFound(fetchCount);
      result.close(); //always do this when done
      st.close(); st=null;
    }
    catch (SQLException sqle)
    {
     _log(sqle.getMessage(), sqle);
     rc = updateResultStatus(lcCall, sqle);
    }
    finally
    {
     // Closes a statement left open by an exception. The replacement connection is closed here,
     // while the first one is left to DS_FUNC.
     if (st != null)
     {
      st.close();
      _log("[JDBC] Closing statement " + st.toString());
     }
     if (conn != first && conn != null)
      conn.close();
    }
 		return rc;
	}

	/**
	 * A search must carry its SQL and returns rows. An empty statement gives ERR_BAD_PARAM without
	 * reaching doSQL.
	 */
	private int doSearch(LassoCall lcCall, String query, Connection conn) throws SQLException
	{
		if (query != null && query.length() > 0)
			return doSQL(lcCall, query, conn, true);
		_log("Error executing -search action: empty SQL statement.");
		return ERR_BAD_PARAM;
	}
	/**
	 * Runs through doSQL's executeUpdate path, so the call receives the affected row count instead
	 * of rows.
	 */
	private int doUpdate(LassoCall lcCall, String query, Connection conn) throws SQLException
	{
		if (query != null && query.length() > 0)
			return doSQL(lcCall, query, conn, false);
		_log("Error executing -update action: empty SQL statement.");
		return ERR_BAD_PARAM;
	}
	/**
	 * Same executeUpdate path as doUpdate. An empty statement gives ERR_BAD_PARAM.
	 */
	private int doDelete(LassoCall lcCall, String query, Connection conn) throws SQLException
	{
		if (query != null && query.length() > 0)
			return doSQL(lcCall, query, conn, false);
		_log("Error executing -delete action: empty SQL statement.");
		return ERR_BAD_PARAM;
	}

	/**
	 * Same executeUpdate path as doUpdate. An empty statement gives ERR_BAD_PARAM.
	 */
	private int doAdd(LassoCall lcCall, String query, Connection conn) throws SQLException
	{
		if (query != null && query.length() > 0)
			return doSQL(lcCall, query, conn, false);
		_log("Error executing -add action: empty SQL statement.");
		return ERR_BAD_PARAM;
	}
	
  /*** REFLECTION TAGS IMPLEMENATION ***/
	/****************************************************************************************************
	 jdbc_acceptsURL => Boolean
	****************************************************************************************************/
	private int formatAcceptsURL(LassoCall lccall, String urlString) throws SQLException
	{
		// Only a Driver actually tests the URL. For DataSource types the answer is true whenever a
		// type is set, whatever the URL is.
		LassoTypeRef tmpTagValue = new LassoTypeRef();
		if (type == 3)
			lccall.typeAllocBoolean(tmpTagValue, driver.acceptsURL(urlString));
		else
			lccall.typeAllocBoolean(tmpTagValue, type != 0);
		return lccall.returnTagValue(tmpTagValue);
	}
	/****************************************************************************************************
	 jdbc_driverInfo => [nameString, typeInteger, majorVersionInteger, minorVersionInteger, jdbcCompliantBoolean]
	****************************************************************************************************/
	private int formatDriverInfo(LassoCall lccall) throws SQLException
	{
		// Returns a five-element array for a Driver (name, 3, major, minor, JDBC-compliant) and a
		// two-element array of name and type for other kinds. It returns ERR_NOT_FOUND before any
		// driver class is set.
		int rc = ERR_OTHER;
		if (source == null)
		{
			_log("Null driver class (the driver has not been set yet)");
			return ERR_NOT_FOUND;
		}
		LassoTypeRef[] params = null;
		if (type == 3)
		{
			params = new LassoTypeRef[5];
			for (int i = 0; i < params.length; i++) params[i] = new LassoTypeRef();
			lccall.typeAllocString(params[0], source.getName());
			lccall.typeAllocInteger(params[1], 3);
			lccall.typeAllocInteger(params[2], driver.getMajorVersion());
			lccall.typeAllocInteger(params[3], driver.getMinorVersion());
			lccall.typeAllocBoolean(params[4], driver.jdbcCompliant());
		}
		else
		{
			params = new LassoTypeRef[2];
			params[0] = new LassoTypeRef();
			params[1] = new LassoTypeRef();
			lccall.typeAllocString(params[0], source.getName());
			lccall.typeAllocInteger(params[1], type);
		}
		LassoTypeRef retVal = new LassoTypeRef();
		if ((rc=lccall.typeAllocArray(retVal, params)) == 0)
			rc = lccall.returnTagValue(retVal);

		return rc;
	}
	/****************************************************************************************************
	 jdbc_driverClasses => Pair[name:String, DataSourceType:Integer].array()
	****************************************************************************************************/
	private int formatDriverClasses(LassoCall lccall) throws SQLException
	{
		// Builds an empty array and fills it by index with one pair per friend, holding the class
		// name and its DriverClassInfo type. Without a friends list it returns ERR_NOT_FOUND.
		if (friends == null)
		{
			return ERR_NOT_FOUND;
		}
		_log("Total drivers found: "+friends.size());
		LassoTypeRef vPair = new LassoTypeRef(), vDrivers = new LassoTypeRef(), vName = new LassoTypeRef(), vType = new LassoTypeRef();
		lccall.typeAllocArray(vDrivers, (LassoTypeRef[])null);
		DriverClassInfo info;
		for (int i = 0; i < friends.size(); i++)
		{
			info = (DriverClassInfo)friends.get(i);
			lccall.typeAllocString(vName, info.getDriver().getName());
			lccall.typeAllocInteger(vType, info.getType());
			lccall.typeAllocPair(vPair, vName, vType);
			lccall.arraySetElement(vDrivers, i, vPair);
		}
		return lccall.returnTagValue(vDrivers);
	}
	/**
	 * Switches this module to another class from its friends. The name must match exactly. A basic
	 * DataSource must pass isCPDS. All host pools are closed and dropped so the next call builds
	 * new ones with the new class, and the choice is stored in jdbc_drivers under this file name.
	 */
	private int formatSetDriver(LassoCall lccall, LassoValue params) {
		// take the class name from name() or, if empty, from data()
		String driverClass = params.name();
		if (driverClass == null || driverClass.trim().length() == 0)
			driverClass = params.data();
		if (driverClass == null || driverClass.trim().length() == 0) {
			_log("Driver class name cannot be empty.");
			lccall.setResultMessage("Driver class name cannot be empty.");
			return ERR_BAD_PARAM;
		} else driverClass = driverClass.trim();
		
		//STEP: 1) take it from the drivers collection if can find it
		DriverClassInfo info = null;
		
		// Matching uses the full class name and is case-sensitive. The first equal entry wins.
		for (Enumeration e = friends.elements(); e.hasMoreElements(); ) {
		 DriverClassInfo temp = (DriverClassInfo) e.nextElement();

		 if (driverClass.equals(temp.getDriver().getName())) {
		  info = temp;
		  break;
		 }
		}
		if (info == null) {
		 _log(driverClass + " class not found.");
		 lccall.setResultMessage(driverClass + " class not found.");
		 return ERR_NOT_FOUND;
		}
		else if (info.getType() == 4 && !isCPDS(info.getDriver())) {
		 _log("Basic DataSource not supported. Use Driver class instead.");
		 lccall.setResultMessage("Basic DataSource not supported. Use Driver class instead.");
		 return ERR_BAD_PARAM;
		}
		
		//STEP: 2) close all hosts and empty the hosts collection
		if (hosts.size() > 0) {
		 _log("Closing all hosts...");
		 closeAll(); //close all database connections
		 _log("Done.");
		}
		// Emptying the table makes getPooledConnection build new Hosts with the new source and
		// type on its next call.
		hosts.clear();

		//STEP: 3) update self driver class name
		source = info.getDriver();
		type = info.getType();
		
		//STEP: 4) store the driver class name for this file
		String sql = "SELECT driver_name FROM jdbc_drivers WHERE file_name = '"+fileName+"'";
		
		// A non-null result from the lookup selects UPDATE, and null selects INSERT of a new row
		// for this file.
		if (StoreManExecute(sql) != null)
		 StoreManExecute("UPDATE jdbc_drivers SET driver_name = '"+driverClass+"' WHERE file_name = '"+fileName+"'");
		else
		 StoreManExecute("INSERT INTO jdbc_drivers (file_name, driver_name) VALUES ('"+fileName+"','"+driverClass+"')");
		//init driver
		if (info.getType() == 3)
			try { driver = (Driver)source.newInstance(); }
			catch (Exception e) { _log("Driver change error: ", e); return -1; }
		_log("Driver change successuful.");
		return 0;
	}
	/****************************************************************************************************
	 jdbc_deleteDataHost(Integer) => removes the host and closes its pool, so that the host will be
	 reset upon next call.
	****************************************************************************************************/
	private int formatDeleteHost(LassoCall lccall, LassoValue vhost)
	{
		//vhost is an Int
		
		if (vhost.name() == null || vhost.name().trim().length() == 0) {
			_log("Missing host id.");
			return -1;
		}

		int hostID = Integer.parseInt(vhost.name());
		if (hostID == 0) {
			_log("Invalid host id (0)");
			return ERR_NOT_FOUND;
		}
		Host h = (Host) hosts.remove(String.valueOf(hostID));

		if (h != null)
		{
			_log("Closing host pool.");
			h.close();
			h = null;
		}
		return 0;
	}
	/****************************************************************************************************
	 jdbc_propertyInfo => [property_name, current_value, required, description, choices[]]
	****************************************************************************************************/
	private int formatPropertyInfo(LassoCall call, LassoValue driverName) throws SQLException
	{
		// A Driver needs both parts: name() is the JDBC URL and data() is properties text passed
		// to getPropertyInfo. Type 0 has no driver and returns ERR_NOT_FOUND.
		if (type == 3 && (driverName.name() == null || driverName.data() == null))
			return ERR_OTHER;
		if (type == 0)
			return ERR_NOT_FOUND;
		
		DriverPropertyInfo[] propertyInfo = null;
		if (type == 3) {
			// The text is parsed in Properties format, one key=value per line. A read error
			// returns ERR_READ_PROPS.
			Properties reflectionProps = new Properties(); // properties that come in and are passed to 'getPropertyInfo()'
  			if (driverName.data() != null)
			{
				ByteArrayInputStream bais = new ByteArrayInputStream(driverName.data().getBytes());
				try { reflectionProps.load(bais); }
				catch (IOException e) { return ERR_READ_PROPS; }
			}
			propertyInfo = driver.getPropertyInfo(driverName.name(), reflectionProps);
		} else {
			// For DataSource classes, a fresh instance's Reference lists the configurable
			// properties. Server, port, user and password addresses are left out because Host
			// fills those itself, and null content becomes "". The Hashtable is assigned before
			// the loop, so a failure part-way keeps the entries read so far for later calls.
			if (defaults == null) {
				try {
					_log("Getting properties for "+source.getName());
					Reference ref = ((Referenceable)source.newInstance()).getReference();
					defaults = new Hashtable();
					for (int i = 0; i < ref.size(); i++) {
						RefAddr ra = ref.get(i);
						String type = ra.getType();
						if ("serverName".equalsIgnoreCase(type) || "port".equalsIgnoreCase(type) ||
							"portNumber".equalsIgnoreCase(type) || "user".equalsIgnoreCase(type) ||
							"userName".equalsIgnoreCase(type) || "password".equalsIgnoreCase(type))
							continue;
						else {
							Object tmp = ra.getContent();
							if (tmp == null)
								defaults.put(ra.getType(), "");
							else
								defaults.put(ra.getType(), tmp.toString());
						}
					}
				} catch (Throwable t) {
					if (t instanceof NamingException)
						t = ((NamingException)t).getRootCause();
					_log("Exception in getReference(): "+t.getMessage());
					t.printStackTrace();
				}
			} else {
				_log("Defaults: "+defaults);				
			}
			if (defaults == null)
				return ERR_NOT_FOUND;
			propertyInfo = new DriverPropertyInfo[defaults.size()];
			int n = 0;
			for (Iterator i = defaults.entrySet().iterator(); i.hasNext();)
			{
				Map.Entry entry = (Map.Entry)i.next();
				propertyInfo[n] = new DriverPropertyInfo((String)entry.getKey(), (String)entry.getValue());
				// DataSource properties carry no text of their own, so the property name doubles
				// as its description.
				propertyInfo[n].description = (String)entry.getKey();
				n++;
			}
		}
		if (propertyInfo == null)
			return ERR_NOT_FOUND;

		// Builds one map per property from the five shared key refs and five value refs. The value
		// refs are refilled for every property before typeAllocMap is called.
		int pass = 0, rc=ERR_OTHER;
		LassoTypeRef[] propertyKeysRef = new LassoTypeRef[PROPERTY_INFO_KEYS.length];
		LassoTypeRef[] propertyValuesRef = new LassoTypeRef[propertyKeysRef.length];
	  LassoTypeRef[] allPropertiesRef = new LassoTypeRef[propertyInfo.length];
	  for (int i = 0; i < propertyKeysRef.length; i++) {
	   propertyKeysRef[i] = new LassoTypeRef();
	   if ((rc = call.typeAllocString(propertyKeysRef[i], PROPERTY_INFO_KEYS[i])) != 0)
	   	return rc;
	  }
	  for (int i = 0; i < propertyValuesRef.length; i++)
	  {
	   propertyValuesRef[i] = new LassoTypeRef();
	  }

		while (propertyInfo != null)
		{
		 for (int i = 0; i < propertyInfo.length; i++) {
			if ((rc = call.typeAllocString(propertyValuesRef[0], propertyInfo[i].name)) != 0 ||
				 (rc = call.typeAllocString(propertyValuesRef[1], propertyInfo[i].value)) != 0 ||
				 (rc = call.typeAllocBoolean(propertyValuesRef[2], propertyInfo[i].required)) != 0 ||
				 (rc = call.typeAllocString(propertyValuesRef[3], propertyInfo[i].description)) != 0)
				return rc;
			// A property with no choices reports a null in the choices slot instead of an empty
			// array.
			if (propertyInfo[i].choices == null || propertyInfo[i].choices.length == 0) {
				call.typeAllocNull(propertyValuesRef[4]);
			} else {
				LassoTypeRef[] choiceRefs = new LassoTypeRef[propertyInfo[i].choices.length];
				for (int c = 0; c < choiceRefs.length; c++) {
				 choiceRefs[c] = new LassoTypeRef();
				 if ((rc = call.typeAllocString(choiceRefs[c], propertyInfo[i].choices[c])) != 0)
				  return rc;
				}
				if ((rc = call.typeAllocArray(propertyValuesRef[4], choiceRefs)) != 0)
				 return rc;
			} allPropertiesRef[i] = new LassoTypeRef();
			if ((rc = call.typeAllocMap(allPropertiesRef[i], propertyKeysRef, propertyValuesRef)) != 0)
				return rc;
		}
		if (pass == 0)
			break;
		propertyInfo=getPoolProperties();
		pass = 0;
	  }
	  LassoTypeRef retVal = new LassoTypeRef();
	  if ((rc = call.typeAllocArray(retVal, allPropertiesRef)) == 0)
	   rc = call.returnTagValue(retVal);
	  return rc;
	}
	/**
	 * Describes four pool settings with their defaults. The 10000 ms wait matches
	 * setPoolAttributes, and the validation query matches doTickle's.
	 */
	private DriverPropertyInfo[] getPoolProperties()
	{
		DriverPropertyInfo[] poolProperties = new DriverPropertyInfo[4];
		poolProperties[0] = new DriverPropertyInfo(POOL_MAX_ACTIVE, "0");
		poolProperties[1] = new DriverPropertyInfo(POOL_MAX_IDLE, "0");
		poolProperties[2] = new DriverPropertyInfo(POOL_MAX_WAIT, "10000");
		poolProperties[3] = new DriverPropertyInfo(TEST_VALIDATE_QUERY, "SELECT 1 AS COL");

		poolProperties[0].description = "Max number of allowed connections";
		poolProperties[1].description = "Max number of idle connections";
		poolProperties[2].description = "How long to wait for an idle connection (ms)";
		poolProperties[3].description = "Validation query (must return at least one row)";
		return poolProperties;
	}
	/**
	 * Exposes the driver's DatabaseMetaData class to scripts through reflection. Without -methods
	 * or -keywords it works on the method named by the first tag parameter, and can return its
	 * return type, its parameter types, or the result of calling it with -params. With either flag
	 * it lists the method names. getDeclaredMethods covers only methods declared by the driver's
	 * own class.
	 */
	private int formatMetaInfo(LassoCall call, Connection c) throws SQLException
	{
		int rc=ERR_BAD_PARAM, i;
		boolean javaTypes=false;
		DatabaseMetaData dm = c.getMetaData();
		Method[] methods = dm.getClass().getDeclaredMethods();
		Method method = null;
		int numMethods = methods.length;
		LassoValue lvalue = null;
		LassoTypeRef tmpTagValue = new LassoTypeRef();

		// Unless -methods or -keywords is given, work on the method named by the first parameter
		if (call.tagParamIsDefined("-methods") != 0 && call.tagParamIsDefined("-keywords") != 0)
		{
			// Find the name of the method
			IntValue paramCount = new IntValue();
			call.getTagParamCount(paramCount);
			if (paramCount.intValue() < 1) // invalid parameter(s)
				return rc;
			lvalue = new LassoValue();
			call.getTagParam(0, lvalue);
			String methodName = lvalue.name();
			// The first case-insensitive name match wins. getDeclaredMethods has no defined order,
			// so with overloads the choice is not fixed.
			for (i = 0; i < numMethods; i++)
			{
				if (methods[i].getName().equalsIgnoreCase(methodName))
				{
					method = methods[i];
					break;
				}
			}

			if (method == null) {
				_log("Method "+methodName+" not found in the DatabaseMetaData class");
				return ERR_BAD_PARAM;
			}
			Class returnMe = method.getReturnType();
			// -returntype: return the name of the method's return type
			if (call.tagParamIsDefined("-returntype") == 0)
			{
				if (call.findTagParam("-returntype", lvalue) == 0)
					javaTypes = (lvalue.data() == null || lvalue.data().equalsIgnoreCase("java") ? false : true);
				if ((rc = call.typeAllocString(tmpTagValue, javaTypes ? mapJavaClassToLassoTypeName(returnMe.getName()) : returnMe.getName())) == 0)
					rc = call.returnTagValue(tmpTagValue);
				return rc;
			}
			Class[] params = method.getParameterTypes();
			int nParams = params.length;
			// -paramtypes: return the names of the method parameter types
			if (call.tagParamIsDefined("-paramtypes") == 0)
			{
				if (call.findTagParam("-paramtypes", lvalue) == 0)
				 javaTypes = (lvalue.data() == null || lvalue.data().equalsIgnoreCase("java") ? false : true);
				LassoTypeRef[] parameterTypes = new LassoTypeRef[nParams];
				for (i = 0; i < nParams; i++)
				{
					call.typeAllocString(parameterTypes[i] = new LassoTypeRef(), javaTypes ? mapJavaClassToLassoTypeName(params[i].getName()): params[i].getName());
				}
				if (call.typeAllocArray(tmpTagValue, parameterTypes) == 0)
				{
					rc = call.typeAllocReference(tmpTagValue, tmpTagValue);
					// return the converted values of the method parameters (array)
					if (rc == 0)
						rc = call.returnTagValue(tmpTagValue);
				}
				return rc;
			}
			// invoke the Java method with the -params array and return its value
			Object[] methodObjects; // the argument objects passed to 'method'
			LassoTypeRef params_ = new LassoTypeRef();
			// Arguments come from -params, or failing that from the second positional parameter,
			// which must be of type array. Otherwise the method returns, using rc as it stands.
			if (call.findTagParam2("-params", params_) != 0 &&
				(call.getTagParam2(1, params_) != 0 ||
				 (rc = call.typeGetName(params_, lvalue)) != 0 ||
				 !lvalue.name().equalsIgnoreCase("array")))
				return rc;
			// A count mismatch, or a failed array read, makes LassoToJavaArray return null, which
			// gives ERR_BAD_PARAM before any call is made.
			if (params_.isNull() || (methodObjects = LassoToJavaArray(call, params_, params)) == null)
				return ERR_BAD_PARAM;

			if (methodObjects == null) {
			 methodObjects = new Object[0];
			}
			try
			{
				// The method runs on the live metadata object, and returnJavaObject converts the
				// result. Any exception, including a wrong argument type, gives ERR_OTHER.
				rc = returnJavaObject(call, method.invoke(dm, methodObjects));
			}
			catch (Exception e)
			{
				_log("[JDBC] Could not invoke java method \""+methodName+"\":", e);
				rc = ERR_OTHER;
			}
			return rc;
		}
		else // return names of methods available (string array)
		{
			// Lists every declared method name. A failed string allocation stops the list and
			// returns that status.
			LassoTypeRef[] methodNames = new LassoTypeRef[numMethods];
			for (i = 0; i < numMethods; i++)
			{
				methodNames[i] = new LassoTypeRef();
				if ((rc=call.typeAllocString(methodNames[i], methods[i].getName())) != 0)
					break;
			}
			if (rc == 0 && (rc=call.typeAllocArray(tmpTagValue, methodNames)) == 0)
			{
				call.typeAllocReference(tmpTagValue, tmpTagValue);
				rc = call.returnTagValue(tmpTagValue);
			}
			return rc;
		}
	}
 
	private int formatHostInfo(LassoCall lccall, Connection c) throws SQLException
	{
		return lccall.setResultMessage("Not implemented");
	}
	// Private tag utilities
	private Object[] LassoToJavaArray(LassoCall call, LassoTypeRef vparams, Class[] javaparams)
	{
		Object[] myParameters = null;
		IntValue lassoInt = new IntValue();
		FloatValue lassoFloat = new FloatValue();
		LassoValue vTypeName = new LassoValue(), lassoValue = new LassoValue();
		int rc;
		
		if ((rc=call.arrayGetSize(vparams, lassoInt)) != 0)
		{
			_log("-params parameter must be an array, err: "+rc);
			return null;
		}

		int nParams=lassoInt.intValue();
		if (javaparams.length != nParams)
		{
			_log("LassoToJavaArray: expected "+javaparams.length+" parameters, found "+nParams);
			return null;
		}
		myParameters = new Object[nParams];
		String objval;
		LassoTypeRef tmpP = new LassoTypeRef();
		for (int i = 0, X; i < nParams; i++)
		{
			call.arrayGetElement(vparams, i, tmpP);
			call.typeGetName(tmpP, vTypeName);
			call.typeGetString(tmpP, lassoValue);
			objval = javaparams[i].getName();
			if (vTypeName.name().equalsIgnoreCase("null"))
				continue;

			// Array parameters recurse with every element converted to the component class taken
			// from the descriptor. If that class cannot be loaded, the slot stays null.
			if (objval.startsWith("["))
			{
				//nested array: convert each element to the array's component class
				if (call.arrayGetSize(tmpP, lassoInt) == 0)
				{
					String tmp2;
					if (objval.startsWith("[L"))
						tmp2 = objval.substring(2, objval.length()-3);
					else
						tmp2 = objval.substring(1);
					Class[] jparam = new Class[lassoInt.intValue()];
					try
					{
						Class xClazz = (Class)Class.forName(tmp2);
						for (X = 0; X < lassoInt.intValue(); X++)
							jparam[X] = xClazz;
						myParameters[i] = LassoToJavaArray(call, tmpP, jparam);
					}
					catch (ClassNotFoundException cnf)
					{
						_log("Couldn't load class "+tmp2);
					}
				}
			}
			else if (objval.equals("java.lang.String"))
			{ if (call.typeGetString(tmpP, lassoValue) == 0) myParameters[i] = new String(lassoValue.name()); }
			else if (objval.equals("java.lang.Integer") || objval.equals("int"))
			{ if (call.typeGetInteger(tmpP, lassoInt) == 0) myParameters[i] = new Integer(lassoInt.intValue()); }
			else if (objval.equals("java.lang.Boolean") || objval.equals("boolean"))
			{ if (call.typeGetBoolean(tmpP, lassoInt) == 0) myParameters[i] = new Boolean(lassoInt.booleanValue()); }
			else if (objval.equals("java.lang.Float") || objval.equals("float"))
			{ if (call.typeGetDecimal(tmpP, lassoFloat) == 0) myParameters[i] = new Float(lassoFloat.floatValue()); }
			else if (objval.equals("java.lang.Long") || objval.equals("long"))
			{ if (call.typeGetInteger(tmpP, lassoInt) == 0) myParameters[i] = new Long(lassoInt.longValue());	}
			else if (objval.equals("java.lang.Short") || objval.equals("short"))
			{ if (call.typeGetInteger(tmpP, lassoInt) == 0) myParameters[i] = new Short(lassoInt.shortValue());	}
			else if (objval.equals("java.lang.Byte") || objval.equals("byte"))
			{ if (call.typeGetInteger(tmpP, lassoInt) == 0) myParameters[i] = new Byte(lassoInt.byteValue()); }
			else if (objval.equals("java.lang.Double") || objval.equals("double"))
			{ if (call.typeGetDecimal(tmpP, lassoFloat) == 0) myParameters[i] = new Double(lassoFloat.doubleValue()); }
			else if (objval.equals("java.lang.Character") || objval.equals("char"))
			{ if (call.typeGetString(tmpP, lassoValue) == 0) myParameters[i] = new Character(lassoValue.name().charAt(0)); }
			else
			{
				call.setResultMessage("Connot convert parameter "+i+" to "+javaparams[i].getName());
				call.setResultCode(ERR_BAD_PARAM);
			}
		}
		return myParameters;
	}
	/**
	 * Maps a Java class name or type descriptor to a script type name. Arrays and ResultSet map to
	 * "array", and primitives, descriptors and java.lang wrappers map to null, boolean, integer,
	 * decimal or string. For example, "java.lang.Long" gives "integer" and "J" gives "integer".
	 * Any other name, such as "java.sql.Connection", is returned unchanged.
	 */
	private static String mapJavaClassToLassoTypeName(String javaName)
	{
		if (javaName.startsWith("[") || javaName.equals("java.sql.ResultSet"))
			return "array";
		if (javaName.startsWith("L") && javaName.endsWith(";"))
			javaName = javaName.substring(1, javaName.length()-2);
		if (javaName.length() == 1)
		{
			if (javaName.equals("V"))
				return "null";
			if (javaName.equals("Z"))
				return "boolean";
			if (javaName.equals("I") || javaName.equals("S") || javaName.equals("J") || javaName.equals("B"))
				return "integer";
			if (javaName.equals("F") || javaName.equals("D"))
				return "decimal";
			if (javaName.equals("C"))
				return "string";
		}
		else if (javaName.startsWith("java.lang."))
		{
			if (javaName.endsWith("String") || javaName.endsWith("StringBuffer") || javaName.endsWith("Character"))
				return "string";
			else if (javaName.endsWith("Boolean"))
				return "boolean";
			else if (javaName.endsWith("Integer") || javaName.endsWith("Long") || javaName.endsWith("Byte") || javaName.endsWith("Short"))
				return "integer";
			else if (javaName.endsWith("Float") || javaName.endsWith("Double") || javaName.endsWith("Number"))
				return "decimal";
			else if (javaName.endsWith("Void"))
				return "null";
		}
		else if (javaName.equals("void"))
			return "null";
		else if (javaName.equals("boolean"))
			return "boolean";
		else if (javaName.equals("int") || javaName.equals("long") || javaName.equals("short") || javaName.equals("byte"))
			return "integer";
		else if (javaName.equals("float") || javaName.equals("double"))
			return "decimal";
		else if (javaName.equals("char"))
			return "string";
		return javaName;
	}
	/**
	 * The == comparisons work because mapJavaClassToLassoTypeName returns string literals, which
	 * are interned. An unchanged class name matches none of them and is stored as
	 * value.toString(). Arrays are converted element by element using the mapped component type.
	 */
	private LassoTypeRef allocLassoType(LassoCall call, String lassoName, Object value)
	{
		LassoTypeRef object = new LassoTypeRef();
		
		if (lassoName == "integer")
			call.typeAllocInteger(object, ((Number)value).longValue());
		else if (lassoName == "decimal")
			call.typeAllocDecimal(object, ((Number)value).doubleValue());
		else if (lassoName == "boolean")
			call.typeAllocBoolean(object, ((Boolean)value).booleanValue());
		else if (lassoName == "array")
		{
			int i, length;
			length = java.lang.reflect.Array.getLength(value);
			lassoName = mapJavaClassToLassoTypeName(value.getClass().getComponentType().getName());
			LassoTypeRef[] arr = new LassoTypeRef[length];
			
			for (i = 0; i < length; i++)
			{
				arr[i] = allocLassoType(call, lassoName, java.lang.reflect.Array.get(value, i));
			}
			if (call.typeAllocArray(object, arr) == 0)
				call.typeAllocReference(object, object);
		}
		else if (lassoName == "null")
		{ }
		else
		{
			call.typeAllocString(object, value.toString());
		}
		return object;
	}
	/**
	 * A ResultSet becomes an array of arrays: the first row holds column names, and each later row
	 * holds that row's values as strings. The set is closed afterwards. Other objects go through
	 * allocLassoType. A null return value returns 0 without setting any tag value.
	 */
	private int returnJavaObject(LassoCall call, Object returnValue)
	{
		LassoTypeRef val = null;
		int rc = 0;

		if (returnValue != null)
		{
			if (ResultSet.class.isAssignableFrom(returnValue.getClass()))
			{
				try
				{
		  			/* Retrieve the ResultSetMetaData object to extract columns and result row length */
					ResultSet resultSet = (ResultSet)returnValue;
					ResultSetMetaData rsmd = resultSet.getMetaData();
					int i, count = rsmd.getColumnCount();
					LassoTypeRef trow = new LassoTypeRef();// one row represented as Array
					/* Append column/field names in first row of result data */
					LassoTypeRef[] lrow = new LassoTypeRef[count];
					for (i = 0; i < count; i++) {
		 				lrow[i] = new LassoTypeRef();
		 				rc = call.typeAllocString(lrow[i], rsmd.getColumnName(1+i));
					}
					int nrow = 0;
					val = new LassoTypeRef();
					rc = call.typeAllocArray(val, (LassoTypeRef[])null);
					if (rc == 0 && (rc = call.typeAllocArray(trow, lrow)) == 0 && (rc = call.typeAllocReference(trow, trow)) == 0 && (rc = call.arraySetElement(val, nrow++, trow)) == 0) {
						while (resultSet.next()) // Go through all rows
						{
							for (i = 0; i < count; i++)
							{
								rc = call.typeAllocString(lrow[i], resultSet.getString(i+1));// fields from 1 to n
							}
							if (rc != 0 || (rc = call.typeAllocArray(trow, lrow)) != 0)
							 break;
							rc = call.arraySetElement(val, nrow++, trow);
						}
					}
					resultSet.close();
					resultSet = null;
					if (rc == 0)
					 call.typeAllocReference(val, val);
				} catch (SQLException x) {
					System.err.println("Error converting ResultSet to an array: "+x.getMessage()); x.printStackTrace();
				} 
			}
			else
			{
				val = allocLassoType(call, mapJavaClassToLassoTypeName(returnValue.getClass().getName()), returnValue);
			}
		}
		if (rc == 0 && val != null)
			rc = call.returnTagValue(val);
		return rc;
	}

	// ****** VARIOUS UTILS ******
	private int updateResultStatus(LassoCall lccall, SQLException sqlex)
	{
		int errCode = 0;
		if (sqlex != null)
		{
			lccall.setResultMessage("JDBC Error: "+sqlex.getMessage());
			LassoCall.log(0, "JDBC Error: "+sqlex.getMessage());
			errCode = (sqlex.getErrorCode() != 0) ? sqlex.getErrorCode() : ERR_OTHER; // a code of 0 would read as success
			if (_debugging)
			{
				String sep = System.getProperty("line.separator");
				StringBuffer sb = new StringBuffer("Nested exception:"+sep);
				for (int 	count = 1;
							sqlex != null;
							sqlex = sqlex.getNextException())
				{
					sb.append("\t[").append(count++).append("] ");
					sb.append("Message: ").append(sqlex.getMessage()).append(sep);
					sb.append("\t    SQLState: ").append(sqlex.getSQLState()).append(sep);
					sb.append("\t    ErrorCode: ").append(sqlex.getErrorCode());
				}
				_log(sb.toString());
			}
		}
		return errCode;
	}

	private void _log(String literal)
	{
		_log(literal, null);
	}

	/**
	 * Shared by all instances. It prefixes each log line with the month, day, two-digit year and
	 * 24-hour time in brackets.
	 */
	private static SimpleDateFormat df = new SimpleDateFormat("[MM/dd/yy HH:mm:ss] ");

	/**
	 * Writes only when JDBCLoader supplies a log writer, and is silent otherwise. The throwable's
	 * stack trace goes to the same writer.
	 */
	private void _log(String literal, Throwable sqle)
	{
		PrintWriter ptr = JDBCLoader.getLogWriter();
		if (ptr != null)
		{
			ptr.println(df.format(new Date())+literal);
			if (sqle != null)
				sqle.printStackTrace(ptr);
		}
	}

	private void dprintln(String literal)
	{
		System.out.println(df.format(new Date())+literal);
	}

	/**
	 * Combines java.sql.Date and Time text into "yyyy-mm-dd hh:mm:ss". addNewDriverInfo uses it
	 * for last_updated.
	 */
	public static String FormatAsSQLDate(Date dt) {
		return ((new java.sql.Date(dt.getTime())).toString() + " " + (new Time(dt.getTime())).toString());
	}

	// Maps a java.sql.Types value to a Lasso type code
	private int sqlToLassoType(int sqlType)
	{
		// SQL types not listed, such as VARCHAR, map to 0. addColumnInfo, by contrast, maps
		// unlisted types to TYPE_CHAR.
		int lassoType = 0;
		switch (sqlType)
		{
			case Types.BIT:
			case Types.TINYINT:
			case Types.BIGINT:
			case Types.NUMERIC:
			case Types.INTEGER:
			case Types.SMALLINT:
				lassoType = LassoValue.TYPE_INT; break;
			case Types.LONGVARBINARY:
			case Types.BINARY:
			case Types.BLOB:
			case Types.CLOB:
				lassoType = LassoValue.TYPE_BLOB; break;
			case Types.LONGVARCHAR:
			case Types.CHAR:
				lassoType = LassoValue.TYPE_CHAR; break;
			case Types.NULL:
				lassoType = LassoValue.TYPE_NULL; break;
			case Types.DECIMAL:
			case Types.FLOAT:
			case Types.REAL:
			case Types.DOUBLE:
				lassoType = LassoValue.TYPE_DECIMAL; break;
			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP:
				lassoType = LassoValue.TYPE_DATETIME; break;
			case Types.OTHER:
			case Types.JAVA_OBJECT:
				lassoType = LassoValue.TYPE_OBJECT; break;
			case Types.ARRAY:
				lassoType = LassoValue.TYPE_ARRAY; break;
			case Types.REF:
				lassoType = LassoValue.TYPE_REFERENCE; break;
			default:
				break;
		}
		return lassoType;
	}

	// Appends the quoted [catalog.][schema.]table target of the call
	private boolean addTarget(LassoCall call, StringBuffer query)
	{
		LassoValue vdb = new LassoValue(), vtable = new LassoValue();
		if (call.getTableName(vtable) != 0 || vtable.data() == null || vtable.data().length() == 0)
			return false;
		if (call.getDataSourceName(vdb, null, null) != 0 || vdb.data() == null || vdb.data().length() == 0)
			return false;
		query.append(_QuoteCharacter).append(vdb.data()).append(_RQ).append(_CatalogSeparator);
		if (_SupportsSchemas)
		{
			LassoValue vschema = new LassoValue();
			if (call.getSchemaName(vschema) == 0 && vschema.data() != null && vschema.data().length() != 0)
				query.append(vschema.data());
			else if (call.getDataHost(null, vschema, null) == 0 && vschema.name() != null && vschema.name().length() > 0)
				query.append(vschema.name());
			else
				query.append(_SchemaName);
			query.append(_CatalogSeparator);
		}
		query.append(_QuoteCharacter).append(vtable.data()).append(_RQ).append(' ');
		return true;
	}

	/**
	 * Appends an operator and its quoted value, with the value inserted verbatim. Unlisted
	 * operators, begins-with among them, fall to LIKE 'value%'. OP_AND appends only " AND ".
	 */
	private void addSearchField(StringBuffer query, LassoValue field, int op)
	{
		switch (op)
		{
			case LassoOperators.OP_NOT_BEGINS_WITH:
				query.append(" NOT LIKE '").append(field.data()).append("%'"); break;
			case LassoOperators.OP_NOT_CONTAINS:
				query.append(" NOT LIKE '%").append(field.data()).append("%'"); break;
			case LassoOperators.OP_NOT_ENDS_WITH:
				query.append(" NOT LIKE '%").append(field.data()).append("'"); break;
			case LassoOperators.OP_LESS_THAN:
				query.append(" < '").append(field.data()).append("'"); break;
			case LassoOperators.OP_LESS_THAN_EQUALS:
				query.append(" <= '").append(field.data()).append("'"); break;
			case LassoOperators.OP_EQUALS:
				query.append(" = '").append(field.data()).append("'"); break;
			case LassoOperators.OP_GREATER_THAN:
				query.append(" > '").append(field.data()).append("'"); break;
			case LassoOperators.OP_GREATER_THAN_EQUALS:
				query.append(" >= '").append(field.data()).append("'"); break;
			case LassoOperators.OP_AND:
				query.append(" AND "); break;
			case LassoOperators.OP_NOT_EQUALS:
				query.append(" <> '").append(field.data()).append("'"); break;
			case LassoOperators.OP_OR:
				query.append(" OR '").append(field.data()).append("'"); break;
			case LassoOperators.OP_CONTAINS:
				query.append(" LIKE '%").append(field.data()).append("%'"); break;
			case LassoOperators.OP_ENDS_WITH:
				query.append(" LIKE '%").append(field.data()).append("'"); break;
			default:
				query.append(" LIKE '").append(field.data()).append("%'"); break;
		}
	}

	/**
	 * Returns true only when both the key column and its value are present. When the column is
	 * present but the value empty, " WHERE col = " has already been appended and false is
	 * returned.
	 */
	private boolean addPrimaryKeySearch(LassoCall call, StringBuffer query)
	{
		LassoValue vkey = new LassoValue();
		if (call.getPrimaryKeyColumn(vkey) == 0 && vkey.name() != null && vkey.name().length() > 0)
		{
			query.append(" WHERE ").append(_QuoteCharacter).append(vkey.name()).append(_RQ).append(" = ");
			if (vkey.data() != null && vkey.data().length() > 0)
			{
				addSearchValue(query, vkey.data(), LassoValue.TYPE_NULL);
				return true;
			}
		}
		return false;
	}

	/**
	 * Reports each column to the call with its name, nullability as 1 or 0, and a type code. Types
	 * outside these groups report as TYPE_CHAR. The last argument is one of two fixed codes chosen
	 * by isReadOnly.
	 */
	private void addColumnInfo(LassoCall call, ResultSetMetaData meta) throws SQLException
	{
		int fieldCount = meta.getColumnCount();
		for (int i = 1; i <= fieldCount; i++)
		{
			int lassoType;
			switch (meta.getColumnType(i))
			{
				case Types.BIT:
				case Types.TINYINT:
				case Types.BIGINT:
				case Types.NUMERIC:
				case Types.INTEGER:
				case Types.SMALLINT:
					lassoType = LassoValue.TYPE_INT; break;
				case Types.NULL:
					lassoType = LassoValue.TYPE_NULL; break;
				case Types.DECIMAL:
				case Types.FLOAT:
				case Types.REAL:
				case Types.DOUBLE:
					lassoType = LassoValue.TYPE_DECIMAL; break;
				case Types.DATE:
				case Types.TIME:
				case Types.TIMESTAMP:
					lassoType = LassoValue.TYPE_DATETIME; break;
				default:
					lassoType = LassoValue.TYPE_CHAR; break;
			}
			call.addColumnInfo(meta.getColumnName(i), meta.isNullable(i) == ResultSetMetaData.columnNullable ? 1 : 0, lassoType,
					meta.isReadOnly(i) ? 1852665700 : 1852796517);
		}
	}

	/**
	 * null becomes NULL and an empty string becomes ''. Wildcards follow the operator: contains
	 * gives '%v%', ends-with '%v' and begins-with 'v%'. Full-text values are wrapped in
	 * parentheses. For example, OP_CONTAINS with "ab" appends '%ab%'.
	 */
	private void addSearchValue(StringBuffer query, String value, int op)
	{
		if (value == null)
			query.append("NULL");
		else if (value.length() == 0)
			query.append("''");
		else if (op != LassoOperators.OP_ENDS_WITH && op != LassoOperators.OP_NOT_ENDS_WITH && op != LassoOperators.OP_CONTAINS && op != LassoOperators.OP_NOT_CONTAINS && op != LassoOperators.OP_BEGINS_WITH
				&& op != LassoOperators.OP_NOT_BEGINS_WITH)
		{
			if (op == LassoOperators.OP_IN_FULL_TEXT)
				query.append("(");
			query.append("'").append(value).append("'");
			if (op == LassoOperators.OP_IN_FULL_TEXT)
				query.append(")");
		}
		else
		{
			query.append("'");
			if (op == LassoOperators.OP_ENDS_WITH || op == LassoOperators.OP_NOT_ENDS_WITH || op == LassoOperators.OP_CONTAINS || op == LassoOperators.OP_NOT_CONTAINS)
				query.append("%");
			query.append(value);
			if (op == LassoOperators.OP_BEGINS_WITH || op == LassoOperators.OP_NOT_BEGINS_WITH || op == LassoOperators.OP_CONTAINS || op == LassoOperators.OP_NOT_CONTAINS)
				query.append("%");
			query.append("'");
		}
	}

	/**
	 * No return columns means "*". Names are joined by commas and quoted. The loop stops at the
	 * first column the call cannot supply.
	 */
	private void addReturnFields(LassoCall call, StringBuffer query)
	{
		IntValue ival = new IntValue();
		call.getReturnColumnCount(ival);
		if (ival.intValue() == 0)
		{
			query.append("*");
			return;
		}
		int count = ival.intValue();
		LassoValue vcolumn = new LassoValue();
		for (int i = 0; i < count && call.getReturnColumn(i, vcolumn) == 0; i++)
		{
			if (i > 0)
				query.append(",");
			if (vcolumn.data().length() > 0)
				query.append(_QuoteCharacter).append(vcolumn.data()).append(_RQ);
		}
	}

	/**
	 * " ORDER BY " is added only before the first non-empty column. A column type of 1 appends
	 * DESC. Column names are not quoted.
	 */
	private void addSortOrder(LassoCall call, StringBuffer query)
	{
		IntValue ival = new IntValue();
		LassoValue vcolumn = new LassoValue();
		call.getSortColumnCount(ival);
		int count = ival.intValue();
		boolean started = false;
		for (int i = 0; i < count && call.getSortColumn(i, vcolumn) == 0; i++)
		{
			if (vcolumn.data() != null && vcolumn.data().length() > 0)
			{
				if (!started)
				{
					query.append(" ORDER BY ");
					started = true;
				}
				else
					query.append(",");
				query.append(vcolumn.data());
				if (vcolumn.type() == 1)
					query.append(" DESC ");
			}
		}
	}

	/**
	 * A null value turns equals into IS and not-equals into IS NOT. Together with addSearchValue's
	 * NULL this produces "col IS NULL" instead of "col = NULL".
	 */
	private void addOperator(StringBuffer query, int op, String value)
	{
		switch (op)
		{
			case LassoOperators.OP_IN_LIST:
				query.append(" IN "); break;
			case LassoOperators.OP_NOT_BEGINS_WITH:
			case LassoOperators.OP_NOT_CONTAINS:
			case LassoOperators.OP_NOT_ENDS_WITH:
				query.append(" NOT LIKE "); break;
			case LassoOperators.OP_NOT_IN_LIST:
				query.append(" NOT IN "); break;
			case LassoOperators.OP_LESS_THAN:
				query.append(" < "); break;
			case LassoOperators.OP_LESS_THAN_EQUALS:
				query.append(" <= "); break;
			case LassoOperators.OP_EQUALS:
				if (value == null)
					query.append(" IS ");
				else
					query.append(" = ");
				break;
			case LassoOperators.OP_GREATER_THAN:
				query.append(" > "); break;
			case LassoOperators.OP_GREATER_THAN_EQUALS:
				query.append(" >= "); break;
			case LassoOperators.OP_NOT_EQUALS:
				if (value == null)
					query.append(" IS NOT ");
				else
					query.append(" <> ");
				break;
			case LassoOperators.OP_BEGINS_WITH:
			case LassoOperators.OP_CONTAINS:
			case LassoOperators.OP_ENDS_WITH:
				query.append(" LIKE "); break;
			default:
				query.append(" = "); break;
		}
	}

	/**
	 * Group markers are input columns named opbegin or operatorbegin, ignoring case. Their data
	 * selects and, or or not.
	 */
	private boolean ISOPBEGIN(String op)
	{
		return op.equalsIgnoreCase("opbegin") || op.equalsIgnoreCase("operatorbegin");
	}

	/**
	 * Closing marker matching ISOPBEGIN, named opend or operatorend.
	 */
	private boolean ISOPEND(String op)
	{
		return op.equalsIgnoreCase("opend") || op.equalsIgnoreCase("operatorend");
	}

	// Builds the WHERE clause from the primary key or from the input columns and their operators
	private void addSearchCriteria(LassoCall call, StringBuffer query, int opOverride)
	{
		IntValue ival = new IntValue();
		LassoValue vcolumn = new LassoValue();
		// A primary key with a value short-circuits everything else, giving WHERE key = 'value'
		// with the other input columns ignored.
		call.getPrimaryKeyColumn(vcolumn);
		if (vcolumn.name() != null && vcolumn.name().length() > 0 && vcolumn.data() != null && vcolumn.data().length() > 0)
		{
			query.append(" WHERE ").append(_QuoteCharacter).append(vcolumn.name()).append(_RQ).append(" = '")
					.append(vcolumn.data()).append("'");
			return;
		}
		call.getInputColumnCount(ival);
		int columnCount = ival.intValue();
		if (columnCount == 0)
			return;
		// The list opens with a synthetic group whose operator is the call's logical operator. No
		// closing marker is added for it, so the final loop closes it.
		Vector fields = new Vector(columnCount);
		call.getLogicalOp(ival);
		int logicalOp = ival.intValue();
		LassoValue vbegin = new LassoValue();
		vbegin.setName("opbegin");
		if (logicalOp == LassoOperators.OP_OR)
			vbegin.setData("or");
		else
			vbegin.setData("and");
		fields.addElement(vbegin);
		for (int i = 0; i < columnCount; i++)
		{
			if (call.getInputColumn(i, vcolumn) != 0)
				return;
			// A closing marker gets dummy data so it passes the filter below.
			if (ISOPEND(vcolumn.name()))
				vcolumn.setData("something");
			// Columns are kept when they have a value, or when their operator is equals or
			// not-equals, so an empty equality still compares with ''. A closing marker right
			// after an opening one removes both, dropping an empty group.
			if (vcolumn.data() != null && vcolumn.data().length() > 0 || vcolumn.type() == LassoOperators.OP_EQUALS
					|| vcolumn.type() == LassoOperators.OP_NOT_EQUALS)
			{
				// drop an empty operator group
				if (i != 0 && ISOPEND(vcolumn.name()) && ISOPBEGIN(((LassoValue)fields.lastElement()).name()))
					fields.setSize(fields.size() - 1);
				else
					fields.addElement(vcolumn);
			}
		}
		int size = fields.size();
		// Only the synthetic group is left, so no WHERE clause is written.
		if (size <= 1)
			return;
		query.append(" WHERE ");
		// ops[depth] holds the joining operator of each open group. depth -1 means no group is
		// open.
		int[] ops = new int[size]; // logical operator of each open group
		int depth = -1;
		for (int i = 0; i < size; i++)
		{
			LassoValue field = (LassoValue)fields.elementAt(i);
			if (ISOPBEGIN(field.name()))
			{
				if (field.data().equalsIgnoreCase("not"))
				{
					query.append("NOT (");
					ops[++depth] = LassoOperators.OP_NOT;
				}
				else
				{
					if (field.data().equalsIgnoreCase("and"))
						ops[++depth] = LassoOperators.OP_AND;
					else if (field.data().equalsIgnoreCase("or"))
						ops[++depth] = LassoOperators.OP_OR;
					else
						ops[++depth] = logicalOp;
					query.append("(");
				}
			}
			else
			{
				if (ISOPEND(field.name()))
				{
					query.append(")");
					depth--;
				}
				else
				{
					if (field.type() != LassoOperators.OP_IN_FULL_TEXT)
						query.append(field.name());
					// When an override is given, every condition uses that operator instead of its
					// own.
					if (opOverride != LassoValue.TYPE_NULL)
						field.setType(opOverride);
					addOperator(query, field.type(), field.data());
					addSearchValue(query, field.data(), field.type());
				}
				// A joiner is written unless the next entry closes a group. It walks outward past
				// NOT groups to the nearest AND or OR. For example, with ops [AND, NOT] at depth
				// 1, the joiner is " AND ". Anything other than AND gives " OR ".
				if (i + 1 < size && !ISOPEND(((LassoValue)fields.elementAt(i + 1)).name()))
				{
					// use the operator of the nearest enclosing group that is not NOT
					int d = depth;
					int op;
					for (op = ops[d--]; d >= 0 && op == LassoOperators.OP_NOT; op = ops[d--]) {}
					if (op != LassoOperators.OP_AND)
						query.append(" OR ");
					else
						query.append(" AND ");
				}
			}
		}
		// Closes every group still open, including the synthetic outer one.
		for (; depth > -1; depth--)
			query.append(")");
	}
	
	/**
	 * Version text of this connector, also printed by main.
	 */
	public static String getVersion()
	{
		return version;
	}
	/**
	 * Prints the version and does nothing else.
	 */
	public static void main(String args[])
	{
		System.out.println(version);
	}
}
