package com.calnelia.util;

/**
 * An error raised by a Lasso tag module, with the Lasso error code it reports.
 */
public class LassoException extends Exception
{
	private final int code;

	public LassoException(String message)
	{
		this(-1, message);
	}

	public LassoException(Throwable cause)
	{
		super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
		this.code = -1;
	}

	public LassoException(int code, String message)
	{
		super(message);
		this.code = code;
	}
}
