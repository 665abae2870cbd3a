/*
 * Subclasses the parent tag module so that its five-argument registration call forwards to a
 * native overload that also takes a prefix, supplying an empty one.
 */
package com.calnelia.lassopro;

public abstract class LassoTagModule extends
		com.cytetro.lassopro.LassoTagModule {

	protected LassoTagModule() {
	}

	// Registers the tag with an empty prefix.
	@Override
	protected void registerTagModule(String moduleName, String tagName,
			String methodName, int tagFlags, String description) {
		registerTagModule(moduleName, "", tagName, methodName, tagFlags,
				description);
	}

	/**
	 * Has no Java body; its implementation is native code bound at run time, so the five-argument
	 * override only works once that native library is loaded.
	 */
	protected native void registerTagModule(String moduleName, String prefix,
			String tagName, String methodName, int tagFlags,
			String description);

}
