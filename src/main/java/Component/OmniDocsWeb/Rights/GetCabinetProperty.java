/*
 * Returns the current user's privileges on the session's cabinet. It builds a cabinet-property
 * request from the session bean's cabinet name and user DB id, runs it through the session bean
 * and returns Status "0" with the Privileges value. An EWException from that call yields an
 * invalid-session error object instead. initializeObject must run first; it stores the request and
 * session and adds each comma-separated OptionalParameters entry to requiredParameters.
 */
package Component.OmniDocsWeb.Rights;

import Component.ComponentBase;

import JSON.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class GetCabinetProperty extends ComponentBase
{
	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception
	{

		this.request=request;
		this.sessionBean = sessionBean;
		this.session = session;
		String optionalparam = this.request.getParameter("OptionalParameters");
		// An absent, empty or literal "null" value (in any case) adds nothing. "a,b" adds "a" and
		// "b", and because StringTokenizer skips empty tokens, "a,,b" also adds only two.
		if(optionalparam != null && !(optionalparam.equalsIgnoreCase("null") || optionalparam.equals("")))
		{
			StringTokenizer tokenizer = new StringTokenizer(optionalparam, ",");
			while (tokenizer.hasMoreElements()) 
				requiredParameters.add((String)tokenizer.nextElement());	
		}

	}
	@Override
	public void generateInputXml() throws Exception 
	{
		
		
	}

	@Override
	public String generateOutputParameterlist() throws Exception
	{
		DMSInputXml dmsInputXml = new DMSInputXml();
		JSONObject result = new JSONObject();
		String privileges = null;
		DMSXmlResponse xmlResponse=null;
		try{
		// The inherited inputXml field is set here, since generateInputXml is empty for this
		// component.
		inputXml = dmsInputXml.getGetCabinetPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId());		
		String retXml =  sessionBean.execute(inputXml);		
		xmlResponse = new DMSXmlResponse(retXml);
		privileges = xmlResponse.getVal("Privileges");		
		
		result.put("Status", "0");
		result.put("Privileges",privileges);

		return result.toString();
		}
		catch(EWException eWException)
		{
			JSONObject json = new JSONObject();
			json.put("status", "error");
			json.put("ErrorCode", "-50146");
			json.put("SessionError", "Invalid session.");
			return json.toString();
		}
	}
}
