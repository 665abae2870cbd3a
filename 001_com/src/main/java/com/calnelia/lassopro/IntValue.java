/*
 * Subclasses the same-named class in another package and passes both constructors straight to it.
 */
package com.calnelia.lassopro;

public class IntValue extends com.cytetro.lassopro.IntValue {
	
	public IntValue() {
		super();
	}

	public IntValue(int value) {
		super(value);
	}
}
