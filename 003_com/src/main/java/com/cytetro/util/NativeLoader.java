package com.cytetro.util;

import com.cytetro.lassopro.LassoJavaModule;

import java.io.File;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Loads native libraries and Lasso Java modules from the LassoModules folder.
 */
final class NativeLoader
{
   /// Member variables
   static final String MODULES_DIR = "LassoModules/";
   static String   osName;
   static String   ext;
   static String   path;
   
   static Class    lassoJavaModuleClass;
   static {
      osName   = System.getProperty("os.name").toLowerCase();
      ext      = "";
      
      path     = "";
      if (osName.startsWith("mac")) {
         path  = System.getProperty("user.dir") +"/"+ MODULES_DIR;
         ext   = ".dylib";
      } else if (osName.startsWith("linux")) {
         path  = System.getProperty("user.dir") +"/"+ MODULES_DIR;
         ext   = ".so";
      }
   }

   /**
    * Loads the named native library, returning true on success.
    * Outside Windows the library is looked up in the modules folder,
    * then in the modules folder three levels up.
    */  
   public static boolean loadLibrary(String libname)
   {
      try {
         // Windows resolves the name through the library path; other systems need the absolute
         // file name built in the static block.
         if (osName.startsWith("win")) { // If on Windows
            System.loadLibrary(libname);
         } else {
            try {
               System.load(path + libname + ext);
            }
            catch (UnsatisfiedLinkError e) {
               // A second UnsatisfiedLinkError here is not caught locally and is logged by the
               // outer handler.
               System.load(path + "../../../" + MODULES_DIR + libname + ext);
            }
         } 
         
         lasso_log("Done loading \"" + libname + "\" native library.");
         return true;
      } catch (SecurityException e) {
         lasso_log("Native library loader error: operation not permitted.");
      } catch (UnsatisfiedLinkError e) {
         lasso_log("Native library loader error: \"" + libname + "\" library not found.");
      }
     
      return false;
   }
   
   /**
    * Prints a time-stamped message to standard output.
    */
   private static void lasso_log(String msg)
   {
      System.out.println("[" + new SimpleDateFormat("MM/dd/yy HH:mm:ss").format(new Date()) + "] " + msg);
   }
   
   /**
    * Turns a class file name into a class name, and registers the class
    * with Lasso if it is a concrete LassoJavaModule.
    */
   private static void loadModule(String fileName)
   {
      // Strip the file extension
      String name = fileName;
      int lastPoint = name.lastIndexOf('.');
      // For example, "com/x/Foo.class" becomes "com/x/Foo", then "com.x.Foo".
      name = name.substring(0, lastPoint);

      // Class name of the module
      name = name.replace('/','.');
      
      /// Skip JDBC driver classes
      if (name.startsWith("com.cytetro.jdbc"))
         return;
      
      Object o = null;
      Class tempClass = null; 
      try {
         // Class.forName runs the class's static initializers even when the class is skipped
         // below, and only finds classes the caller's class loader can reach.
         tempClass = Class.forName(name);
         if (tempClass == null)
            return;
         
         // Check if module is an interface or abstract class
         if( tempClass.isInterface() || Modifier.isAbstract( tempClass.getModifiers() ) )
            return;
         
         // Only classes implementing LassoJavaModule are registered
         if (lassoJavaModuleClass == null) {
            lassoJavaModuleClass = loadClassByName("com.cytetro.lassopro.LassoJavaModule");
         }
         if (!lassoJavaModuleClass.isAssignableFrom(tempClass))
             return;
         
         lasso_log("Loading " + fileName + " module...");
         // This needs a no-argument constructor; failures are logged so the scan continues with
         // the next class.
         o = tempClass.newInstance();
         ((LassoJavaModule) o).registerLassoModule();
         
      } catch (NoClassDefFoundError error) {
      } catch (Exception e) {
         lasso_log("Native Loader received error: " + e.getMessage());
         e.printStackTrace();
      }
   }
   
   /**
    * Loads the modules found in the modules folder and in the modules
    * folder three levels up.
    */
   public static void loadLassoModules() throws Exception
   {
      File f = new File( MODULES_DIR );
      if ((f != null) && f.isDirectory()) {
         loadLassoModules( f );
      }
      
      f = new File( MODULES_DIR + "../../../" + MODULES_DIR );
      if ((f != null) && f.isDirectory()) {
         loadLassoModules( f );
      }
   }
   
   /**
    * Walks the given folder recursively and loads the modules found in
    * class files and in the class entries of jar and zip files.
    */
   public static void loadLassoModules( File file )
   {
      File[] files = file.listFiles();
      // listFiles returns null for a non-directory or an I/O error.
      if (files == null || files.length == 0) {
         return;
      }
      
      String name;
      String ext;
      for( int i = 0; i < files.length; i++)
      {
         file = files[i];
         if (file.isDirectory() ) {
            loadLassoModules(file);
            
         } else {
            name  = file.getName();
            ext   = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
            if (ext.equalsIgnoreCase("class")) {
               // the class name is the path below the modules folder
               name = file.getPath().replace(File.separatorChar, '/');
               // Taking the text after the last "LassoModules/" also covers the second folder:
               // "LassoModules/../../../LassoModules/com/x/Foo.class" gives "com/x/Foo.class".
               loadModule( name.substring(name.lastIndexOf(MODULES_DIR) + MODULES_DIR.length()) );
               
            } else if (ext.equalsIgnoreCase("jar") || 
                        ext.equalsIgnoreCase("zip")) { // jar or zip
               // The archive is closed on every path, and an unreadable archive is logged and
               // skipped.
               try ( ZipFile zip = new ZipFile( file ) ) {
                   Enumeration zipList = zip.entries();
                   String zipElement;
                   while( zipList.hasMoreElements() ) {
                      zipElement = ((ZipEntry)(zipList.nextElement())).getName();
                      if( zipElement.endsWith(".class") )
                         loadModule( zipElement );
                   }
               } catch( Exception e ) {
                  lasso_log("Native Loader Exception: " + e.getMessage());
               }
            }
         }
      }
   }
   
   // Load a class by specified class name
   static Class loadClassByName(String name)
   {
      try {
         return Class.forName(name);
      } catch(final ClassNotFoundException e) {
         // This is rethrown as an Error, so callers need not declare a checked exception.
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

}
