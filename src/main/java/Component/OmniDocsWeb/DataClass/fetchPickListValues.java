/*
 * Fetches a page of pick-list values for one data field and returns them as a JSON array with
 * record counts. initializeObject stores the request and session bean, and generateInputXml reads
 * the field, paging and prefix settings from the JSONRequest attribute into inputXml.
 * generateOutputParameterlist executes inputXml and turns each FieldValue in the reply's Fields
 * list into an entry of pickList.
 */
package Component.OmniDocsWeb.DataClass;

import Component.ComponentBase;

import JSON.JSONArray;
import JSON.JSONException;
import JSON.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.io.IOException;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class fetchPickListValues extends ComponentBase

{
	@Override
	public void generateInputXml() throws Exception
	{
		DMSInputXml dmsInputXml = new DMSInputXml();
		try
		{
			JSONObject jsonObject = new JSONObject(request.getAttribute("JSONRequest").toString());

			String datadefIndex = jsonObject.getString("datadefIndex");
			String dataFieldIndex = jsonObject.getString("dataFieldIndex");
			String objectType = jsonObject.getString("objectType");
			String startFrom = jsonObject.getString("startFrom");
			String noOfRecords = jsonObject.getString("noOfRecords");
			String prefixString = jsonObject.getString("prefixString");
			// Only prefixString is passed through EWUtility.decode before use; the other values go
			// into the request as received.
			prefixString = EWUtility.decode(prefixString);

			// The argument order differs from the read order: prefixString comes before startFrom
			// and noOfRecords.
			inputXml = dmsInputXml.getPickListValues(sessionBean.getCabinetName(), sessionBean.getUserDbId(), datadefIndex, dataFieldIndex, objectType, prefixString, startFrom, noOfRecords);
		}
        catch(JSONException e){
        	e.printStackTrace();
        	throw new IOException("Error parsing JSON request string");
        }
	}

	@Override
	public String generateOutputParameterlist() throws Exception
	{
		String returnXml = sessionBean.execute(inputXml);

		DMSXmlResponse xmlResponse = new DMSXmlResponse(returnXml);
		JSONObject responseObject = new JSONObject();

		// The check uses exact equals on a lowercase status tag. A failure returns only that raw
		// status value under the lowercase status key, with no error text.
		if (!xmlResponse.getVal("status").equals("0"))
		{
			responseObject.put("status", xmlResponse.getVal("status"));
			return responseObject.toString();
		}
		else
		{
			DMSXmlList pageList = xmlResponse.createList("Fields", "FieldValue");
			JSONArray pickList = new JSONArray();
			// reInitialize is called once before the loop and skip after each value is read. Each
			// pass wraps the current FieldValue as its own object, so values A and B end up as
			// [{"FieldValue":"A"},{"FieldValue":"B"}].
			pageList.reInitialize(true);
			while (pageList.hasMoreElements(true))
			{
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("FieldValue", pageList.getVal("FieldValue"));
				pickList.put(jsonObject);
				pageList.skip(true);
			}
			responseObject.put("pickList", pickList);
			// The counts are copied as the reply's strings. A successful response carries no
			// status key at all.
			responseObject.put("NoOfRecordsFetched", xmlResponse.getVal("NoOfRecordsFetched"));
			responseObject.put("TotalNoOfRecords", xmlResponse.getVal("TotalNoOfRecords"));
		}

		return responseObject.toString();
	}

	@Override
	public void initializeObject(HttpServletRequest request,EWSessionBean sessionBean, HttpSession session) 
	throws Exception
	{
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		String optionalParam = this.request.getParameter("OptionalParameters");
		// A null, empty or literal null value in any case leaves requiredParameters untouched.
		// Otherwise each non-empty comma-separated token is added.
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
