/*
 * Lists the roles for one object. generateInputXml reads objectType and objectId from the
 * GetRights object in the request's JSONRequest attribute and builds a group-roles request XML.
 * generateOutputParameterlist runs that XML through the session bean and turns each Role under
 * RoleInfo into a JSON object with RoleId, RoleName and GroupRoleId. The calls must come in the
 * order initializeObject, then generateInputXml, then generateOutputParameterlist, because each
 * stage reads fields set by the one before.
 */
package Component.OmniDocsWeb.Rights;

import Component.ComponentBase;

import JSON.JSONArray;
import JSON.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SetRole extends ComponentBase
{
	@Override
	public void generateInputXml() throws Exception
	{
		DMSInputXml dmsInputXml = new DMSInputXml();
		// The JSONRequest attribute must already be on the request; if it is absent, toString
		// throws NullPointerException.
		JSONObject inputJson = new JSONObject(request.getAttribute("JSONRequest").toString());
		// The casts require string values, so a numeric objectType or objectId in the JSON fails
		// with ClassCastException.
		String objectType  = (String) inputJson.getJSONObject("GetRights").get("objectType");
		String objectIndex = (String) inputJson.getJSONObject("GetRights").get("objectId");
		
		inputXml   = dmsInputXml.getGroupRolesXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), objectIndex, objectType, "0","0","2","A", "10");

	}

	@Override
	public String generateOutputParameterlist() throws Exception
	{
		String retXml = sessionBean.execute(inputXml);
		DMSXmlResponse rightsOutput = new DMSXmlResponse(retXml);
		DMSXmlList rightsList = rightsOutput.createList("RoleInfo", "Role");
		JSONArray jsonArray = new JSONArray();
		
		// reInitialize starts the walk at the first Role and skip advances it; with no Role
		// entries the method returns "[]".
		for(rightsList.reInitialize(true); rightsList.hasMoreElements(true); rightsList.skip(true)){
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("RoleId", rightsList.getVal("RoleId"));
			jsonObject.put("RoleName", rightsList.getVal("RoleName"));
			jsonObject.put("GroupRoleId", rightsList.getVal("GroupRoleId"));
			jsonArray.put(jsonObject);
		}
		return jsonArray.toString();
	}

	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception
	{
		this.request=request;
		this.sessionBean = sessionBean;
		this.session = session;
		String optionalparam = this.request.getParameter("OptionalParameters");
		// The method returns early on an absent, empty or literal "null" value, so
		// requiredParameters is left unchanged.
		if(optionalparam == null || "null".equalsIgnoreCase(optionalparam) || "".equals(optionalparam))return;
		
		StringTokenizer tokenizer = new StringTokenizer(optionalparam, ",");
		while (tokenizer.hasMoreElements()) {
			requiredParameters.add((String)tokenizer.nextElement());
		}
	}
}
