/*
 * Removes users from a group one request at a time: generateOutputParameterlist reads groupIndex
 * and a '#'-separated userIndexList from the JSONRequest attribute, sends one delete-member
 * request per index through the session bean, and returns Status "0" with UserIndex or Status
 * holding the error. generateInputXml is empty because the requests are built in the loop.
 * initializeObject must run first and also loads OptionalParameters into requiredParameters.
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

public class DisAssociateUserFromGroup extends ComponentBase
{
	public void generateInputXml() throws Exception
	{

	}

	public String generateOutputParameterlist() throws Exception
	{
		DMSXmlResponse outputXml = new DMSXmlResponse("");
		String retXml = "";
		DMSInputXml dmsInputXml = new DMSInputXml();
		try
		{
			JSONObject jsonObject = new JSONObject(request.getAttribute("JSONRequest").toString());
			String groupIndex 			   = jsonObject.getString("groupIndex");
			String userIndexList 			    = jsonObject.getString("userIndexList");
			// One removal call per '#'-separated user index; the first failed response is reported,
			// else the last one
			StringTokenizer st = new StringTokenizer(userIndexList, "#");
			while (st.hasMoreElements()) 
			{
				String userIndex = st.nextToken();
				inputXml = dmsInputXml.getDeleteMemberFromGroupXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), groupIndex, userIndex);
				retXml = sessionBean.execute(inputXml);
				// Later requests still run after a failure; only their responses are dropped.
				// Example: "3#5#7" with 5 failing sends three requests and reports the error for
				// 5.
				if (outputXml.getVal("Status").equals("") || outputXml.getVal("Status").equals("0"))
					outputXml  = new DMSXmlResponse(retXml);
	        }
		} catch (JSONException e) {
			e.printStackTrace();
			throw new IOException("Error parsing JSON request string");
		}

		JSONObject resultObject = new JSONObject();
		if(!(outputXml.getVal("Status").equalsIgnoreCase("0")))
		{
			resultObject.put("Status", outputXml.getVal("Error"));
		}
		else
		{
			resultObject.put("Status", "0");
			// UserIndex comes from the last stored response only.
			resultObject.put("UserIndex", outputXml.getVal("UserIndex"));

		}
		return resultObject.toString();
	}

	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception
	{
		this.request = request;
		this.sessionBean = sessionBean;
		this.session= session;

		String optionalParam=this.request.getParameter("OptionalParameters");
		// Same splitting as the other components: a missing, empty or literal "null" value adds
		// nothing.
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
