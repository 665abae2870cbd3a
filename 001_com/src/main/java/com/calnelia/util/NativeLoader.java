/*
 * Loads native libraries and registers module classes found in a modules folder. loadLibrary picks
 * System.loadLibrary or System.load by the lowercased os.name, falling back to a modules folder
 * three levels up. loadLassoModules walks both folder locations, recursing into subfolders and jar
 * or zip archives, and passes each class path to loadModule, which instantiates and registers
 * concrete LassoJavaModule implementations.
 */
package com.calnelia.util;

import com.cytetro.lassopro.LassoJavaModule;

import java.io.File;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

final class NativeLoader
{
	static String os = System.getProperty( "os.name" ).toLowerCase(),
								ext = "", path = "";
	final static String MODULES_DIR = "LassoModules/";

	/**
	 * Only mac and linux get a modules path and extension; on Windows loadLibrary never reads
	 * them.
	 */
	static
	{
		if ( os.startsWith("mac") )
		{
			path = System.getProperty("user.dir" ) + "/" + MODULES_DIR;
			ext = ".dylib";
		} else if ( os.startsWith("linux") )
		{
			path = System.getProperty("user.dir") + "/" + MODULES_DIR;
			ext = ".so";
		}
	}


	public static boolean loadLibrary(String libName)
	{
		try
		{
			if (os.startsWith("win")) {
				System.loadLibrary(libName);
			} else {
				// A failed first attempt falls back to e.g.
				// "/app/LassoModules/../../../LassoModules/foo.so" for libName "foo" on linux with
				// user.dir "/app".
				try
				{
					if (os.startsWith("mac"))
					{
						try
						{
							System.loadLibrary(libName);
						} catch (UnsatisfiedLinkError e)
						{
							System.load(path + libName + ext);
						}
					} else
					{
						System.load(path + libName + ext);
					}
				} catch (UnsatisfiedLinkError e)
				{
					System.load(path + "../../../" + MODULES_DIR + libName + ext);
				}
			}
			lasso_log("Done loading \"" + libName + "\" native library.");
			return true;
		} catch (SecurityException e)
		{
			lasso_log( "Native library loader error: operation not permitted.");
		} catch (UnsatisfiedLinkError e)
		{
			lasso_log( "Native library loader error: \"" + libName + "\" library not found." );
		}
		return false;
	}

	private static void lasso_log(String msg)
	{
		System.out.println("[" + new SimpleDateFormat("MM/dd/yy HH:mm:ss").format(new Date()) + "] " + msg);
	}

	/**
	 * className is a slash path with an extension, e.g. "com/calnelia/tags/Foo.class" becomes
	 * "com.calnelia.tags.Foo".
	 */
	private static void loadModule(String className)
	{
		String c = className.substring( 0, className.lastIndexOf('.'));
		c = c.replace('/', '.');
		// JDBC driver classes are skipped
		if (c.startsWith("com.cytetro.jdbc") || c.startsWith("com.calnelia.jdbc"))
		{
			return;
		}
		else if ( c.startsWith( "com.calnelia.tags" ) )
		{
			System.out.println( "Loading module: " + c );
		}
		Class clazz = null;
		try
		{
		// Class.forName initializes the class, so static initializers of every scanned class run
		// even if it is no module.
		clazz = Class.forName( c );
		if (clazz != null && !clazz.isInterface() && !Modifier.isAbstract(clazz.getModifiers()))
		{
			// only concrete LassoJavaModule implementations are instantiated and registered
			if (LassoJavaModule.class.isAssignableFrom(clazz))
			{
				lasso_log("Loading " + className + " module...");
				LassoJavaModule handler = (LassoJavaModule) clazz.newInstance();
				handler.registerLassoModule();
			}
		}
		} catch ( NoClassDefFoundError e ) {

			// classes with unresolved dependencies are silently skipped

		} catch (Exception e)
		{
			lasso_log("Native Loader received error: " + e.getMessage() );
			e.printStackTrace();
		} catch (Throwable e) {
			lasso_log("Internal error while loading class " + c + ": " + e.getMessage());
		}

	}

	public static void loadLassoModules() throws Exception
	{
		File file = new File( MODULES_DIR );
		if ( file != null && file.isDirectory() )
		{
			loadLassoModules( file );
		}
		file = new File( MODULES_DIR + "../../../" + MODULES_DIR );
		if ( file != null && file.isDirectory() )
		{
			loadLassoModules( file );
		}
	}

	public static void loadLassoModules( File file )
	{
		File[] files = file.listFiles();
		if ( files.length == 0 ) return;
		for ( int i = 0; i < files.length; i++ )
		{
			File child = files[i];
			if ( child.isDirectory() )
			{
				loadLassoModules( child );
			} else {
				String name =  child.getName();
				// A name without a dot yields the whole name, which matches neither branch.
				String ext = name.substring( name.lastIndexOf('.')+1 ).toLowerCase();
				if ( ext.equalsIgnoreCase( "class" ) )
				{
					// the class name is the path below the modules folder
					name = child.getPath().replace( File.separatorChar, '/' );
					// Taking the last "LassoModules/" keeps "com/x/A.class" even in the fallback
					// path "LassoModules/../../../LassoModules/com/x/A.class".
					loadModule( name.substring( name.lastIndexOf( MODULES_DIR ) + MODULES_DIR.length() ) );
				} else if (ext.equalsIgnoreCase( "jar" ) || ext.equalsIgnoreCase( "zip" ) )
				{
					try ( ZipFile zip = new ZipFile( child ) )
					{
						for (Enumeration e = zip.entries(); e.hasMoreElements();)
						{
							ZipEntry entry = (ZipEntry)e.nextElement();
							name = entry.getName();
							if ( name.endsWith( ".class" ) )
							{
								// Entry names are already slash paths from the archive root.
								loadModule( name );
							}
						}
					} catch ( Exception ex )
					{
						lasso_log("Native Loader Exception: " + ex.getMessage() );
					}
				}
			}
		}
	}
}
