// Stand-in for the document server's J2EE client interface.
package com.garlevel.omni.jts.client;

public interface NGOEjbInterface
{
	String ngoExecuteCall(String inputXml) throws Exception;
}
