package com.garlevel.eworkstyle.supportbeans;

/**
 * An error of the web layer or of the server, with the server's error code (0 when none is given).
 */
public class EWException extends Exception
{
	private static final long serialVersionUID = 1L;
	private int errorCode;

	public EWException(String message)
	{
		super(message);
	}

	public EWException(String message, int errorCode)
	{
		super(message);
		this.errorCode = errorCode;
	}

	public EWException(String message, int errorCode, Throwable cause)
	{
		super(message, cause);
		this.errorCode = errorCode;
	}

	public int getErrorCode()
	{
		return errorCode;
	}

	public void setErrorCode(int errorCode)
	{
		this.errorCode = errorCode;
	}
}
