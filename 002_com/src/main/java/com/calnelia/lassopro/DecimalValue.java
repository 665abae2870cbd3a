/*
 * Wraps a float or double initial value by handing it to the com.cytetro.lassopro.FloatValue
 * constructor.
 */
package com.calnelia.lassopro;

public class DecimalValue extends com.cytetro.lassopro.FloatValue
{
	private double	value = 0.0;

	public DecimalValue()
	{
		}


	public DecimalValue(float	initialValue) {

		super(initialValue);
		}


	public DecimalValue(double	initialValue) {

		super(initialValue);
		}
}
