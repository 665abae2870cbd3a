/*
 * Wraps a float or double initial value by handing it to the com.cytetro.lassopro.FloatValue
 * constructor.
 */
package com.calnelia.lassopro;

public class FloatValue extends com.cytetro.lassopro.FloatValue
{
	private double	value = 0.0;

	public FloatValue()
	{
		}


	public FloatValue(float	initialValue) {

		super(initialValue);
		}


	public FloatValue(double	initialValue) {

		super(initialValue);
		}
}
