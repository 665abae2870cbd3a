/*
 * Finds JDBC driver classes in zip and jar files in two driver folders and registers a Lasso data
 * source for the best class in each file. registerLassoModule reads the debug preference through
 * the native StoreManExecute query and then calls scanDirectory for each folder. scanDirectory
 * either loads the class named in the jdbc_drivers table or takes the winner of findDriverClassIn,
 * which ranks candidates through getDriverType and DriverClassInfo ordering. Static state holds
 * the interface classes, the JNDI context, the log writer and the names of drivers already
 * registered, so a class found in both folders is registered once.
 */
package com.calnelia.jdbc;

import com.calnelia.lassopro.LassoCall;
import com.calnelia.lassopro.LassoJavaModule;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public final class JDBCLoader implements LassoJavaModule
{
	/**
	 * Resolved by name in the static block; a single try covers all six, so when one lookup fails,
	 * that one and every later field stay null.
	 */
	private static Class
		DRIVER = null,
		DATASOURCE = null,
		CPDATASOURCE = null,
		XADATASOURCE = null,
		REFERENCEABLE = null,
		DBCP = null;
	
	private static Context _ctx = null;
	
	private static final String DRIVER_DIR = "JDBCDrivers";
	
	/**
	 * Starts true and is replaced by the global_prefs value only when that query returns a row.
	 */
	private static boolean _debugging = true;
	
	/**
	 * Fully qualified names of registered driver classes, shared by both directory scans.
	 */
	private static Vector _drivers = new Vector();
	
	private static PrintWriter _logger = null;
	
	/**
	 * Runs a query in the host and returns rows of string columns, or null.
	 */
	private native static String[][] StoreManExecute(String cmd);

	/**
	 * The property must be set before new InitialContext() so that the context is built by the
	 * named factory; the "jdbc" subcontext gives drivers a place to bind.
	 */
	static
	{
		try
		{
			DRIVER = Class.forName("java.sql.Driver");
			DATASOURCE = Class.forName("javax.sql.DataSource");
			CPDATASOURCE = Class.forName("javax.sql.ConnectionPoolDataSource");
			XADATASOURCE = Class.forName("javax.sql.XADataSource");
			REFERENCEABLE = Class.forName("javax.naming.Referenceable");
			DBCP = Class.forName("org.apache.commons.dbcp.datasources.SharedPoolDataSource");
		}
		catch (ClassNotFoundException e)
		{
			println("[JDBC Loader] " + e.getMessage());
		}
		
		try
		{
			System.setProperty(
				Context.INITIAL_CONTEXT_FACTORY,
				"com.calnelia.naming.InitialContextFactoryImpl");
				
			_ctx = new InitialContext();
			
			_ctx.createSubcontext("jdbc");
		}
		catch (NamingException e)
		{
			println("[JDBC Loader] (JNDI) " + e.getMessage(), e);
		}
	}
	
	/**
	 * Creates a new JDBCLoader object.
	 */
	public JDBCLoader()
	{
	}

	/**
	 * Returns true if the module logs debugging messages.
	 */
	public static boolean isDebugging()
	{
		return _debugging;
	}

	/**
	 * Returns a reference to the log stream used by this module.
	 */
	public static PrintWriter getLogWriter()
	{
		// Created lazily on first use; if opening the file fails the field stays null and the next
		// call tries again, so callers must handle null.
		if (_logger == null)
		{
			try
			{
				// The second argument turns on auto-flush, so each println reaches the file
				// immediately.
				_logger = new PrintWriter(new FileWriter("../../JDBCLog.txt"), true);
			}
			catch(IOException e)
			{
				System.err.println("Could not set the JDBC log writer: " + e);
			}
		}
		
		return _logger;
	}
	
	private static void println(String msg)
	{
		println(msg, null);
	}

	/**
	 * Writes nothing when no log writer can be opened.
	 */
	private static void println(String msg, Throwable t)
	{
		PrintWriter logger = getLogWriter();
		
		if (logger != null)
		{
			logger.println("[JDBC Loader] " + msg);
			
			if (t != null)
				t.printStackTrace(logger);
		}
	}
	
	/**
	 * Returns a reference to the default JNDI context for this module.
	 */
	public static Context getContext()
	{
		return _ctx;
	}

	/**
	 * Registers a LASSO wrapper object for the best class implementing the
	 * javax.sql.DataSource, javax.sql.ConnectionPoolDataSource,
	 * javax.sql.XADataSource or java.sql.Driver interfaces found in each jar or zip
	 * file of the JDBCDrivers folders.
	 */
	public void registerLassoModule()
	{
		PrintWriter logger = getLogWriter();
		
		if (logger != null)
			logger.println(new Date().toString() + ", Loading " + JDBCDataSource.getVersion());
		
		// DBCP is the last lookup in the static block, so a non-null value also means the earlier
		// interface lookups succeeded.
		if (DBCP == null)
		{
			LassoCall.log(0, "JDBC Connector couldn't find Apache commons-dbcp and commons-pool packages. Please place required jar files in the JavaLibraries folder, then restart Lasso");
			return;
		}
		
		String[][] debugState = StoreManExecute("SELECT data FROM global_prefs WHERE store_key = 'jdbc_debug_enabled';");

		if ((debugState != null) && (debugState.length > 0))
		{
			// Only the first column of the first row is read; "Y" in any case turns debugging on,
			// and any other value turns it off.
			_debugging = debugState[0][0].equalsIgnoreCase("Y");

			LassoCall.log(0, "JDBC Connector debugging is " + ((_debugging) ? "ON":"OFF"));

			println("JDBC Connector debugging is " + ((_debugging) ? "ON":"OFF"));
		}

		// Look for drivers in the current directory
		scanDirectory(DRIVER_DIR);
		
		// Look for drivers two levels up
		scanDirectory("../../JDBCDrivers");
	}
		
	/**
	 * Handles only plain files ending in zip or jar; subdirectories are not searched.
	 */
	protected void scanDirectory(String dirname)
	{
		JDBCDataSource src = null;
		File dir = new File(dirname);
		
		if ((dir != null) && (dir.exists()))
		{
			File paths[] = dir.listFiles();
			
			// listFiles returns null when the folder cannot be read, as opposed to an empty array
			// for an empty folder.
			if (paths == null)
			{
				LassoCall.log(1, "[JDBC Loader] Could not access the " + DRIVER_DIR + " folder. Please adjust folder permissions for the user 'lasso'.");
				return;
			}
			else if (paths.length == 0)
			{
				LassoCall.log(2, "[JDBC Loader] No drivers found in the " + dirname + " folder.");
				return;
			}
			else
			{
				int i, dsType = DriverClassInfo.TYPE_UNKNOWN;
				println("Scanning directory '" + dirname + "' for JDBC drivers.");
				
				for (i = 0; i < paths.length; i++)
				{
					File f = paths[i];
					
					String fname = f.getName();
					// Text after the last dot, lowercased; a name with no dot yields the whole
					// name, so "mysql.jar" gives "jar" and "README" gives "readme".
					String ext = fname.substring(fname.lastIndexOf('.') + 1).toLowerCase();
					
					int connType = 0;
					
					Class driverClass = null;
					Vector driverClasses = new Vector(5);
					
					if ((!f.isDirectory()) && (ext.equalsIgnoreCase("zip") || ext.equalsIgnoreCase("jar")))
					{
						println("Inspecting " + fname + " ...");

						// Find out if we've got a JDBC driver for a specified data source
						String[][] certInfo = StoreManExecute(
							"SELECT driver_name, certified FROM jdbc_drivers WHERE file_name = '" + fname.replace("'", "''") + "'");
							
						// A driver_name in the table overrides class discovery, but
						// findDriverClassIn still runs to fill driverClasses with the other
						// candidates from the file.
						if ((certInfo != null) && (certInfo.length > 0))
						{
							// Picks up the driver_name database field. If not null
							//  select it to load up superior database info.
							String driverClassName = certInfo[0][0];
							
							if ((driverClassName != null) && (driverClassName.length() > 0))
							{
								try
								{
									println("Loading settings from the jdbc_drivers table... Using class: " + driverClassName);
									
									driverClass = Class.forName(driverClassName);
									
									// Try to guess datasource type
									dsType = getDriverType(driverClass);
									
									findDriverClassIn(f, driverClasses);
								}
								catch (Exception ex)
								{
									if (_debugging)
									{
										LassoCall.log(2, "[JDBC Loader] " + ex.getMessage());
										ex.printStackTrace();
									}
								}
							}
						}
						
						// Reached when the file has no table row or the named class failed to
						// load; a file with no usable class is skipped.
						if (driverClass == null)
						{
							DriverClassInfo info = findDriverClassIn(f, driverClasses);
							
							if (info == null)
								continue;
								
							connType = 1;
							driverClass = info.getDriver();
							dsType = info.getType();
						}
						
						// Check if we've previously loaded this driver
						if (_drivers.contains(driverClass.getName()))
						{
							LassoCall.log(2, "[JDBC Loader] Skipping previously loaded driver: " + driverClass.getName());
							continue;
						}
						
						try
						{
							// If this constructor or the registration throws, the name is not
							// recorded, so the same class may be tried again in the second folder.
							src = new JDBCDataSource(driverClass, dsType, fname, driverClasses);
	
							if (src == null)
							{
								System.out.println("[JDBC Loader] Couldn't create JDBC datasource.");
							}
							else
							{
								src.registerLassoModule();
							}
								
							_drivers.add(driverClass.getName()); // Add it to our list.
						}
						catch (Exception ex)
						{
							println(ex.getMessage(), ex);
						}
					}
				}
			}
		}
		else
		{
			LassoCall.log(2, "[JDBC Loader] " + dirname + " folder not found.");
			return;
		}
	}

	/**
	 * Checks run from XA down to plain Driver, so a class that implements several interfaces gets
	 * the first match; each data source kind that is not Referenceable is logged but still
	 * accepted.
	 */
	private static int getDriverType(Class guess)
	{
		if ((XADATASOURCE != null) && XADATASOURCE.isAssignableFrom(guess))
		{
			if (!REFERENCEABLE.isAssignableFrom(guess))
				println("Warning: XADataSource class is not Referenceable: " + guess.getName());
				
			return DriverClassInfo.TYPE_XA;
		}
		
		if ((CPDATASOURCE != null) && CPDATASOURCE.isAssignableFrom(guess))
		{
			if (!REFERENCEABLE.isAssignableFrom(guess))
				println("Warning: ConnectionPoolingDataSource class is not Referenceable: " + guess.getName());
				
			return DriverClassInfo.TYPE_POOLING;
		}
		
		if ((DATASOURCE != null) && DATASOURCE.isAssignableFrom(guess))
		{
			if (!REFERENCEABLE.isAssignableFrom(guess))
				println("Warning: DataSource class is not Referenceable: " + guess.getName());
				
			return DriverClassInfo.TYPE_DATASOURCE;
		}

		// Fall back to the plain java.sql.Driver interface.
		if ((DRIVER != null) && DRIVER.isAssignableFrom(guess))
			return DriverClassInfo.TYPE_DRIVER;
		
		// Otherwise it's unknown to us
		return DriverClassInfo.TYPE_UNKNOWN;
	}

	/**
	 * Adds every concrete candidate in the archive to repository, sorts it, and returns the first
	 * one that can be instantiated, or null when none can or the archive cannot be read.
	 */
	private DriverClassInfo findDriverClassIn(File driverFile, Vector repository)
	{
		ZipFile zip = null;
		Enumeration entries = null;
		ZipEntry entry = null;
		
		try
		{
			zip = new ZipFile(driverFile);
			
			entries = zip.entries();
			
			while (entries.hasMoreElements())
			{
				entry = (ZipEntry) entries.nextElement();
				
				String fname = entry.getName();
				
				if ((!entry.isDirectory()) && fname.endsWith(".class"))
				{
					// Turns an entry path into a class name, e.g. "org/h2/Driver.class" becomes
					// "org.h2.Driver".
					String clname = fname.substring(0, fname.lastIndexOf('.')).replace('/', '.');
					
					Class guess = null;

					try {
						// The archive only supplies names; the class is resolved by the loader of
						// JDBCLoader without running static initializers, so only classes that
						// loader can already reach are found.
						guess = Class.forName(
								clname,
								false,
								getClass().getClassLoader());
					} catch (NoClassDefFoundError nce) {
						println("Class not found: " + clname);
					} catch (Throwable t) {
						println("Error occured while loading " + clname + " class:" + t.getMessage(), t);
					}

					// Interfaces and abstract classes cannot be instantiated, so they are never
					// candidates.
					if ((guess != null) && (!guess.isInterface()) && (!Modifier.isAbstract(guess.getModifiers())))
					{
						int dsType = getDriverType(guess);
						
						if (dsType != DriverClassInfo.TYPE_UNKNOWN)
						{
							repository.add(new DriverClassInfo(guess, dsType));

							if (dsType == DriverClassInfo.TYPE_POOLING)
								println("Found JDBC ConnectionPoolDataSource class: " + guess.getName());
							else if (dsType == DriverClassInfo.TYPE_DATASOURCE)
								println("Found JDBC DataSource class: " + guess.getName());
							else if (dsType == DriverClassInfo.TYPE_DRIVER)
								println("Found JDBC Driver class: " + guess.getName());
							else if (dsType == DriverClassInfo.TYPE_XA)
								println("Found JDBC XA class: " + guess.getName());
						}
					}
				}
			}
			
			// DriverClassInfo sorts by ascending type number: POOLING 1, XA 2, DRIVER 3,
			// DATASOURCE 4. A jar with a Driver and a ConnectionPoolDataSource therefore tries the
			// pooling class first.
			Collections.sort(repository);
			
			// The first candidate that can be instantiated wins.
			for (int i = 0; i < repository.size(); i++)
			{
				DriverClassInfo clinfo = (DriverClassInfo) repository.elementAt(i);
				
				Class test = clinfo.getDriver();
				
				try
				{
					// Requires an accessible no-argument constructor; a class that fails is logged
					// and the next candidate is tried.
					test.newInstance();
					println("Best choice: " + test.getName());
					return clinfo;
				}
				catch (Exception ex) { println("Couldn't instantiate class " + test.getName(), ex); }
			}
		}
		catch (Throwable t)
		{
			println("Failed: " + t.getMessage(), t);
		}
		finally
		{
			// Closed on every path, including the early return of the winning candidate.
			try { if (zip != null) zip.close(); } catch (Exception ioe) { }
		}
		
		return null;
	}
}
