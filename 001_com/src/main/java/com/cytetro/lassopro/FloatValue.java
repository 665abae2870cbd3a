package com.cytetro.lassopro;

/**
 * Holder for a decimal value returned by a LassoCall method.
 * The native side stores the value in the <code>value</code> field.
 */
public class FloatValue
{
	/**
	 * The native side writes this field by name, so renaming it or changing its type breaks that.
	 */
	private double value;

	/** Creates a FloatValue holding zero. */
	public FloatValue()
	{
		this.value = 0.0;
	}

	/** Creates a FloatValue holding the given value. */
	public FloatValue(double value)
	{
		this.value = value;
	}

	public float floatValue()
	{
		return (float) value;
	}

	public double doubleValue()
	{
		return value;
	}

	public String toString()
	{
		return Double.toString(value);
	}
}
