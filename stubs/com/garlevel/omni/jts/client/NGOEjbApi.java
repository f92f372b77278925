// Stand-in for the document server's J2EE client: forwards each request to the stand-in document
// server over its socket (127.0.0.1, port from the system property standin.port, default 3333),
// so both routes reach one cabinet.
package com.garlevel.omni.jts.client;

import com.garlevel.dmsapi.DMSCallBroker;

public class NGOEjbApi implements NGOEjbInterface
{
	public String ngoExecuteCall(String inputXml) throws Exception
	{
		return DMSCallBroker.execute(inputXml, "127.0.0.1", Integer.getInteger("standin.port", 3333), "UTF-8", 0);
	}
}
