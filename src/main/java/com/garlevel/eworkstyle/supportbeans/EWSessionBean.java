/*
 * Sends XML request strings to a document server by one of three routes and checks the status in
 * each reply. When the J2EE ini value is 1, calls go through the EJB client and connectToServer
 * does nothing. Otherwise, after the three-argument execute has stored a server address, calls go
 * through the broker by that address. Failing that, they go over the socket opened by
 * connectToServer. The socket, address, port, encoding, isConnected flag and getIniValue come from
 * EWSuperSessionBean.
 */
package com.garlevel.eworkstyle.supportbeans;

import com.garlevel.dmsapi.DMSCallBroker;
import com.garlevel.omni.jts.client.NGOEjbApi;
import com.garlevel.omni.jts.client.NGOEjbInterface;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

public class EWSessionBean extends EWSuperSessionBean
{
	public EWSessionBean()
	{
	}

	/**
	 * Returns 0 when connected, or in J2EE mode where no socket is used. Returns -1 when the new
	 * socket could not be opened, since the reference was cleared before the attempt.
	 */
	public int connectToServer(String srvrip, int port)
		throws EWException
	{
		int j2ee = Integer.parseInt(getIniValue("J2EE", "0"));
		if(j2ee == 1)
			return 0;
		try
		{
			if(sockJtsConnect != null)
			{
				sockJtsConnect.close();
				sockJtsConnect = null;
			}
			sockJtsConnect = new Socket(InetAddress.getByName(srvrip), port);
		}
		catch(IOException ioeconn) { }

		catch(SecurityException sexconn) { }
		if(sockJtsConnect != null)
			return 0;
		else
			return -1;
	}

	public String execute(String strInputXML)
		throws EWException, IOException
	{
		int nDebug;

		nDebug = Integer.parseInt(getIniValue("Debug", "0"));
		String outputXML = "";
		
		int j2ee = Integer.parseInt(getIniValue("J2EE", "0"));
		if(j2ee == 1)
		{
			NGOEjbInterface ngoei;
			ngoei = new NGOEjbApi();
			if(nDebug != 0)
				System.out.println("InputXML= "+strInputXML);

			// The request must contain an Option element. An empty option only prints an error,
			// leaves outputXML as "" and returns "", because there is no Status to check.
			if(strInputXML.substring(strInputXML.indexOf("<Option>")+8, strInputXML.indexOf("</Option>")).equals(""))
				System.out.println("Error: Transaction Not Found.");
			else
				try
				{
					outputXML = ngoei.ngoExecuteCall(strInputXML);
				}
				catch(Exception e)
				{
					e.printStackTrace();
					throw new EWException(e.getMessage());
				}
			
			if(nDebug != 0)
				System.out.println("OutputXML= "+outputXML);
		}
		else if(isConnected)
		{
			// isConnected is true after the three-argument execute, so the address route wins over
			// any open socket.
			outputXML = DMSCallBroker.execute(strInputXML, jtsIpAddress, Integer.parseInt(jtsPort), strEncoding, nDebug );
			
		}
		else if(sockJtsConnect != null)
		{
			// Locking the bean lets only one request at a time use the shared socket. The flag is
			// raised for the call and lowered in finally, even when the broker throws.
			synchronized(this)
			{
				isConnected = true;
				try
				{
					outputXML = DMSCallBroker.execute(strInputXML, sockJtsConnect, strEncoding, nDebug);
				}
				catch(IOException e)
				{
					throw new EWException(e.getMessage());
				}
				finally
				{
					isConnected = false;
				}
			}
		} else
		{
			throw new EWException("User has already logged out.");
		}
		//	error status checking
				// Only replies with a Status element are checked. Zero, positive values and the
				// listed negative codes pass; any other negative code throws with the Error text.
				// A non-numeric status throws NumberFormatException.
				int statusIndex = outputXML.indexOf("<Status>");

				// Example: "<Status>-50122</Status>" is returned unchanged.
				// "<Status>-7</Status><Error>Bad</Error>" throws EWException("Bad", -7).
				if(statusIndex > -1) {
					final String tagOpen = "<Status>";
					final String tagErrorOpen = "<Error>";

					int tagClose = outputXML.indexOf("</Status>");

					String strStatus = outputXML.substring(statusIndex + tagOpen.length(), tagClose);

					int status = Integer.parseInt(strStatus);
			
					if(status <= 0 && !strStatus.equals("0") && !strStatus.equals("-50122") && !strStatus.equals("-50153") && !strStatus.equals("-50127") && !strStatus.equals("-50241") && !strStatus.equals("-50132"))
					{
					  statusIndex = outputXML.indexOf("<Error>");
					  tagClose = outputXML.indexOf("</Error>");
					  strStatus = outputXML.substring(statusIndex + tagErrorOpen.length(),tagClose);
					  throw new EWException(strStatus, status);
					}
				}
				
		return outputXML;
	}

	/**
	 * Sends the request, and those after it, to this address by the broker route, so strServerPort
	 * must parse as an int.
	 */
	public String execute(String strInputXML, String strServerIP, String strServerPort)
		throws EWException, IOException
	{
		jtsIpAddress = strServerIP;
		jtsPort = strServerPort;
		isConnected = true;
		return execute(strInputXML);
	}


}
