/*
 * Fetches the annotation groups of one document and returns them as JSON:
 * generateOutputParameterlist reads seven required fields from the JSONRequest attribute, builds
 * an annotation-group list request, executes it through the session bean, and copies thirteen
 * fields from each returned AnnotationGroup into an AnnotationsList array. A non-zero status
 * returns an object holding only the error in Status instead. initializeObject must run first to
 * supply the request and session bean.
 */
package Component.OmniDocsWeb.Annotation;

import Component.ComponentBase;

import JSON.JSONArray;
import JSON.JSONException;
import JSON.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class ViewNotes extends ComponentBase
{
	public void generateInputXml() throws Exception {}

	public String generateOutputParameterlist() throws Exception
	{
		String retXml = "";
		DMSInputXml dmsInputXml = new DMSInputXml();
		try
		{
			JSONObject jsonObject = new JSONObject(request.getAttribute("JSONRequest").toString());
			String docIndex = jsonObject.getString("DocumentIndex");
			String strPageNo = jsonObject.getString("PageNo");
			// All seven keys must be present or getString throws; values such as PrevAnnotIndex
			// and NoOfRecordsToFetch go to the server with no local check.
			String prevIndex = jsonObject.getString("PrevAnnotIndex");
			String VersionNo = jsonObject.getString("VersionNo");
			String noOfRecords="";
			String sortOrder="";
			String annotType ="";
			noOfRecords = jsonObject.getString("NoOfRecordsToFetch");
			sortOrder = jsonObject.getString("SortOrder");
			annotType = jsonObject.getString("AnnotationType");

			inputXml = dmsInputXml.getGetAnnotationGroupListXml(sessionBean.getCabinetName()
					, sessionBean.getUserDbId(), docIndex,strPageNo,prevIndex,VersionNo, noOfRecords,sortOrder,annotType);

		} catch (JSONException e) {
			e.printStackTrace();
			// The JSONException is not attached as a cause, so only this message reaches the
			// caller.
			throw new IOException("Error parsing JSON request string");
		}

		retXml = sessionBean.execute(inputXml);

		DMSXmlResponse outputXml  = new DMSXmlResponse(retXml);

		if(!(outputXml.getVal("Status").equalsIgnoreCase("0")))
		{
			// Only the error reply has a Status key; a success reply holds just AnnotationsList.
			return new JSONObject().put("Status", outputXml.getVal("Error") ).toString();
		}

		DMSXmlList annotationList = outputXml.createList("AnnotationGroups","AnnotationGroup");
		JSONObject resultObject = new JSONObject();

		// The same flag goes to reInitialize, hasMoreElements and skip, so all three cursor calls
		// share one direction.
		boolean isAscending = true;
		JSONArray annotationArray = new JSONArray();

		annotationList.reInitialize(isAscending);

		while(annotationList.hasMoreElements(isAscending))
		{
			JSONObject obj = new JSONObject();
			obj.put("PageNo", annotationList.getVal("PageNo"));
			obj.put("AnnotGroupIndex", annotationList.getVal("AnnotGroupIndex"));
			obj.put("AnnotGroupName", annotationList.getVal("AnnotGroupName"));
			obj.put("AccessType", annotationList.getVal("AccessType"));
			obj.put("AnnotationBuffer", annotationList.getVal("AnnotationBuffer"));
			obj.put("AnnotationType", annotationList.getVal("AnnotationType"));
			obj.put("CreationDateTime", annotationList.getVal("CreationDateTime"));
			obj.put("LoginUserRights", annotationList.getVal("LoginUserRights"));
			obj.put("Owner", annotationList.getVal("Owner"));
			obj.put("RevisedDateTime", annotationList.getVal("RevisedDateTime"));
			obj.put("FinalizedFlag", annotationList.getVal("FinalizedFlag"));
			obj.put("FinalizedDateTime", annotationList.getVal("FinalizedDateTime"));
			obj.put("FinalizedBy", annotationList.getVal("FinalizedBy"));

			annotationArray.put(obj);
			annotationList.skip(isAscending);
		}
		// With no groups returned the reply is {"AnnotationsList":[]}.
		resultObject.put("AnnotationsList", annotationArray);
		return resultObject.toString();
	}

	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception
	{
		this.request = request;
		this.sessionBean = sessionBean;
		this.session= session;
	}
}
