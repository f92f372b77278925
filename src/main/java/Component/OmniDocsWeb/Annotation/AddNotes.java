/*
 * Adds an annotation to one document page: generateOutputParameterlist reads the JSONRequest
 * attribute, builds an add-annotation request whose group name joins the step name, the logged-in
 * user's name and the supplied group name, sends it through the session bean, and reports the
 * outcome as a one-field Status object. initializeObject must run first to supply the request and
 * session bean.
 */
package Component.OmniDocsWeb.Annotation;

import Component.ComponentBase;

import JSON.JSONException;
import JSON.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class AddNotes extends ComponentBase
{
	/**
	 * Empty; generateOutputParameterlist sets the inherited inputXml field itself.
	 */
	public void generateInputXml() throws Exception
	{

	}

	public String generateOutputParameterlist() throws Exception
	{
		DMSInputXml dmsInputXml = new DMSInputXml();
		try
		{

			JSONObject jsonObject = new JSONObject(request.getAttribute("JSONRequest").toString());
			// All seven keys are required; a missing one makes getString throw, which becomes the
			// IOException below.
			String docIndex 			= jsonObject.getString("DocumentIndex");
			String accType = jsonObject.getString("AccessType");
			String strNoteOnPage = jsonObject.getString("PageNo");
			String annotBuffer = jsonObject.getString("NotesBuffer");
			String loginUserRights = jsonObject.getString("LoginRights");
			String stepName = jsonObject.getString("StepName");
			String annotGroupName = jsonObject.getString("AnnotGroupName");

			// Example: StepName "Review", user "user1" and AnnotGroupName "G1" give "Review-user1
			// G1".
			String finalAnnotationGroupName = stepName+"-"+sessionBean.getLoggedInUser().getUserName()+" "+annotGroupName;


			inputXml = dmsInputXml.getAddAnnotationXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), docIndex, accType,
					strNoteOnPage, finalAnnotationGroupName, sessionBean.getCurrentDateTime(), annotBuffer, loginUserRights, "",
					sessionBean.getLoggedInUser().getUserName(), null, "N");

		} catch (JSONException e) {
			e.printStackTrace();
			throw new IOException("Error parsing JSON request string");
		}

		String retXml = "";
		retXml = sessionBean.execute(inputXml);
		DMSXmlResponse outputXml  = new DMSXmlResponse(retXml);

		if(!(outputXml.getVal("Status").equalsIgnoreCase("0")))
		{
			// Failure puts the server's Error text in Status with no prefix; success puts
			// "Successful".
			return new JSONObject().put("Status", outputXml.getVal("Error") ).toString();
		}
		return new JSONObject().put("Status", "Successful" ).toString();
	}

	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception
	{
		this.request = request;
		this.sessionBean = sessionBean;
		this.session= session;
	}

}
