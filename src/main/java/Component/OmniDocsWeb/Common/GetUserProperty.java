/*
 * Fetches one user's properties for the session's cabinet and returns them as JSON, with
 * DomainUser normalised. initializeObject must run before generateInputXml, which reads UserIndex
 * from the JSONRequest attribute and leaves the built request in inputXml.
 * generateOutputParameterlist then executes inputXml through the session bean and copies the
 * reply's fields into the result.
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

public class GetUserProperty extends ComponentBase
{
	@Override
	public void generateInputXml() throws Exception
	{
	
		DMSInputXml dmsInputXml = new DMSInputXml();
        
        try
        {
        	JSONObject jsonObject = new JSONObject(request.getAttribute("JSONRequest").toString());

			String userIndex = jsonObject.getString("UserIndex");
	
			// UserIndex is passed with a fixed "Y" fourth argument. A JSONException while parsing
			// or reading UserIndex is rethrown as an IOException, and inputXml is not set.
			inputXml = dmsInputXml.getUserPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), userIndex,"Y");
        }
        catch(JSONException e){
        	e.printStackTrace();
        	throw new IOException("Error parsing JSON request string");
        }

	}

	@Override
	public String generateOutputParameterlist() throws Exception
	{
		
		String retXml = "";
		
		
		retXml = sessionBean.execute(inputXml);
		
		
		
		DMSXmlResponse outputXml = new DMSXmlResponse(retXml);
		
        
        JSONObject resultObject = new JSONObject();
        

	        // Any Status other than "0" returns just Status, carrying the reply's Error text, and
	        // none of the user fields are added.
	        if(!outputXml.getVal("Status").equalsIgnoreCase("0")){
	        	resultObject.put("Status", outputXml.getVal("Error"));
	        }
	        else{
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
	        	
	        	
	        	// Any value other than yes/no is reported as "No"
	        	String domainUser = outputXml.getVal("DomainUser");
	        	// A yes or no in any case keeps its original casing, so "YES" stays "YES". An
	        	// empty or other value, such as "Y", is written as "No".
	        	if(domainUser.equalsIgnoreCase("yes"))
	        	{
	        		resultObject.put("DomainUser", domainUser);
	        	}
	        	else if(domainUser.equalsIgnoreCase("no"))
				{
	        		resultObject.put("DomainUser", domainUser);
				}
	        	else
	        	{
	        		resultObject.put("DomainUser", "No");
	        	}
	        	
	        }

		return resultObject.toString();

	}
	
	@Override
	public void initializeObject(HttpServletRequest request,EWSessionBean sessionBean, HttpSession session) 
	throws Exception
	{
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		String optionalParam = this.request.getParameter("OptionalParameters");
		// OptionalParameters is split on commas into requiredParameters unless it is null, empty
		// or the text null ignoring case. Empty tokens are dropped and spaces are kept, so "a, b"
		// gives "a" and " b".
		if(optionalParam != null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals(""))
		{
			StringTokenizer str = new StringTokenizer(optionalParam, ",");
			while (str.hasMoreElements()) 
			{
				requiredParameters.add((String) str.nextElement());
			}
		}
	}

}
