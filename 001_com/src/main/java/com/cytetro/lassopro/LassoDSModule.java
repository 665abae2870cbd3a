package com.cytetro.lassopro;

/**
 * Base class of Lasso data source modules.
 */
public abstract class LassoDSModule implements LassoJavaModule
{
	/**
	 * Creates a new LassoDSModule object.
	 */
	protected LassoDSModule()
	{
	}
}
