/*
 * Looks up the index of a named object in the session's cabinet and returns it as JSON with a
 * Status. The calls must run in the order initializeObject, generateInputXml,
 * generateOutputParameterlist, because each one depends on the request, session bean or inputXml
 * left by the one before.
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

public class GetIdFromName extends ComponentBase

{

	@Override
	public void generateInputXml() throws Exception 
	{   
		DMSInputXml dmsInputXml = new DMSInputXml();

        try
        {
        	JSONObject jsonObject = new JSONObject(request.getAttribute("JSONRequest").toString());

			// All six keys are read with getString, so a JSONException from any of them, or from
			// parsing, becomes the IOException below and no inputXml is built.
			String objectType = jsonObject.getString("ObjectType");
			String objectName = jsonObject.getString("ObjectName");
			String parentIndex = jsonObject.getString("ParentIndex");
			String mainGroupId = jsonObject.getString("MainGroupId");
			String strDocExt = jsonObject.getString("DocExt");
			String strPageNo = jsonObject.getString("PageNo");
			
	
			inputXml = dmsInputXml.getGetIDFromNameXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), objectType, objectName, parentIndex,mainGroupId,strDocExt,strPageNo);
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
        

	        // On failure the Error text replaces Status and ObjectIndex is left out.
	        if(!outputXml.getVal("Status").equalsIgnoreCase("0")){
	        	resultObject.put("Status", outputXml.getVal("Error"));
	        }
	        else{
	        	// The check above has passed, so the copied Status is always "0".
	        	resultObject.put("Status", outputXml.getVal("Status"));
	        	resultObject.put("ObjectIndex", outputXml.getVal("ObjectIndex"));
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
		// Each comma-separated token of OptionalParameters is added to the inherited
		// requiredParameters, unless the value is null, empty or the text null ignoring case. For
		// "x, y" the tokens are "x" and " y".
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
