/*
 * Registers itself as a Lasso module that finds JDBC driver and datasource classes in zip and jar
 * files and wraps each one in a JDBCDataSource module. Static initializers first load the JDBC
 * interface classes used for classification and set up a JNDI context with a "jdbc" subcontext.
 * Registration stops early unless the commons-dbcp class was found. Otherwise it reads a debug
 * flag through the native query call and scans JDBCDrivers relative to the working directory and
 * two levels up. For each archive the class named in the jdbc_drivers table is tried before a scan
 * of the archive's entries. Driver names already registered are kept in a shared list so a driver
 * found in both folders is registered once.
 */
package com.calnelia.jdbc;

import com.calnelia.lassopro.LassoCall;
import com.calnelia.lassopro.LassoJavaModule;

import java.io.File;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public final class JDBCLoader implements LassoJavaModule {

	/**
	 * Filled by the first static initializer; any left null when its lookup throws or an earlier
	 * lookup failed.
	 */
	private static Class DRIVER = null;
	private static Class DATASOURCE = null;
	private static Class CPDATASOURCE = null;
	private static Class XADATASOURCE = null;
	private static Class REFERENCEABLE = null;
	private static Class DBCP = null;

	/**
	 * Returns result rows as string arrays; callers read column 0 of row 0 and treat null or zero
	 * rows as no result.
	 */
	private static native String[][] StoreManExecute(String query);

	private static java.io.PrintWriter logger = null;

	public static java.io.PrintWriter getLogWriter() {
		// Opened lazily; if opening fails the field stays null, logging is skipped, and the next
		// call tries again.
		if (logger == null) {
			try {
				// The path is relative to the working directory, FileWriter truncates an existing
				// file, and autoflush writes each println at once.
				logger = new java.io.PrintWriter(
						new java.io.FileWriter("../../JDBCLog.txt"), true);
			} catch (java.io.IOException e) {
				System.out.println("Could not set the JDBC log writer: " + e);
			}
		}
		return logger;
	}

	public void registerLassoModule() {
		java.io.PrintWriter w = getLogWriter();
		if (w != null) 
			w.println(new java.util.Date().toString() + ", Loading "
					+ JDBCDataSource.getVersion());
		// DBCP is looked up last in the static initializer, so it is null when any earlier
		// interface lookup failed too.
		if (DBCP == null) {
			LassoCall.log(0, "JDBC Connector couldn't find Apache "
					+ "commons-dbcp and commons-pool packages. Please place "
					+ "required jar files in the JavaLibraries folder, then "
					+ "restart Lasso");
			return;
		}
		String[][] resp = StoreManExecute("SELECT data FROM global_prefs WHERE store_key = 'jdbc_debug_enabled';");
		if (resp != null && resp.length > 0) {
			// Debugging stays at its default of true unless a row is returned; any value other
			// than "Y" in any case turns it off.
			_debugging = resp[0][0].equalsIgnoreCase("Y");
			LassoCall.log(0, "JDBC Connector debugging is " +
					((_debugging) ? "ON" : "OFF"));
			println("JDBC Connector debugging is " + 
					((_debugging) ? "ON" : "OFF"));
		}
		// Both locations are scanned in turn; the shared driver list skips a class name already
		// registered from the first.
		scanDirectory(_DRIVER_DIR);
		scanDirectory("../../" + _DRIVER_DIR);
	}
	
	private static Context _ctx = null;

	/**
	 * Only controls whether failures to load a class named in the table are logged and printed.
	 */
	private static boolean _debugging = true;

	/**
	 * Holds the class names of registered drivers across all scanned folders.
	 */
	private static Vector _drivers = new Vector();

	protected void scanDirectory(String dirname) {
		File file = null;
		if ((file = new File(dirname)) == null || !file.exists()) {
			LassoCall.log(2, "[JDBC Loader] " + dirname + " folder not found.");
			return;
		}
		// listFiles returns null when the folder cannot be read, which is reported apart from an
		// empty folder.
		File[] files = file.listFiles();
		if (files == null) {
			LassoCall.log(1, "[JDBC Loader] Could not access the " +
					"JDBCDrivers folder. Please adjust folder permissions for " +
					"the user 'lasso'.");
			return;
		} else if (files.length == 0) {
			LassoCall.log(2, "[JDBC Loader] No drivers found in the " +
					dirname + " folder.");
			return;
		}
			
		println("Scanning directory '" + dirname + "' for JDBC drivers.");

		File dirfile;
		String filename;
		for (int i = 0; i < files.length; i++) {
			dirfile = files[i];
			filename = dirfile.getName();
			Class driver = null;
			// A name without a dot gives lastIndexOf -1, so the whole name is taken; e.g. "README"
			// yields "readme" and is skipped.
			String extn = filename.substring(filename.lastIndexOf('.') + 1);
			extn = extn.toLowerCase();
			boolean newEntry = false;
			if (!dirfile.isDirectory() &&
					(extn.equalsIgnoreCase("zip") || extn.equalsIgnoreCase("jar"))) {
				int fileType = DriverClassInfo.TYPE_UNKNOWN;
				Vector drivers = new Vector(5);
				println("Inspecting " + filename + " ...");
				// Check if jdbc_drivers table contains an entry for this driver
				String query = "SELECT driver_name, certified FROM jdbc_drivers WHERE file_name = '"
						+ filename.replace("'", "''") + "'";
				String[][] response = StoreManExecute(query);
				if (response != null && response.length > 0) {
					String driverName = response[0][0];
					if (driverName != null && driverName.length() > 0) {
						try {
							println("Loading settings from the jdbc_drivers table... "
									+ "Using class: " +
									driverName);
							// If this class cannot be loaded the exception is caught below, driver
							// stays null, and the archive is scanned instead.
							driver = Class.forName(driverName);
							fileType = getDriverType(driver);
							// Called only to fill drivers for the JDBCDataSource; its selected
							// class is ignored in favour of the one from the table.
							findDriverClassIn(dirfile, drivers);	// Collects the candidate classes into drivers
						} catch (Exception e) {
							if (_debugging) {
								LassoCall.log(2, "[JDBC Loader] "
										+ e.getMessage());
								e.printStackTrace();
							}
						}
					}
				}

				// An archive with no instantiable JDBC class is skipped without a log entry.
				if (driver == null) {
					DriverClassInfo info = findDriverClassIn(dirfile, drivers);
					if (info == null) {
						continue;
					} else {
						newEntry = true;
						driver = info.getDriver();
						fileType = info.getType();
					}
				}

				if (_drivers.contains(driver.getName())) {
					LassoCall.log(2,
							"[JDBC Loader] Skipping previously loaded driver: " +
							driver.getName());
				} else {
					try {
						JDBCDataSource jds = new JDBCDataSource(driver,
								fileType, filename, drivers);
						if (jds == null) {
							System.out.println("[JDBC Loader] Couldn't create JDBC datasource.");
						} else {
							jds.registerLassoModule();
						}
						// The name is recorded only after construction succeeds, so a failed
						// driver can be tried again from the other folder.
						_drivers.add(driver.getName());
					} catch (Exception e) {
						println(e.getMessage(), e );
					}
				}
			}
		}
	}

/**
 * Determines the type of a particular Driver or DataSource class.
 * @return The type of the Driver or DataSource class.
 * @param clazz Class that is expected to be one of:
 * DataSource, XADataSource, ConnectionPoolDataSource or Driver.
 * @see DriverClassInfo
 */
	private static int getDriverType(Class clazz) {
		// Tested from most to least specific; XA and pooling datasources usually also implement
		// DataSource, and would be misclassified if it were tested first.
		if (XADATASOURCE != null && XADATASOURCE.isAssignableFrom(clazz) ) {
			if ( !REFERENCEABLE.isAssignableFrom(clazz) ) {
				println("Warning: XADataSource class is not Referenceable: "
						+ clazz.getName());
			}
			return DriverClassInfo.TYPE_XA;
		} else if (CPDATASOURCE != null && CPDATASOURCE.isAssignableFrom(clazz)) {
			if ( !REFERENCEABLE.isAssignableFrom(clazz) ) {
				println("Warning: ConnectionPoolingDataSource class is not Referenceable: "
					+ clazz.getName());
			}
			return DriverClassInfo.TYPE_POOLING;
		} else if (DATASOURCE != null && DATASOURCE.isAssignableFrom(clazz)) {
			if ( !REFERENCEABLE.isAssignableFrom(clazz) ) {
				println("Warning: DataSource class is not Referenceable: "
						+ clazz.getName());
			}
			return DriverClassInfo.TYPE_DATASOURCE;
		} else if (DRIVER != null && DRIVER.isAssignableFrom(clazz)) {
			return DriverClassInfo.TYPE_DRIVER;
		}
		return DriverClassInfo.TYPE_UNKNOWN;
	}

/**
 * Scans the <code>zipfile</code> for <code>java.sql.Driver</code>
 * or <code>javax.sql.DataSource</code> 
 * or <code>javax.sql.ConnectionPoolDataSource</code> or
 * <code>javax.sql.XADataSource</code> classes.
 * @param zipfile the zip (.jar or .zip) file for searching for the
 * JDBC Driver or DataSources types. 
 * @param drivers receives a DriverClassInfo object for each class found,
 * sorted by type.
 * @return the first DriverClassInfo whose class could be instantiated,
 * or <code>null</code> if there is none.
 * @see DriverClassInfo
 * @see java.sql.Driver
 * @see javax.sql.DataSource
 * @see javax.sql.ConnectionPoolDataSource
 * @see javax.sql.XADataSource
 */
	private DriverClassInfo findDriverClassIn(File zipfile, Vector drivers) {
		// Holds the selected entry; stays null when nothing can be instantiated or the archive
		// cannot be read.
		DriverClassInfo rInfo = null;
		ZipFile zip = null;
		try {
			zip = new ZipFile(zipfile);
			Enumeration entries = zip.entries();
			ZipEntry entry = null;
			while(entries.hasMoreElements()) {
				entry = (ZipEntry)entries.nextElement();
				String name = entry.getName();
				if (!entry.isDirectory() && name.endsWith(".class")) {
					// Turns an entry path into a class name, e.g. "org/x/MyDriver.class" becomes
					// "org.x.MyDriver".
					name = name.substring(0, name.lastIndexOf('.')).
							replace('/', '.');
					Class aClass = null;
					try {
						// Passing false loads without running static initializers, and this
						// class's own loader is used, so only entries that loader can also see are
						// found.
						aClass = Class.forName(name, false,
								getClass().getClassLoader());
					} catch (NoClassDefFoundError ncdfe) {
						println("Class not found: " + name);
					} catch(Throwable t) {
						println("Error occured while loading " + name +
								" class:" + t.getMessage(), t);
					}
					if (aClass != null) {
						// Interfaces and abstract classes are skipped because newInstance cannot
						// create them.
						if (!aClass.isInterface() &&
								!java.lang.reflect.Modifier.isAbstract(
								aClass.getModifiers())) {
							int type = getDriverType(aClass);
							if (type != DriverClassInfo.TYPE_UNKNOWN) {
								drivers.add(new DriverClassInfo(aClass, type));
								if (type == DriverClassInfo.TYPE_POOLING) {
									println("Found JDBC ConnectionPoolDataSource class: " +
											aClass.getName());
								} else if (type == DriverClassInfo.TYPE_DATASOURCE) {
									println("Found JDBC DataSource class: " +
											aClass.getName());
								} else if (type == DriverClassInfo.TYPE_DRIVER) {
									println("Found JDBC Driver class: " +
											aClass.getName());
								} else if (type == DriverClassInfo.TYPE_XA) {
									println("Found JDBC XA class: " +
											aClass.getName());
								}
							}	// end type != unknown
						}	// end not abstract
					}	// end aClass != null
				}	// end name endsWith .class
			}	// end while

			// The stable sort keeps archive order within each type, so the earliest class of the
			// lowest type code is tried first.
			Collections.sort(drivers);
			
			Class aClass = null;
			DriverClassInfo info;
			for (int i = 0; i < drivers.size(); ++i) {
				info = (DriverClassInfo)drivers.elementAt(i);
				aClass = info.getDriver();
				try {			// make sure the driver can be instantiated
					// Needs a public no-argument constructor; the first class that succeeds is
					// chosen and the rest are left as fallbacks in drivers.
					aClass.newInstance();
					println("Selected class: " + aClass.getName());
					rInfo = info;
					break;			// on successful instantiation
				} catch (Exception e2) {// can't load so find another
					println("Couldn't instantiate class " +
								aClass.getName(), e2);
				}					
			}	// end for
			
		} catch (Throwable e) {
			println("Failed: " + e.getMessage(), e);
		} finally {
			try {
				if (zip != null) zip.close();
			} catch (Exception ce) {}
		}
		return rInfo;
	}

	private static void println(String text) { println(text, null); }

	/**
	 * Every log line gets the "[JDBC Loader] " prefix and, when given, the full stack trace;
	 * nothing is written if the log file could not be opened.
	 */
	private static void println(String text, Throwable thr) {
		java.io.PrintWriter w = getLogWriter();
		if (w != null ) {
			w.println("[JDBC Loader] " + text);
			if (thr != null) thr.printStackTrace(w);
		}
	}

	static {
		// All lookups share one try, so the first missing class leaves it and every later field
		// null.
		try {
			DRIVER = Class.forName("java.sql.Driver");
			DATASOURCE = Class.forName("javax.sql.DataSource");
			CPDATASOURCE = Class.forName("javax.sql.ConnectionPoolDataSource");
			XADATASOURCE = Class.forName("javax.sql.XADataSource");
			REFERENCEABLE = Class.forName("javax.naming.Referenceable");

			DBCP = Class.forName("org.apache.commons.dbcp.datasources.SharedPoolDataSource");
		} catch (ClassNotFoundException e) {
			println("[JDBC Loader] " + e.getMessage());
		}
	}

	static {
		try {
			// Setting this property before creating InitialContext makes JNDI use the named
			// factory class.
			System.setProperty("java.naming.factory.initial", 
					"com.calnelia.naming.InitialContextFactoryImpl"
					);
			// If the subcontext cannot be created _ctx is still set; it stays null only when the
			// context itself fails.
			_ctx = new InitialContext();
			_ctx.createSubcontext("jdbc");
		} catch(NamingException e) {
			println("[JDBC Loader] (JNDI) " + e.getMessage(), e);
		}
	}

	private static final String _DRIVER_DIR = "JDBCDrivers";

	public static Context getContext() {
		// May return null when the static JNDI setup failed.
		return _ctx;
	}

}
