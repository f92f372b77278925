// Stand-in for the DRM client library's exception (see FSHelperLibrary): the library refuses a
// call with it.
package com.seclore.fs.helper.exception;

public class FSHelperException extends Exception
{
	public FSHelperException(String message)
	{
		super(message);
	}
}
