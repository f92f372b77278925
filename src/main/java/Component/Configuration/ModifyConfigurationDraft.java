/*
 * Rewrites the System_Config properties of an existing configuration folder from the JSON request.
 * It first checks that the System_Criteria folder exists, gets the System_Config data definition
 * index and reads the field ids of CriterionName, CriterionType, CriterionCategory and ConfigXML.
 * Those fields receive the folder name, a type label, a category and the configuration JSON in a
 * change-folder-property request. A status of "0" returns a JSON array holding a success message
 * and a reload id; any other status returns an Error object.
 */
package Component.Configuration;

import Component.ComponentBase;

import JSON.JSONArray;
import JSON.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class ModifyConfigurationDraft extends ComponentBase
{

	/**
	 * Left empty because the request is assembled in generateOutputParameterlist.
	 */
	@Override
	public void generateInputXml() throws Exception {}

	@Override
	public String generateOutputParameterlist() throws Exception
	{
		JSONObject inputJson = new JSONObject(request.getAttribute("JSONRequest").toString());
		DMSInputXml dmsInputXml = new DMSInputXml();

		/* Getting the Global System_Criteria Object Index */
		String ipxml1 = dmsInputXml.getGetIDFromNameXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "F", "System_Criteria", "0", "", "",
				"");
		// Only the failure of this call matters, since its output is discarded: error code -50017
		// becomes a -90002 "System Folders Not Created" error, and other errors are rethrown
		// unchanged.
		try {
			sessionBean.execute(ipxml1);
		} catch (EWException e) {
			if (e.getErrorCode() == -50017) {
				throw new EWException("System Folders Not Created", -90002, e);
			} else {
				throw e;
			}
		}

		/* Getting the Global System_Config Object Index */
		String ipxml2 = dmsInputXml.getGetIDFromNameXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "X", "System_Config", "", "", "", "");
		String opxml2 = "";
		try {
			opxml2 = sessionBean.execute(ipxml2);
		} catch (EWException e) {
			if (e.getErrorCode() == -50017) {
				throw new EWException("System Folders Not Created", -90002, e);
			} else {
				throw e;
			}
		}
		DMSXmlResponse xmlresp2 = new DMSXmlResponse(opxml2);
		// The System_Config object index is used as the data definition index for the property
		// lookup and the update.
		String datadefIndex = xmlresp2.getVal("ObjectIndex");

		/* Getting the property of Global System_Config Object Index */
		String ipxml3 = dmsInputXml.getGetDataDefPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), datadefIndex);
		String opxml3 = "";
		opxml3 = sessionBean.execute(ipxml3);
		DMSXmlResponse xmlresp3 = new DMSXmlResponse(opxml3);
		DMSXmlList fieldList = xmlresp3.createList("Fields", "Field");
		String CriterionNameId = "";
		String ConfigXMLId = "";
		String CriterionTypeId = "";
		String CriterionCategoryId = "";
		String configName = "";
		String comment = "";

		// The request must contain Configuration with name, type, folderId and jsonObject, and
		// jsonObject must contain searchConfiguration with a type.
		JSONObject configObject = inputJson.getJSONObject("Configuration");
		String folderName = configObject.getString("name");
		String configType = configObject.getString("type");
		String folderIndex = configObject.getString("folderId");
		JSONObject jsonObject = configObject.getJSONObject("jsonObject");
		String foldOrDoc = jsonObject.getJSONObject("searchConfiguration").getString("type");

		/* Getting Name, Comment according to Type */
		if (configType.equals("SearchConfiguration"))
		{
			configName = "SearchConfigurationDraft";
			comment = "Search";
		}
		else if (configType.equals("SearchConfigurationModify"))
		{
			configName = "SearchConfiguration";
			comment = "Search";
		}
		// For example, type "SearchConfiguration" with "Document" gives "SearchConfigurationDraft
		// - Document", and "SearchConfigurationModify" gives "SearchConfiguration - Document".
		// These are names GetFirstConfiguration searches for. Any other type leaves the base
		// empty, giving " - Document", with an empty category.
		configName = configName + " - " + foldOrDoc;

		/* Getting Field Id's of the Property */
		if (fieldList != null)
		{
			// Any field id stays an empty string when the list is null or that field name is
			// absent.
			fieldList.reInitialize(true);
			while (fieldList.hasMoreElements(true))
			{
				if (fieldList.getVal("IndexName").equalsIgnoreCase("CriterionName"))
				{
					CriterionNameId = fieldList.getVal("IndexId");
				}
				if (fieldList.getVal("IndexName").equalsIgnoreCase("CriterionType"))
				{
					CriterionTypeId = fieldList.getVal("IndexId");
				}
				if (fieldList.getVal("IndexName").equalsIgnoreCase("CriterionCategory"))
				{
					CriterionCategoryId = fieldList.getVal("IndexId");
				}
				if (fieldList.getVal("IndexName").equalsIgnoreCase("ConfigXML"))
				{
					ConfigXMLId = fieldList.getVal("IndexId");
				}
				fieldList.skip(true);
			}
		}

		/* Building the XML for Property */
		String fieldsXml = new StringBuilder()
				.append("<DataDefinition><DataDefIndex>").append(datadefIndex).append("</DataDefIndex><DataDefName>System_Config</DataDefName><Fields><Field>")
				.append("<IndexId>").append(CriterionNameId).append("</IndexId>").append("<IndexValue>").append(escapeXml(folderName)).append("</IndexValue>")
				.append("<IndexType>S</IndexType>").append("</Field>").append("<Field>").append("<IndexId>").append(CriterionTypeId).append("</IndexId>")
				.append("<IndexValue>").append(escapeXml(configName)).append("</IndexValue>").append("<IndexType>S</IndexType>").append("</Field>")
				.append("<Field>").append("<IndexId>").append(CriterionCategoryId).append("</IndexId>").append("<IndexValue>").append(escapeXml(comment))
				.append("</IndexValue>").append("<IndexType>S</IndexType>").append("</Field>").append("<Field>").append("<IndexId>").append(ConfigXMLId)
				.append("</IndexId>").append("<IndexValue>").append(escapeXml(jsonObject.toString())).append("</IndexValue>").append("<IndexType>T</IndexType>")
				.append("</Field>").append("</Fields>").append("</DataDefinition>").toString();

		/* Preparing and executing the InputXML for Modifying the Config Property */
		String inputxml = dmsInputXml.getChangeFolderPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "", "", escapeXml(folderIndex), null, "1",
				"N", "", "", "N", configName, "N", fieldsXml, sessionBean.getLoggedInUser().getUserName(), "N", "255");
		// Line breaks are removed from the whole request, including the escaped name and
		// configuration JSON placed in the property fields, where ConfigXML is sent as type T and
		// the others as type S.
		inputxml = inputxml.replaceAll("\n", "");
		inputxml = inputxml.replaceAll("\r", "");
		String outputxml = "";
		String reloadId = "";
		outputxml = sessionBean.execute(inputxml);
		DMSXmlResponse xmlResp = new DMSXmlResponse(outputxml);
		String foldIndex = xmlResp.getVal("FolderIndex");
		String parentFoldIndex = xmlResp.getVal("ParentFolderIndex");
		String foldName = xmlResp.getVal("FolderName");
		// For example, folder name "X", index "12" and parent "5" give the reload id "X#12#5".
		reloadId = foldName + "#" + foldIndex + "#" + parentFoldIndex;
		DMSXmlResponse xmlresponse = new DMSXmlResponse(outputxml);
		// The response is parsed a second time from the same output, and only Status "0" counts as
		// success.
		if (xmlresponse.getVal("Status").equals("0"))
		{
			JSONArray jsonArray = new JSONArray();
			// Each array element is the JSON text of an object rather than a nested object.
			jsonArray.put(new JSONObject().put("Success", "Configuration Modified Successfully").toString());
			jsonArray.put(new JSONObject().put("ReloadId", reloadId).toString());
			return jsonArray.toString();
		}
		else
		{
			// The Error value is concatenated straight into the JSON text.
			return "{\"Error\":\"" + xmlresponse.getVal("Error") + "\"}";
		}
	}

	/**
	 * Escapes only &, < and >, and null is returned as null. For example, "a<b & c" becomes
	 * "a&lt;b &amp; c".
	 */
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception {
		// Same setup as in GetFirstConfiguration: it stores the request, session bean and session,
		// then adds the comma-separated OptionalParameters to requiredParameters when they are
		// present.
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		String optionalParam = this.request.getParameter("OptionalParameters");
		if (optionalParam != null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals("")) {
			StringTokenizer tokenizer = new StringTokenizer(optionalParam, ",");
			while (tokenizer.hasMoreElements()) {
				requiredParameters.add((String) tokenizer.nextElement());
			}
		}
	}
}
