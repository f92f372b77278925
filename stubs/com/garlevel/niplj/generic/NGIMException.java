// Stand-in for the imaging library's (com.garlevel.niplj) error: a failed conversion, with its code
// (-6009 no such page, -7081 the image could not be converted).
package com.garlevel.niplj.generic;

public class NGIMException extends Exception
{
	private static final long serialVersionUID = 1L;
	private final int errorCode;

	public NGIMException(int errorCode)
	{
		super("Imaging error " + errorCode);
		this.errorCode = errorCode;
	}

	public int getErrorCode()
	{
		return errorCode;
	}
}
