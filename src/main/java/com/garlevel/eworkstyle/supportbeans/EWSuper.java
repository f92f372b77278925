/*
 * Logs in to the session's cabinet as the supervisor account and keeps the returned UserDBId,
 * which getSuperDbId then returns. connectCabinet must succeed first; until then the id is null.
 */
package com.garlevel.eworkstyle.supportbeans;

import com.garlevel.dmsapi.DMSXmlResponse;

public class EWSuper
{
	String superDbId = null;
	public String getSuperDbId()
	{
		return superDbId;
	}
	/**
	 * Status codes that sb.execute lets through, such as -50122, still fail here because only "0"
	 * is accepted. Every exception, including the login error, is printed and rethrown as a new
	 * EWException that carries only the message. On failure superDbId keeps its earlier value.
	 */
	public void connectCabinet(EWSessionBean sb)
		throws EWException
	{
		DMSXmlResponse xml = null;
		try
		{
			String strInXml = "<?xml version=\"1.0\"?><NGOConnectCabinet_Input>";
			strInXml += "<Option>NGOConnectCabinet</Option>";
			strInXml += "<CabinetName>";
			strInXml += sb.getCabinetName();
			strInXml += "</CabinetName>";
			strInXml += "<UserName>supervisor</UserName>";
			strInXml += "<UserPassword>PLACEHOLDER_PASSWORD</UserPassword>";
			strInXml += "<UserExist>Y</UserExist>";
			strInXml += "<UserType>S</UserType>";
			strInXml += "</NGOConnectCabinet_Input>";
			String outputXML = sb.execute(strInXml);
			xml = new DMSXmlResponse(outputXML);
			if(!(xml.getVal("Status").equals("0")))
			{
				throw new EWException(
					"Invalid login information. Please check the User Name, Password, Cabinet Name and then retry");
			}
			else
			{
				superDbId = xml.getVal("UserDBId");
			}
		}
		catch(Exception ex)
		{
			System.out.println(ex.getMessage());
			throw new EWException(ex.getMessage());
		}

	}
}
