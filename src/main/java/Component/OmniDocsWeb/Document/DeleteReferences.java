/*
 * Sends a delete-references request for each document against its parent folder through the DMS
 * session and returns JSON with a Status. generateInputXml is empty. generateOutputParameterlist
 * reads the DeleteReferecne object from the JSONRequest attribute, then builds and executes every
 * request itself, overwriting inputXml each time. It relies on initializeObject having set the
 * request and session bean.
 */
package Component.OmniDocsWeb.Document;

import Component.ComponentBase;

import JSON.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * This class default DeleteReference – Generates json with Status
 */
public class DeleteReferences extends ComponentBase
{
    public DeleteReferences()
    {
    }

    @Override
    public void generateInputXml() throws Exception
    {
	// this screen has only output parameter
    }

    @Override
    public String generateOutputParameterlist() throws Exception
    {
	String outputxml = "";
	String errorcode = "";
	boolean flag = true;
	DMSXmlResponse xmlResponse = new DMSXmlResponse("");
	JSONObject result = new JSONObject();

	JSONObject inputJson = new JSONObject(request.getAttribute("JSONRequest").toString());

	String documentIndex = inputJson.getJSONObject("DeleteReferecne").getString("documentId");
	String toId = sessionBean.getLoggedInUser().getTrashFolderId();

	String parentIndex = inputJson.getJSONObject("DeleteReferecne").getString("parentId");

	DMSInputXml dmsInputXml = new DMSInputXml();
	String documentList = "";

	String docIDs = "";
	String parentId = "";

	StringTokenizer documentTokens = new StringTokenizer(documentIndex, "#");
	StringTokenizer parentTokens = new StringTokenizer(parentIndex, "#");

	boolean multipleParent = false;
	// Parents pair with documents as in the other document components. Several '#'-separated
	// parents are taken one per document in order, while a single parent is used for all
	// documents.
	if (parentTokens.countTokens() > 1)
	    multipleParent = true;

	while (documentTokens.hasMoreTokens())
	{
	    try
	    {
		docIDs = documentTokens.nextToken();

		if (multipleParent)
		    parentId = parentTokens.nextToken();
		else
		    parentId = parentIndex;

		// documentList holds only the current document's index and is replaced, not appended, on
		// each pass, so each request covers exactly one document.
		documentList = dmsInputXml.getObjectIndexXml(docIDs);

		inputXml = dmsInputXml.getDeleteReferencesXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), sessionBean.getCurrentDateTime(), parentId, "D", "N", documentList);

		outputxml = sessionBean.execute(inputXml);
		xmlResponse = new DMSXmlResponse(outputxml);
		// After the first non-"0" Status, later replies are ignored, so errorcode keeps the first
		// failing Status. Requests are still sent for the remaining documents.
		if (flag)
		{
		    if ("0".equals(xmlResponse.getVal("Status")))
		    {
			flag = true;

		    }
		    else
		    {
			flag = false;
			errorcode = xmlResponse.getVal("Status");

		    }

		}
	    }
	    catch (EWException ex)
	    {

		// The Status put in this block is replaced by the put after the loop, so the JSON carries
		// errorcode. Code 50015 gives "50015", another non-zero code gives its number, and a zero
		// code gives "Error:" plus the exception text. A later exception replaces errorcode even
		// after a failed reply, and exceptions of other types leave the method.
		if (ex.getErrorCode() == 50015)
		{
		    flag = false;
		    errorcode = String.valueOf(ex.getErrorCode());
		    result.put("Status", ex.getErrorCode());
		}
		else
		{
		    flag = false;
		    errorcode = ex.getErrorCode() != 0 ? String.valueOf(ex.getErrorCode()) : "Error:" + ex.toString();
		    result.put("Status", ex);
		}
	    }

	}

	// An empty documentId list sends no request and returns Status "0".
	if (flag)
	    result.put("Status", "0");
	else
	    result.put("Status", errorcode);
	return result.toString();
    }

    @Override
    public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception
    {
	this.request = request;
	this.sessionBean = sessionBean;
	this.session = session;
	String optionalParam = this.request.getParameter("OptionalParameters");
	if (!(optionalParam == null || optionalParam.equalsIgnoreCase("null") || optionalParam.equals("")))
	{
	    StringTokenizer paramTokenizer = new StringTokenizer(optionalParam, ",");
	    while (paramTokenizer.hasMoreElements())
		this.requiredParameters.add((String) paramTokenizer.nextElement());
	}

    }
}
