package com.cytetro.lassopro;

/**
 * The interface of every Lasso Java module. The module loader creates each
 * concrete module class it finds and calls registerLassoModule() once.
 */
public interface LassoJavaModule
{
	/** Registers the module's tags or data source with Lasso. */
	public void registerLassoModule();
}
