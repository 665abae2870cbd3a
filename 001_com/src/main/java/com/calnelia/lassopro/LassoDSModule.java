/*
 * Abstract subclass of the same-named class elsewhere that adds nothing; its protected constructor
 * limits construction to subclasses and this package.
 */
package com.calnelia.lassopro;

public abstract class LassoDSModule extends com.cytetro.lassopro.LassoDSModule {
	protected LassoDSModule() {
		super();
	}
}
