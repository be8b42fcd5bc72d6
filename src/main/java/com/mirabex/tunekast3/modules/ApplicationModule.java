package com.mirabex.tunekast3.modules;

/**
 * Base of the app's modules. Each module is created once and set up by initialize with its own
 * parameters.
 */
public abstract class ApplicationModule
{
	public void initialize(Object... params)
	{
	}
}
