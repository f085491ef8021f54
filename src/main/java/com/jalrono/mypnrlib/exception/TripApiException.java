/*
 * Checked exception holding a message and an optional cause, which callers must catch or declare.
 */
package com.jalrono.mypnrlib.exception;

public class TripApiException extends Exception
{
	private static final long serialVersionUID = -3017721491706352703L;
	
	public TripApiException(String message, Throwable throwable)
	{
		super(message, throwable);
	}

	public TripApiException(String message)
    {
    	super(message);
    }

}
