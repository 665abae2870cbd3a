/*
 * Concrete subclass of the same-named class elsewhere; its only constructor calls the superclass
 * constructor.
 */
package com.calnelia.lassopro;

public class LassoLogging extends com.cytetro.lassopro.LassoLogging {
	public LassoLogging() {
		super();
	}

}
