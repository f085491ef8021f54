/*
 * Checked exception holding a message and an optional cause, which callers must catch or declare.
 */
package com.jalrono.mypnrlib.exception;

public class TripParseException extends Exception
{
	private static final long serialVersionUID = -2916426946288149388L;
	
	public TripParseException(String message, Throwable throwable)
	{
		super(message, throwable);
	}

	public TripParseException(String message)
    {
    	super(message);
    }

}
