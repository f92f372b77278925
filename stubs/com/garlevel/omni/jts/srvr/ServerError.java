// Stand-in document server: a refusal, sent as a non-zero Status with its Error text and any
// further elements.
package com.garlevel.omni.jts.srvr;

class ServerError extends Exception
{
	private static final long serialVersionUID = 1L;
	final int status;
	final String payload;

	ServerError(int status, String message)
	{
		this(status, message, "");
	}

	ServerError(int status, String message, String payload)
	{
		super(message);
		this.status = status;
		this.payload = payload;
	}
}
