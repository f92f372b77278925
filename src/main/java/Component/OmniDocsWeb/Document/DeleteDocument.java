/*
 * Deletes documents by moving them into the logged-in user's trash folder through the DMS session,
 * and reports the outcome as JSON. After initializeObject sets the request and session bean,
 * generateInputXml reads the DeleteDocument object from the JSONRequest attribute. It builds one
 * move request covering all the documents and stores it in inputXml. generateOutputParameterlist
 * executes that stored request, so it must be called after generateInputXml.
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
 * This class default – DeleteDocument
 */
public class DeleteDocument extends ComponentBase
{
    public DeleteDocument()
    {
    }

    @Override
    public void generateInputXml() throws Exception
    {
	JSONObject inputJson = new JSONObject(request.getAttribute("JSONRequest").toString());
	String DocumentIndex = inputJson.getJSONObject("DeleteDocument").getString("documentId");
	// Loggedinuser object is returned having trashfolderIndex.
	String toId = sessionBean.getLoggedInUser().getTrashFolderId();
	String parentIndex = inputJson.getJSONObject("DeleteDocument").getString("parentId");

	DMSInputXml dmsInputXml = new DMSInputXml();
	String documentList = "";

	String docIDs = "";
	String parentId = "";

	StringTokenizer documentTokens = new StringTokenizer(DocumentIndex, "#");
	StringTokenizer parentTokens = new StringTokenizer(parentIndex, "#");

	boolean multipleParent = false;
	// A parentId with more than one '#'-separated token pairs each document with the next parent
	// in order. A single parent applies to every document, so documents "8#9" with parent "3" both
	// move from 3.
	if (parentTokens.countTokens() > 1)
	    multipleParent = true;

	while (documentTokens.hasMoreTokens())
	{
	    docIDs = documentTokens.nextToken();

	    if (multipleParent)
		parentId = parentTokens.nextToken();
	    else
		parentId = parentIndex;

	    documentList = documentList + dmsInputXml.getMoveDocumentIndexList(docIDs, parentId);
	}

	// The target comes from the session's trash folder id rather than from the request. All pairs
	// are sent in one move call.
	inputXml = dmsInputXml.getMoveDocumentExt(sessionBean.getCabinetName(), sessionBean.getUserDbId(), documentList, toId, "", "", "Y", "");

    }

    /**
     * Status is "0" only when the reply's status is 0; another status is returned as Status. For
     * EWException code 50015, ErrorCode is that number; for any other code, ErrorCode is the
     * exception object itself.
     */
    @Override
    public String generateOutputParameterlist() throws Exception
    {
	String outputxml = "";
	String errorcode = "";
	boolean flag = true;
	// xmlResponse starts as a reply built from an empty string, so the catch block still has an
	// object to read from when execute throws before a reply is parsed.
	DMSXmlResponse xmlResponse = new DMSXmlResponse("");
	JSONObject result = new JSONObject();
	try
	{

	    outputxml = sessionBean.execute(inputXml);
	    xmlResponse = new DMSXmlResponse(outputxml);
	    if (!"0".equals(xmlResponse.getVal("Status")))
	    {
		flag = false;
		errorcode = xmlResponse.getVal("Status");
	    }
	}
	catch (EWException ex)
	{

	    if (ex.getErrorCode() == 50015)
	    {
		flag = false;
		errorcode = xmlResponse.getVal("Status");
		result.put("ErrorCode", ex.getErrorCode());
	    }
	    else
	    {
		flag = false;
		errorcode = xmlResponse.getVal("Status");
		result.put("ErrorCode", ex);
	    }
	}

	// Status is written last, after any ErrorCode. Exceptions other than EWException are not
	// caught here and leave the method.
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
	// The value is split on commas, and empty entries are dropped by StringTokenizer.
	if (!(optionalParam == null || optionalParam.equalsIgnoreCase("null") || optionalParam.equals("")))
	{
	    StringTokenizer paramTokenizer = new StringTokenizer(optionalParam, ",");
	    while (paramTokenizer.hasMoreElements())
		this.requiredParameters.add((String) paramTokenizer.nextElement());
	}

    }

}
