/*
 * Fetches a role by its index for the session's cabinet and returns its id, name, description,
 * flag and info as JSON. initializeObject stores the request and session bean, and
 * generateInputXml reads RoleIndex and stores the built request in inputXml.
 * generateOutputParameterlist executes that request and builds the JSON, so the three methods must
 * run in that order.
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

public class GetRole extends ComponentBase{

	@Override
	public void generateInputXml() throws Exception 
	{
		DMSInputXml dmsInputXml = new DMSInputXml();
        
        try
        {
        	JSONObject jsonObject = new JSONObject(request.getAttribute("JSONRequest").toString());

			String roleIndex = jsonObject.getString("RoleIndex");
	
			// The fourth argument is fixed at "Y" on every call. A parse failure or a missing
			// RoleIndex leaves inputXml unset and surfaces as the IOException below.
			inputXml = dmsInputXml.getGetRoleXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), roleIndex,"Y");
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
		        

				        // A failure returns only Status, holding the reply's Error text. A success
				        // writes "0" and renames RoleName to Name.
				        if(!outputXml.getVal("Status").equalsIgnoreCase("0")){
				        	resultObject.put("Status", outputXml.getVal("Error"));
				        }
				        else{
				        	resultObject.put("Status", "0");
				        	resultObject.put("RoleId", outputXml.getVal("RoleId"));
				        	resultObject.put("Name", outputXml.getVal("RoleName"));
				        	resultObject.put("RoleDescription", outputXml.getVal("RoleDescription"));
				        	resultObject.put("ManyUserFlag", outputXml.getVal("ManyUserFlag"));
				        	resultObject.put("RoleInfo", outputXml.getVal("RoleInfo"));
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
		// This is skipped when OptionalParameters is null, empty or the word null in any case.
		// Otherwise each comma-separated token, with empty ones dropped, is added to
		// requiredParameters.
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
