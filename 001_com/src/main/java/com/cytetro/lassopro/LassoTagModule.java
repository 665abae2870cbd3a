package com.cytetro.lassopro;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Flags combine with |. The USER values form a field in bits 24 to 26: USER1 is 1<<24, USER2 is
 * 2<<24, USER3 is 3<<24 and USER4 is 4<<24. Test them with (flags & (7 << 24)) == FLAG_USERn,
 * because a USER3 value also passes a single-bit test for USER1 or USER2.
 */
public abstract class LassoTagModule implements LassoJavaModule
{
	/** Flag indicating that there's no module function associated with the tag. */
	public final static int FLAG_INITIALIZER = 1;

	/** If this flag is provided you'll receive a substitution block call, except you don't have to return anything. */
	public final static int FLAG_SUBSTITUTION = 2;

	/** The tag will execute in the OP context, but may perform queries on wire threads internally. */
	public final static int FLAG_ASYNC = 4;

	/** The tag is a container. The content will be processed and passed as output, if possible. */
	public final static int FLAG_CONTAINER = 8;

	/** Use this flag to indicate this tag should skip the default security check that happens on inlines and custom types. For expert use only! */
	public final static int FLAG_SKIP_SECURITY_CHECK = 64;

	/** Use this flag to repeatedly call the same tag over and over in the inline. For expert use only! */
	public final static int FLAG_LOOPING = 256;

	/** Use this flag to indicate to Lasso that this tag should not be imported into the global namespace. For expert use only! */
	public final static int FLAG_NO_GLOBAL_IMPORT = 1024;
	
	/** Use this flag to indicate to Lasso that this tag is deprecated.*/
	public final static int FLAG_DEPRECATED = 1 << 11;
	
	/** Use this flag to indicate that this block should be considered "User 1" when security checking permissions. */
	public final static int FLAG_USER1 = 1 << 24;
	
	/** Use this flag to indicate that this block should be considered "User 2" when security checking permissions. */
	public final static int FLAG_USER2 = 1 << 25;
	
	/** Use this flag to indicate that this block should be considered "User 3" when security checking permissions. */
	public final static int FLAG_USER3 = (1 << 24) | (1 << 25);
	
	/** Use this flag to indicate that this block should be considered "User 4" when security checking permissions. */
	public final static int FLAG_USER4 = (1 << 26);

	private int nativeRef;

	/**
	 * Creates a new LassoTagModule object.
	 */
	protected LassoTagModule()
	{
		// If LassoTagModule itself is not Serializable, deserializing a subclass runs this
		// constructor again and nativeRef comes back as 0.
		nativeRef = 0;
	}

	/**
	 * Registers an individual Lasso tag belonging to this tag module. Should be called from the module's
	 * registerLassoModule() implementation.
	 *
	 * @param tagName The name of the Lasso tag. See tag name rules in Lasso documentation.
	 * @param methodName The name of the method that implements the Lasso tag. The method must have the signature (com.cytetro.lassopro.LassoCall call).
	 * @param methodGroup The name of the tag group this tag should belong to. If the group doesn't exist it will be created from scratch.
	 * @param methodFlags A collection of bit field flags that determine how Lasso processes this tag. These are only applicable to tags.
	 * @param methodComment Used by Lasso Studio to add comments to the tag in the "Show JavaMethods" response type.
	 */
	protected native void registerTagModule(String tagName, String methodName, String methodGroup, int methodFlags, String methodComment);

	/**
	 * Returns the method prototype for the tag with the given index. The default implementation returns -1.
	 * @param call a non serializable reference to the current context.
	 * @param index an index number identifying the tag that needs a method signature.
	 */
	public int TAG_METHOD_PROTOTYPE(LassoCall call, int index)
	{
		// -1 is the default for every index, and subclasses override this to supply a prototype.
		return -1;
	}

	private final static byte[] serialize(LassoTagModule obj)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = null;

		try
		{
			oos = new ObjectOutputStream(baos);

			try
			{
				// NotSerializableException is an IOException, so its catch must stay ahead of the
				// general one.
				oos.writeObject(obj);
			}
			catch (NotSerializableException e) // Object not serializable?
			{
				System.err.println("Module not serializable: " + obj.getClass().getName());
				return null;
			}
			catch (IOException e)
			{
				System.err.println("onSerialize failed: " + e.getMessage());
				e.printStackTrace();
				return null;
			}
			
			// ObjectOutputStream buffers block data, so reading baos before close could miss the
			// end of the object.
			oos.close(); // Flush data to ByteArrayOutputStream.
		}
		catch (IOException e)
		{
			// A null oos means the stream header could not be written. In that case, or if close
			// fails, the bytes gathered so far are returned rather than null.
			if (oos == null)
				System.err.println("onSerialize failed: " + e.getMessage());
				
			e.printStackTrace();
		}

		return baos.toByteArray();
	}

	/**
	 * Returns null for an unknown class or a read error. An empty buffer fails in the
	 * ObjectInputStream constructor and also yields null.
	 */
	private final static LassoTagModule unserialize(byte[] buffer)
	{
		LassoTagModule mod = null;
		ObjectInputStream ois = null;
		ByteArrayInputStream bais = new ByteArrayInputStream(buffer);

		try
		{
			ois = new ObjectInputStream(bais);

			try
			{
				// A stream holding some other type throws ClassCastException, which is not caught
				// here.
				mod = (LassoTagModule) ois.readObject();
			}
			catch (ClassNotFoundException e)
			{
				System.err.println("Class not found: " + e.getMessage());
				return null;
			}
			catch (IOException e)
			{
				System.err.println("onUnserialize failed: " + e.getMessage());
				e.printStackTrace();
			}
			
			ois.close(); // Release the input stream.
		}
		catch (IOException e)
		{
			if (ois == null)
				System.err.println("onUnserialize failed: " + e.getMessage());
				
			e.printStackTrace();
		}

		return mod;
	}
}
