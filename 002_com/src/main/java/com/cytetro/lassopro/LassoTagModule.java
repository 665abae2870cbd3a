/*
 * Abstract base for Java tag modules that declares a native hook for registering a tag method by
 * name, group, flag bits and comment, plus bit constants to combine into those flags. Two private
 * static helpers turn a module into a Java-serialized byte array and back, using in-memory object
 * streams. When writing or reading the object fails, both print to standard error and give null
 * instead of throwing.
 */
package com.cytetro.lassopro;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public abstract class LassoTagModule implements LassoJavaModule {

	protected LassoTagModule() {}

	protected native void registerTagModule(String tagName, String methodName,
					String methodGroup, int methodFlags, String methodComment);

	/**
	 * Returns -1 for any call and action.
	 */
	public int TAG_METHOD_PROTOTYPE(LassoCall lc, int action) {
		return -1;
	}

	private int nativeRef = 0;

	// tag flag constants:
	public static final int FLAG_INITIALIZER  = 1;
	/**
	 * Each flag except FLAG_USER3 is a single bit, so flags can be OR-ed into methodFlags, e.g.
	 * FLAG_SUBSTITUTION | FLAG_CONTAINER gives 2 + 8 = 10.
	 */
	public static final int FLAG_SUBSTITUTION = 1<<1;
	public static final int FLAG_ASYNC		  = 1<<2;
	public static final int FLAG_CONTAINER	  = 1<<3;
	public static final int FLAG_SKIP_SECURITY_CHECK = 1<<6;
	public static final int FLAG_LOOPING	  = 1<<8;
	public static final int FLAG_NO_GLOBAL_IMPORT = 1<<10;
	public static final int FLAG_DEPRECATED	  = 1<<11;
	public static final int FLAG_USER1		  = 1<<24;
	public static final int FLAG_USER2		  = 1<<25;
	/**
	 * Sets both the FLAG_USER1 and FLAG_USER2 bits, 16777216 + 33554432 = 50331648, so testing for
	 * it needs a masked equality check, not just a nonzero AND.
	 */
	public static final int FLAG_USER3		  = (1<<25) | (1<<24);
	public static final int FLAG_USER4		  = 1<<26;

	private static byte[] serialize(LassoTagModule ltm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream ostream = null;
		try {
			ostream = new ObjectOutputStream(baos);
			try {
				// NotSerializableException is a subclass of IOException, so it has to be caught
				// before the general IOException to get its own message.
				ostream.writeObject(ltm);
			} catch (NotSerializableException nse) {
				System.err.println("Module not serializable: " +
						ltm.getClass().getName());
				return null;
			} catch (IOException ioe) {
				System.err.println("onSerialize failed: " + ioe.getMessage());
				ioe.printStackTrace();
				return null;
			}
			// Closing flushes buffered object data into baos; if close throws, the outer catch
			// logs it and the bytes written so far are still returned.
			ostream.close();
		} catch (IOException ioe) {
			if (ostream == null) {	/* Can't get an ObjectOutputStream on stream */
				System.err.println("onSerialize failed: " + ioe.getMessage());
			}
			ioe.printStackTrace();
		}
		return baos.toByteArray();
	}

	private static LassoTagModule unserialize(byte[] restore) {
		LassoTagModule ltm = null;
		ObjectInputStream istream = null;
		ByteArrayInputStream bais = new ByteArrayInputStream(restore);
		try {
			istream = new ObjectInputStream(bais);
			try {
				// A stream holding another type makes this cast throw ClassCastException, which is
				// not caught here.
				ltm = (LassoTagModule) istream.readObject();
			} catch (ClassNotFoundException cnfe) {
				System.err.println("Class not found: " + cnfe.getMessage());
				return null;
			} catch (IOException ioe) {
				// After a read failure ltm stays null, but execution continues and the stream is
				// still closed.
				System.err.println("onUnserialize failed: " + ioe.getMessage());
				ioe.printStackTrace();
			}
			istream.close();
		} catch (IOException ioe) {
			if (istream == null) {	/* Can't get an ObjectInputStream on stream */
				System.err.println("onUnserialize failed: " + ioe.getMessage());
			}
			ioe.printStackTrace();
		}	
		// Null whenever readObject did not complete.
		return ltm;
	}
}
