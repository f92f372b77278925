/*
 * Copies one or more documents into a target folder through the DMS session and reports the result
 * as JSON. initializeObject stores the request, session bean and session. generateInputXml then
 * reads the CopyDocument object from the JSONRequest attribute and leaves one copy request in the
 * inherited inputXml field. generateOutputParameterlist executes that request and maps its Status,
 * so the three calls must run in that order.
 */
package Component.OmniDocsWeb.Document;

import Component.ComponentBase;

import JSON.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * This class default – CopyDocument Generates json with Status
 */
public class CopyDocument extends ComponentBase
{

    public CopyDocument()
    {
    }

    @Override
    public void generateInputXml() throws Exception
    {

	String DocumentIndex = null;
	String toId = null;
	String parentIndex = null;
	JSONObject inputJson = new JSONObject(request.getAttribute("JSONRequest").toString());

	DocumentIndex = inputJson.getJSONObject("CopyDocument").getString("documentId");
	toId = inputJson.getJSONObject("CopyDocument").getString("toId");
	parentIndex = inputJson.getJSONObject("CopyDocument").getString("parentId");

	DMSInputXml dmsInputXml = new DMSInputXml();
	String documentList = "";

	String docIDs = "";
	String parentIDs = "";

	// documentId and parentId are '#'-separated lists, and StringTokenizer drops empty tokens, so
	// "11##12" yields 11 and 12.
	StringTokenizer documentTokens = new StringTokenizer(DocumentIndex, "#");
	StringTokenizer parentTokens = new StringTokenizer(parentIndex, "#");

	boolean multipleParent = false;
	if (parentTokens.countTokens() > 1)
	    multipleParent = true;

	while (documentTokens.hasMoreTokens())
	{
	    docIDs = documentTokens.nextToken();

	    // With more than one parent, each document takes the next parent in order: documents
	    // "11#12" with parents "5#6" pair 11 with 5 and 12 with 6. With a single parent, the whole
	    // parentId string is used for every document. If there are more documents than parents in
	    // the multi-parent case, nextToken throws NoSuchElementException.
	    if (multipleParent)
		parentIDs = parentTokens.nextToken();
	    else
		parentIDs = parentIndex;

	    documentList = documentList + dmsInputXml.getCopyDocumentIndexList(docIDs, parentIDs);
	}

	// All document/parent pairs are concatenated into one request for toId, so the copy goes out
	// in a single call.
	inputXml = dmsInputXml.getCopyDocumentExt(sessionBean.getCabinetName(), sessionBean.getUserDbId(), documentList, toId, "", "", "Y");

    }

    @Override
    public String generateOutputParameterlist() throws Exception
    {

	String outputxml = "";

	outputxml = sessionBean.execute(inputXml);

	DMSXmlResponse outputXml = new DMSXmlResponse(outputxml);

	// Status 50015 gives ErrorCode 50015 with Status "Error:". Any other non-zero status gives
	// Status "Error:" plus the reply's Error value, and "0" gives Status "0".
	if (outputXml.getVal("Status").equalsIgnoreCase("50015"))
	{
	    JSONObject json = new JSONObject();
	    json.put("ErrorCode", outputXml.getVal("Status"));
	    json.put("Status", "Error:");
	    return json.toString();
	}
	else if (!outputXml.getVal("Status").equalsIgnoreCase("0"))
	    return new JSONObject().put("Status", "Error:" + outputXml.getVal("Error")).toString();
	else
	{
	    return new JSONObject().put("Status", "0").toString();
	}

    }

    @Override
    public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception
    {
	this.request = request;
	this.sessionBean = sessionBean;
	this.session = session;
	String optionalParam = this.request.getParameter("OptionalParameters");
	// Optional parameters are skipped when the value is absent, empty or "null" in any case.
	// Otherwise each comma-separated name is added to requiredParameters.
	if (!(optionalParam == null || optionalParam.equalsIgnoreCase("null") || optionalParam.equals("")))
	{
	    StringTokenizer paramTokenizer = new StringTokenizer(optionalParam, ",");
	    while (paramTokenizer.hasMoreElements())
		this.requiredParameters.add((String) paramTokenizer.nextElement());
	}

    }

}
