/*
 * Fetches one group's properties for the session's cabinet and returns them as a JSON string.
 * initializeObject has to run first, because it stores the request and session bean that the other
 * two methods read. generateInputXml reads GroupIndex from the JSONRequest request attribute and
 * leaves the built request in inputXml. generateOutputParameterlist then executes inputXml through
 * the session bean and maps the reply into JSON.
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

public class GetGroupProperty extends ComponentBase{

	@Override
	public void generateInputXml() throws Exception
	{
		DMSInputXml dmsInputXml = new DMSInputXml();
        
        try
        {
        	// Only a JSONException is turned into the IOException below; if the JSONRequest
        	// attribute is absent, toString throws a NullPointerException that passes straight
        	// out.
        	JSONObject jsonObject = new JSONObject(request.getAttribute("JSONRequest").toString());

			String groupIndex = jsonObject.getString("GroupIndex");
	
			inputXml = dmsInputXml.getGroupPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), groupIndex);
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
        

		        // A Status other than "0" puts the reply's Error text under Status and adds
		        // nothing else, so callers get either "0" with the fields below or an error
		        // message alone.
		        if(!outputXml.getVal("Status").equalsIgnoreCase("0")){
		        	resultObject.put("Status", outputXml.getVal("Error"));
		        }
		        else{
		        	resultObject.put("Status", "0");
		        	resultObject.put("GroupIndex", outputXml.getVal("GroupIndex"));
		        	resultObject.put("MainGroupIndex", outputXml.getVal("MainGroupIndex"));
		        	// The reply's GroupName is renamed to Name in the JSON.
		        	resultObject.put("Name", outputXml.getVal("GroupName"));
		        	resultObject.put("Privileges", outputXml.getVal("Privileges"));
		        	resultObject.put("OwnerIndex", outputXml.getVal("OwnerIndex"));
		        	resultObject.put("GroupType", outputXml.getVal("GroupType"));
		        	resultObject.put("Comment", outputXml.getVal("Comment"));
		        	resultObject.put("OwnerName", outputXml.getVal("OwnerName"));
		        	resultObject.put("ParentGroupIndex", outputXml.getVal("ParentGroupIndex"));
		        	resultObject.put("OwnerType", outputXml.getVal("OwnerType"));
		        }

		return resultObject.toString();
	
	}
	@Override
	public void initializeObject(HttpServletRequest request,
			EWSessionBean sessionBean, HttpSession session) throws Exception 
	{
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		String optionalParam = this.request.getParameter("OptionalParameters");
		// The parameter is skipped when it is absent, empty or the text null in any case.
		// Otherwise "a,,b" gives the tokens a and b, since StringTokenizer drops empty tokens, and
		// spaces around commas stay in the tokens.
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
