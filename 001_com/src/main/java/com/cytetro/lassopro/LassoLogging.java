package com.cytetro.lassopro;

/**
 * Base class of Lasso logging.
 */
public class LassoLogging
{
	/**
	 * Creates a new LassoLogging object.
	 */
	public LassoLogging()
	{
	}
}
