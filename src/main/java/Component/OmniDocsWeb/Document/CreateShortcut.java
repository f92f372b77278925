/*
 * Creates references to one or more documents in a target folder through the DMS session, one
 * request per document, and returns JSON with success and failure counts. generateInputXml does
 * nothing. generateOutputParameterlist reads the CreateShortcut object from the JSONRequest
 * attribute, then builds and executes each request itself, overwriting inputXml on every pass. It
 * relies on initializeObject having set the request and session bean first.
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
 * This class default CreateShortcut – Generates json with success count and Status
 */
public class CreateShortcut extends ComponentBase
{
    public CreateShortcut()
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
	String DocumentIndex = null;
	String toId = null;
	JSONObject inputJson = new JSONObject(request.getAttribute("JSONRequest").toString());
	DocumentIndex = inputJson.getJSONObject("CreateShortcut").getString("documentId");
	toId = inputJson.getJSONObject("CreateShortcut").getString("toId");
	DMSInputXml dmsInputXml = new DMSInputXml();
	JSONObject result = new JSONObject();
	// flag stays true until the first failure. After that, replies are no longer counted, but a
	// later exception still adds to failureCount and replaces errorcode.
	boolean flag = true;
	int successCount = 0;
	int failureCount = 0;

	StringTokenizer st = new StringTokenizer(DocumentIndex, "#");
	String errorcode = "";
	String outputxml = "";
	DMSXmlResponse xmlResponse = new DMSXmlResponse("");
	while (st.hasMoreElements())
	{
	    try
	    {

		String document = st.nextToken();

		inputXml = dmsInputXml.getCreateReferencesXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), sessionBean.getCurrentDateTime(), document, "D", toId);

		outputxml = sessionBean.execute(inputXml);
		xmlResponse = new DMSXmlResponse(outputxml);
		// Only replies up to the first failure are counted, though a request is still sent for
		// every document. For documents "1#2#3", where 2 returns Status 7 and 3 returns 0, the
		// result is success 1, failure 1 and Status "7".
		if (flag)
		{
		    if ("0".equals(xmlResponse.getVal("Status")))
		    {
			successCount++;
			flag = true;
		    }

		    else
		    {
			failureCount++;
			flag = false;
			errorcode = xmlResponse.getVal("Status");
		    }

		}

	    }
	    catch (EWException eWException)
	    {
		failureCount++;
		flag = false;
		// A non-zero exception code becomes the Status, and a zero code falls back to "Error:"
		// plus the exception text. ErrorCode holds the exception text in both cases.
		errorcode = eWException.getErrorCode() != 0 ? String.valueOf(eWException.getErrorCode()) : "Error:" + eWException.toString();
		result.put("ErrorCode", eWException.toString());
	    }
	    catch (Exception e)
	    {
		failureCount++;
		flag = false;
		errorcode = "Error:" + e.toString();
		result.put("ErrorCode", e.toString());
	    }
	}
	// With no failure the JSON has only success and Status "0". An empty documentId list sends
	// nothing and gives success 0 with Status "0".
	if (flag)
	{
	    result.put("success", successCount);
	    result.put("Status", "0");
	    return result.toString();
	}
	else
	{
	    result.put("success", successCount);
	    result.put("failure", failureCount);
	    result.put("Status", errorcode);
	    return result.toString();
	}
    }

    @Override
    public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception
    {
	this.request = request;
	this.sessionBean = sessionBean;
	this.session = session;
	String optionalParam = this.request.getParameter("OptionalParameters");
	// StringTokenizer drops empty entries, so "a,,b" adds only a and b.
	if (!(optionalParam == null || optionalParam.equalsIgnoreCase("null") || optionalParam.equals("")))
	{
	    StringTokenizer paramTokenizer = new StringTokenizer(optionalParam, ",");
	    while (paramTokenizer.hasMoreElements())
		this.requiredParameters.add((String) paramTokenizer.nextElement());
	}

    }
}
