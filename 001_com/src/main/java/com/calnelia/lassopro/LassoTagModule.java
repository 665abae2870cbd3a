package com.calnelia.lassopro;

public abstract class LassoTagModule extends
		com.cytetro.lassopro.LassoTagModule {

	protected LassoTagModule() {
	}

	// Registers the tag with an empty prefix.
	@Override
	protected void registerTagModule(String tag_name, String param_names,
			String return_types, int flags, String description) {
		registerTagModule(tag_name, "", param_names, return_types, flags,
				description);
	}

	protected native void registerTagModule(String tag_name, String prefix,
			String param_names, String return_types, int accept_flags,
			String description);

}
