/*
 * Saves a configuration as a new folder under the System_Criteria folder, indexed with the
 * System_Config data definition. generateOutputParameterlist reads the request JSON and resolves
 * the parent folder and the data definition by name. It then looks up the definition's four field
 * ids and sends one add-folder call whose fields hold the name, a type label, a category and the
 * escaped JSON text. initializeObject must run first, since it stores the request and session bean
 * that the output method reads.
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

public class AddConfigurationDraft extends ComponentBase 
{

	/**
	 * Replaces &, < and > with entities so user text can sit inside the hand-built field XML; &
	 * goes first so the entities added after it are not escaped twice, and null in gives null out.
	 */
	private static String escapeXml(String value)
	{
		if (value == null)
			return null;
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * The add-folder XML is built inside generateOutputParameterlist, so this step does nothing.
	 */
	@Override
	public void generateInputXml() throws Exception
	{
		

	}

	@Override
	public String generateOutputParameterlist() throws Exception 
	{
		// Expected body shape in the JSONRequest attribute: {Configuration:{name, type,
		// jsonObject:{searchConfiguration:{type}}}}, where the inner type becomes the suffix of
		// configName.
		JSONObject inputJson= new JSONObject(request.getAttribute("JSONRequest").toString());
		JSONObject configObject = inputJson.getJSONObject("Configuration");

		String folderName    = configObject.getString("name");
		String configType    = configObject.getString("type");
		JSONObject jsonObject= configObject.getJSONObject("jsonObject");	
		String foldOrDoc = jsonObject.getJSONObject("searchConfiguration").getString("type");
		String configName="";
		String comment="";
		// Only SearchConfiguration sets a label and category; for any other type both stay empty,
		// so a Folder search gives configName " - Folder" and an empty category.
		if(configType.equals("SearchConfiguration")) 
		{
			configName="SearchConfigurationDraft";
			comment="Search";

		} 

		// Example: type SearchConfiguration with searchConfiguration.type Document gives
		// "SearchConfigurationDraft - Document", one of the CriterionType values
		// GetConfigurationList searches for.
		configName=configName+" - "+foldOrDoc;
		DMSInputXml dmsInputXml= new DMSInputXml();
		String jsonText = jsonObject.toString();
		//for getIDFile by name call get folder Id
		//FolderName
		String ownerIndex=""+sessionBean.getLoggedInUser().getUserIndex();
		// Resolves System_Criteria under root index 0; its ObjectIndex becomes the parent of the
		// new folder.
		String ipxml1=dmsInputXml.getGetIDFromNameXml(sessionBean.getCabinetName(),sessionBean.getUserDbId(),"F","System_Criteria","0","","","");
		String opxml1 = "";
		opxml1 = sessionBean.execute(ipxml1);
		DMSXmlResponse xmlresp1=new DMSXmlResponse(opxml1);
		String parentFolderIndex = xmlresp1.getVal("ObjectIndex");
		//DataDefName
		String ipxml2=dmsInputXml.getGetIDFromNameXml(sessionBean.getCabinetName(),sessionBean.getUserDbId(),"X","System_Config","","","","");
		String opxml2 = "";
		opxml2 = sessionBean.execute(ipxml2);
		DMSXmlResponse xmlresp2=new DMSXmlResponse(opxml2);
		String datadefIndex= xmlresp2.getVal("ObjectIndex");
		//FolderProperty
		String ipxml3=dmsInputXml.getGetDataDefPropertyXml(sessionBean.getCabinetName(),sessionBean.getUserDbId(),datadefIndex);
		String opxml3="";	
		opxml3 = sessionBean.execute(ipxml3);
		DMSXmlResponse xmlresp3=new DMSXmlResponse(opxml3);
		DMSXmlList fieldList=xmlresp3.createList("Fields","Field");
		String CriterionNameId="";
		String ConfigXMLId="";
		String CriterionTypeId="";
		String CriterionCategoryId="";
		// Field names match case-insensitively; a field that is not found leaves its id empty in
		// the XML below, and skip moves to the next field each pass.
		if(fieldList != null)
		{
			fieldList.reInitialize(true);
			while (fieldList.hasMoreElements(true))
			{
				if(fieldList.getVal("IndexName").equalsIgnoreCase("CriterionName"))
					CriterionNameId=fieldList.getVal("IndexId");
				if(fieldList.getVal("IndexName").equalsIgnoreCase("CriterionType"))
					CriterionTypeId=fieldList.getVal("IndexId");
				if(fieldList.getVal("IndexName").equalsIgnoreCase("CriterionCategory"))
					CriterionCategoryId=fieldList.getVal("IndexId");
				if(fieldList.getVal("IndexName").equalsIgnoreCase("ConfigXML"))
					ConfigXMLId=fieldList.getVal("IndexId");

				fieldList.skip(true);

			}
		}

		// ConfigXML carries the whole JSON text as type T and the other three as type S; comment
		// is inserted without escaping, as it can only be empty or Search.
		String fieldsXml= "<DataDefName>System_Config</DataDefName><Fields><Field><IndexId>"+CriterionNameId+"</IndexId>"+
				"<IndexValue>"+escapeXml(folderName)+"</IndexValue>"+
				"<IndexType>S</IndexType>"+
				"</Field>"+
				"<Field>"+
				"<IndexId>"+CriterionTypeId+"</IndexId>"+
				"<IndexValue>"+escapeXml(configName)+"</IndexValue>"+
				"<IndexType>S</IndexType>"+
				"</Field>"+
				"<Field>"+
				"<IndexId>"+CriterionCategoryId+"</IndexId>"+
				"<IndexValue>"+comment+"</IndexValue>"+
				"<IndexType>S</IndexType>"+
				"</Field>"+
				"<Field>"+
				"<IndexId>"+ConfigXMLId+"</IndexId>"+
				"<IndexValue>"+escapeXml(jsonText)+"</IndexValue>"+
				"<IndexType>T</IndexType>"+
				"</Field>"+
				"</Fields>";
		// Adds the folder named after the configuration under System_Criteria, with configName as
		// its comment and the logged-in user's index as owner; the other literal flags are passed
		// as given.
		String inputxml = dmsInputXml.getAddFolderXml(sessionBean.getCabinetName(),sessionBean.getUserDbId(),parentFolderIndex,folderName,null,"S","","W",null,null,null,configName,ownerIndex,null,null,null,null,null,null,"50","0","0","N","",fieldsXml);
		String outputxml = "";
		String reloadId = "";
		try
		{
			outputxml =   sessionBean.execute(inputxml);
		}
		catch (EWException ex)
		{
			// Two server codes are mapped to this application's own codes, -50173 to -90003 (limit
			// reached) and -50124 to -90006 (already exists); any other EWException is rethrown
			// unchanged.
			if(ex.getErrorCode() == -50173)
			{
				throw new EWException("Configuration Limit Reached", -90003, ex);
			}
			else if(ex.getErrorCode() == -50124)
			{
				throw new EWException("Configuration already exists", -90006, ex);
			}
			else
			{
				throw ex;
			}
		}

		DMSXmlResponse xmlResp = new  DMSXmlResponse(outputxml);
		String folderIndex = xmlResp.getVal("FolderIndex");
		String parentFoldIndex = xmlResp.getVal("ParentFolderIndex");
		String foldName =xmlResp.getVal("FolderName");
		// Example: folder name Sales, index 120 and parent 7 give the reload id Sales#120#7.
		reloadId = foldName +"#"+folderIndex+"#"+parentFoldIndex;
		DMSXmlResponse xmlresponse=new DMSXmlResponse(outputxml);
		String status= xmlresponse.getVal("Status");
		// Status 0 returns a two-element array of stringified JSON objects; any other status
		// becomes an EWException with the server's Error text, and the status parsed as its code.
		if (status.equals("0")) 
		{
			JSONArray jsonArray= new JSONArray();


			jsonArray.put(new JSONObject().put("Success", "Configuration Added Successfully").toString());
			jsonArray.put(new JSONObject().put("ReloadId", reloadId).toString());
			return jsonArray.toString();



		}	
		else 
		{
			throw new EWException(xmlresponse.getVal("Error"),Integer.parseInt(status));
		}
	}

	/**
	 * Stores the request, session bean and session for the later calls; comma-separated
	 * OptionalParameters are appended to requiredParameters, while null, empty or the text null
	 * adds nothing.
	 */
	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session)
			throws Exception
	{
		this.request		= request;
		this.sessionBean	= sessionBean;
		this.session			= session;
		String optionalParam = this.request.getParameter("OptionalParameters");
		if ((optionalParam != null && !optionalParam.equalsIgnoreCase("null"))
				&& !(optionalParam.equals("")))
		{
			StringTokenizer tokenizer = new StringTokenizer(optionalParam, ",");
			while (tokenizer.hasMoreElements())
			{
				requiredParameters.add((String) tokenizer.nextElement());
			}
		}	
	}
}
