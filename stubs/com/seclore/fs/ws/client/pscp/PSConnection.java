// Stand-in for the DRM client library's connection to its policy server (see FSHelperLibrary).
// The policy server cannot be had here: a connection is a session id made up by the stand-in.
package com.seclore.fs.ws.client.pscp;

import java.util.UUID;

public class PSConnection
{
	private final String sessionId = UUID.randomUUID().toString().replace("-", "").toUpperCase();

	/** The policy-server session this connection holds. */
	public String getSessionId()
	{
		return sessionId;
	}
}
