package com.cytetro.lassopro;

/**
 * Definition of utility class, used to store and transfer name/value pairs.
 */
public class LassoValue
{
	/** Constant used in the type() enquiry to identify a character sequence. */
	public final static int TYPE_CHAR = ('T' << 24) | ('E' << 16) | ('X' << 8) | 'T';
	
	/** Constant used in the type() enquiry to identify a null value. */
	public final static int TYPE_NULL = ('n' << 24) | ('u' << 16) | ('l' << 8) | 'l';
	
	/** Constant used in the type() enquiry to identify an integer value. */
	public final static int TYPE_INT = ('l' << 24) | ('o' << 16) | ('n' << 8) | 'g';
	
	/** Constant used in the type() enquiry to identify a boolean value. */
	public final static int TYPE_BOOLEAN = ('b' << 24) | ('o' << 16) | ('o' << 8) | 'l';
	
	/** Constant used in the type() enquiry to identify an image reference. */
	public final static int TYPE_PICT = ('P' << 24) | ('I' << 16) | ('C' << 8) | 'T';
	
	/** Constant used in the type() enquiry to identify a binary blob. */
	public final static int TYPE_BLOB = ('b' << 24) | ('l' << 16) | ('o' << 8) | 'b';
	
	/** Constant used in the type() enquiry to identify a decimal value. */
	public final static int TYPE_DECIMAL = ('d' << 24) | ('o' << 16) | ('u' << 8) | 'b';
	
	/** Constant used in the type() enquiry to identify a date value. */
	public final static int TYPE_DATETIME = ('D' << 24) | ('a' << 16) | ('t' << 8) | 'e';
	
	/** Constant used in the type() enquiry to identify a Lasso object. */
	public final static int TYPE_OBJECT = ('O' << 24) | ('B' << 16) | ('J' << 8) | '_';
	
	/** Constant used in the type() enquiry to identify an array value. */
	public final static int TYPE_ARRAY = ('a' << 24) | ('r' << 16) | ('r' << 8) | 'y';
	
	/** Constant used in the type() enquiry to identify a map value. */
	public final static int TYPE_MAP = ('m' << 24) | ('a' << 16) | ('p' << 8) | '_';
	
	/** Constant used in the type() enquiry to identify a code reference. */
	public final static int TYPE_CODE = ('c' << 24) | ('o' << 16) | ('d' << 8) | 'e';
	
	/** Constant used in the type() enquiry to identify a reference. */
	public final static int TYPE_REFERENCE = ('r' << 24) | ('e' << 16) | ('f' << 8) | '_';
	
	/** Constant used in the type() enquiry to identify a pair value. */
	public final static int TYPE_PAIR = ('p' << 24) | ('a' << 16) | ('i' << 8) | 'r';
	
	/** Constant used in the type() enquiry to identify an object with a custom type. */
 	public final static int TYPE_CUSTOM = ('V' << 24) | ('e' << 16) | ('r' << 8) | 's';

	private int nameSize;
	private int dataSize;

	private String name;
	private String data;

	private int type;

 	/** Creates a null LassoValue object with a name() and data() equal to null and the type() equal to TYPE_NULL. */
	public LassoValue()
	{
		this.type = TYPE_NULL;
	}

	/** Creates a LassoValue object with a specific type and a name() and data() equal to null. */
	public LassoValue(int type)
	{
		this.type = type;
	}

	/** Creates a LassoValue object. The name() attribute will be set to null. If the data() attribute is null, the type will be set to TYPE_NULL. Otherwise, it will be set to TYPE_CHAR. */
	public LassoValue(String data)
	{
		this(null, data, (data == null) ? LassoValue.TYPE_NULL : LassoValue.TYPE_CHAR);
	}

	/** Creates a LassoValue object. If the data() attribute is null, the type will be set to TYPE_NULL. Otherwise, it will be set to TYPE_CHAR. */
	public LassoValue(String name, String data)
	{
		this(name, data, (data == null) ? LassoValue.TYPE_NULL : LassoValue.TYPE_CHAR);
	}

	/** Creates a LassoValue object. */
	public LassoValue(String name, String data, int type)
	{
		this.name = name;
		this.data = data;
		this.type = type;
	}

	/** Returns the name of the object. */
	public String name()
	{
		return name;
	}

	/** Returns the value of the object as a string. Always also consider the object type to know
	 * how this value is to be interpreted.
	 */
	public String data()
	{
		return data;
	}

	/** Returns the type of the object. See constant type declarations in this class for more info.
	 * @see LassoValue#TYPE_CHAR
	 * @see LassoValue#TYPE_NULL
	 * @see LassoValue#TYPE_INT
	 * @see LassoValue#TYPE_BOOLEAN
	 * @see LassoValue#TYPE_PICT
	 * @see LassoValue#TYPE_BLOB
	 * @see LassoValue#TYPE_DECIMAL
	 * @see LassoValue#TYPE_DATETIME
	 * @see LassoValue#TYPE_OBJECT
	 * @see LassoValue#TYPE_ARRAY
	 * @see LassoValue#TYPE_MAP
	 * @see LassoValue#TYPE_CODE
	 * @see LassoValue#TYPE_REFERENCE
	 * @see LassoValue#TYPE_PAIR
	 * @see LassoValue#TYPE_CUSTOM
	 */
	public int type()
	{
		return type;
	}

	/** To set the value of name() from an expression such as tmp.setName("value"). */
	public String setName(String name)
	{
		String tmp = this.name;
		this.name = name;
		return tmp;
	}

	/** To set the value of data() from an expression such as tmp.setData("value"). */
	public String setData(String data)
	{
		String tmp = this.data;
		this.data = data;
		return tmp;
	}

	/** To set the value of type() from an expression such as tmp.setType(LassoValue.TYPE_INT).
	 * @see LassoValue#TYPE_CHAR
	 * @see LassoValue#TYPE_NULL
	 * @see LassoValue#TYPE_INT
	 * @see LassoValue#TYPE_BOOLEAN
	 * @see LassoValue#TYPE_PICT
	 * @see LassoValue#TYPE_BLOB
	 * @see LassoValue#TYPE_DECIMAL
	 * @see LassoValue#TYPE_DATETIME
	 * @see LassoValue#TYPE_OBJECT
	 * @see LassoValue#TYPE_ARRAY
	 * @see LassoValue#TYPE_MAP
	 * @see LassoValue#TYPE_CODE
	 * @see LassoValue#TYPE_REFERENCE
	 * @see LassoValue#TYPE_PAIR
	 * @see LassoValue#TYPE_CUSTOM
	 */
	public int setType(int type)
	{
		int tmp = this.type;
		this.type = type;
		return tmp;
	}

	/**
	 * Returns true if both the name and the data fields are null or empty.
	 */	
	public boolean isEmpty()
	{
		return ((name == null) || (name.length() == 0)) && ((data == null) || (data.length() == 0));
	}
	
	/**
	 * Returns a debugging description of this value.
	 */
	public String toString()
	{
 		return ((this.name == null) ? "<null>" : this.name) + '=' + ((this.data == null) ? "<null>" : this.data);
 	}
}
