package com.cytetro.lassopro;

/**
 * Holder for an integer value returned by a LassoCall method.
 * The native side stores the value in the <code>value</code> field.
 */
public class IntValue
{
	private long value;

	/** Creates an IntValue holding zero. */
	public IntValue()
	{
		this.value = 0;
	}

	/** Creates an IntValue holding the given value. */
	public IntValue(int value)
	{
		this.value = value;
	}

	public int intValue()
	{
		return (int) value;
	}

	public long longValue()
	{
		return value;
	}

	public short shortValue()
	{
		return (short) value;
	}

	public byte byteValue()
	{
		return (byte) value;
	}

	/** Returns true when the value is not zero. */
	public boolean booleanValue()
	{
		return (value != 0);
	}

	public String toString()
	{
		return Long.toString(value);
	}
}
