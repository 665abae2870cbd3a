/*
 * Re-exports the base integer holder in this package, forwarding both constructors to it.
 */
package com.calnelia.lassopro;

public class IntValue extends com.cytetro.lassopro.IntValue
{
	public IntValue() {
		}


	public IntValue(int	initialValue) {
		super(initialValue);
		}
}
