/*
 * Updates the logged-in user's first name, last name and email: generateInputXml reads userName,
 * FirstName, LastName and Email from the JSONRequest attribute and stores a change-user-property
 * request for the session's own user index in inputXml, then generateOutputParameterlist executes
 * it and echoes the user record the server returns. initializeObject must run first and also loads
 * OptionalParameters into requiredParameters.
 */
package Component.OmniDocsWeb.Common;

import Component.ComponentBase;

import JSON.JSONException;
import JSON.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.io.IOException;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class ChangeUserProperty extends ComponentBase
{
	public void generateInputXml() throws Exception
	{
		DMSInputXml dmsInputXml = new DMSInputXml();
		try
		{
			JSONObject jsonObject		   = new JSONObject(request.getAttribute("JSONRequest").toString());
			String userName 		      = jsonObject.getString("userName");
			String firstName                     = jsonObject.getString("FirstName");   
			String lastName		      = jsonObject.getString("LastName");
			String email 			      = jsonObject.getString("Email");

			// The target index comes from the session, not the request; null is passed for every
			// other property.
			inputXml = dmsInputXml.getChangeUserPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), String.valueOf(sessionBean.getLoggedInUser().getUserIndex()), userName, null, firstName, 
			lastName, 
			null, 
			null, 
			null,
			null, 
			null, 
			email,
			null);
		} catch (JSONException e)
		{
			e.printStackTrace();
			// A missing key ends here with an IOException and inputXml is not assigned, so
			// generateOutputParameterlist should not follow it.
			throw new IOException("Error parsing JSON request string");
		}
	}

	public String generateOutputParameterlist() throws Exception
	{
		String retXml = "";
		retXml = sessionBean.execute(inputXml);
		DMSXmlResponse outputXml  = new DMSXmlResponse(retXml);
		JSONObject resultObject = new JSONObject();
		// Failure returns only Status with the error text; success returns Status "0" plus twelve
		// user fields copied from the server's reply.
		if(!(outputXml.getVal("Status").equalsIgnoreCase("0")))
		{
			resultObject.put("Status", outputXml.getVal("Error"));
		}
		else
		{

			resultObject.put("Status", "0");
			resultObject.put("UserIndex", outputXml.getVal("UserIndex"));
		            resultObject.put("Name", outputXml.getVal("Name"));
			resultObject.put("PersonalName", outputXml.getVal("PersonalName"));
			resultObject.put("FamilyName", outputXml.getVal("FamilyName"));
			resultObject.put("Privileges", outputXml.getVal("Privileges"));
			resultObject.put("Account", outputXml.getVal("Account"));
			resultObject.put("UserAlive", outputXml.getVal("UserAlive"));
			resultObject.put("MailId", outputXml.getVal("MailId"));
			resultObject.put("ParentGroupIndex", outputXml.getVal("ParentGroupIndex"));  
			resultObject.put("PasswordNeverExpire", outputXml.getVal("PasswordNeverExpire"));
			resultObject.put("UserLock", outputXml.getVal("UserLock"));                     
			resultObject.put("UserType", outputXml.getVal("UserType"));

		}
		return resultObject.toString();
	}

	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception
	{
		this.request = request;
		this.sessionBean = sessionBean;
		this.session= session;

		String optionalParam=this.request.getParameter("OptionalParameters");
		// Each non-empty comma-separated token is added in order; a missing, empty or literal
		// "null" value adds none.
		if(optionalParam!=null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals(""))
		{
			StringTokenizer str=new StringTokenizer(optionalParam,",");
			while(str.hasMoreElements())
			{
				requiredParameters.add((String)str.nextElement());
			}
		}
	}
}
