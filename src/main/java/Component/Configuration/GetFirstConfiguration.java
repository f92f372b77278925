/*
 * Finds the System_Config data definition inside the System_Criteria folder and the field id of
 * its CriterionType field. It then searches for configuration folders whose criterion matches each
 * name in a list chosen by the request's "type", and stops at the first search that yields a
 * folder. That folder's ConfigXML field is parsed as JSON and returned together with a shortened
 * criterion type, the list entry that matched and the folder index. initializeObject must run
 * first, because it sets the request and sessionBean that every other method reads, and the
 * inherited inputXml field is overwritten by each request it builds.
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class GetFirstConfiguration extends ComponentBase
{

	/**
	 * Builds a get-ID-from-name request for the given object type and parent, runs it through the
	 * session bean and returns the response's ObjectIndex value.
	 */
	public String getIDforName(String cabinetName, String userDbId, String objectType, String objectName, String parentIndex)
			throws EWException, IOException 
	{
		String xml = "";
		DMSInputXml dmsInputXml = new DMSInputXml();
		xml = dmsInputXml.getGetIDFromNameXml(cabinetName, userDbId, objectType, objectName, parentIndex);
		String outputXml = sessionBean.execute(xml);
		DMSXmlResponse xmlResponse = new DMSXmlResponse(outputXml);
		return xmlResponse.getVal("ObjectIndex");
	}

	public String getCriterionFieldID(String dataDefIndex) throws EWException, IOException 
	{
		DMSInputXml dmsInputXml = new DMSInputXml();
		String criterionFieldId = "";
		// Reuses the inherited inputXml field, which generateOutputParameterlist later overwrites
		// with each search request.
		inputXml = dmsInputXml.getGetDataDefPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),
				dataDefIndex);
		String outputXml = sessionBean.execute(inputXml);
		DMSXmlResponse xmlResponse = new DMSXmlResponse(outputXml);
		DMSXmlList xmlList = xmlResponse.createList("Fields", "Field");
		if (xmlList != null)
		{
			xmlList.reInitialize(true);
			// Walks the Field entries and keeps the IndexId of the first one whose IndexName is
			// CriterionType, ignoring case; the result stays empty when there is no field list or
			// no such field.
			while (xmlList.hasMoreElements(true))
			{
				if (xmlList.getVal("IndexName").equalsIgnoreCase("CriterionType"))
				{
					criterionFieldId = xmlList.getVal("IndexId");
					break;
				}
				xmlList.skip(true);
			}
		} else
		{
			return criterionFieldId;
		}
		return criterionFieldId;
	}

	/**
	 * Builds an NGOSearchFolder request by string concatenation that matches folders whose
	 * criterion field equals the given criterion, under lookInFolder with subfolders included.
	 */
	public String getCriteraXml(String dataDefIndex, String indexId, String lookInFolder, String criterion, String name)
			throws EWException 
	{
		StringBuffer xml = new StringBuffer();
		xml.append("<NGOSearchFolder_Input><Option>NGOSearchFolder</Option>");
		xml.append("<CabinetName>" + sessionBean.getCabinetName() + "</CabinetName>");
		xml.append("<UserDBId>" + sessionBean.getUserDbId() + "</UserDBId>");
		xml.append("<LookInFolder>" + lookInFolder
				+ "</LookInFolder><IncludeSubFolder>Y</IncludeSubFolder>");
		xml.append("<DataAlsoFlag>Y</DataAlsoFlag><Name>" + name
				+ "</Name><CreationDateRange></CreationDateRange><ExpiryDateRange></ExpiryDateRange><AccessDateRange></AccessDateRange><RevisedDateRange></RevisedDateRange>");
		// Only this exact criterion, ignoring case, adds a second OR condition on the value
		// "Criterion" and limits the search to folders owned by the logged-in user.
		if (criterion.equalsIgnoreCase("SaveSearchCreteria*"))
		{
			xml.append("<DataDefCriterion><DataDefCriteria><DataDefIndex>" + dataDefIndex
					+ "</DataDefIndex><IndexId>" + indexId + "</IndexId><Operator>=</Operator><IndexValue>" + criterion
					+ "</IndexValue><JoinCondition>OR</JoinCondition></DataDefCriteria>");
			xml.append("<DataDefCriterion><DataDefCriteria><DataDefIndex>" + dataDefIndex
					+ "</DataDefIndex><IndexId>" + indexId
					+ "</IndexId><Operator>=</Operator><IndexValue>Criterion</IndexValue><JoinCondition>OR</JoinCondition></DataDefCriteria></DataDefCriterion>");
			xml.append("<Owner>" + sessionBean.getLoggedInUser().userName + "</Owner>");
		}
		else
		{
			xml.append("<DataDefCriterion><DataDefCriteria><DataDefIndex>" + dataDefIndex
					+ "</DataDefIndex><IndexId>" + indexId + "</IndexId><Operator>=</Operator><IndexValue>" + criterion
					+ "</IndexValue><JoinCondition>OR</JoinCondition></DataDefCriteria></DataDefCriterion>");
		}
		// StartFrom 1 with NoOfRecordsToFetch 1 asks for a single folder, sorted on the criterion
		// field itself.
		xml
				.append("<SearchScope>0</SearchScope><PrevFolderList></PrevFolderList><ReferenceFlag>O</ReferenceFlag><StartFrom>1</StartFrom><NoOfRecordsToFetch>1</NoOfRecordsToFetch><OrderBy></OrderBy><SortOrder>A</SortOrder>");
		xml
				.append("<MaximumHitCountFlag>N</MaximumHitCountFlag><FolderType>W</FolderType><IncludeTrashFlag>N</IncludeTrashFlag><ReportFlag>N</ReportFlag><ShowPath>N</ShowPath><SortDDTfield>"
						+ dataDefIndex + "," + indexId + "</SortDDTfield></NGOSearchFolder_Input>");
		return xml.toString();
	}

	/**
	 * Left empty because each request is built and run inside generateOutputParameterlist.
	 */
	@Override
	public void generateInputXml() throws Exception {}

	@Override
	public String generateOutputParameterlist() throws Exception
	{
		JSONArray globalJSONArray = null;
		String configurationFetched = "";
		String globalCreterionType = "";
		String globalFolderId = "";
		// System_Criteria is looked up as type "F" under parent "0", and System_Config as type "X"
		// under that folder; the System_Config index then serves as the data definition index for
		// the field lookup and the searches.
		String criteriaFolderId = getIDforName(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "F", "System_Criteria", "0");
		String configFolderId = getIDforName(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "X", "System_Config",
				criteriaFolderId);
		String criterionFieldId = getCriterionFieldID(configFolderId);
		globalJSONArray = new JSONArray();
		// The request attribute JSONRequest must hold JSON text with a "type" key.
		JSONObject inputJson = new JSONObject(request.getAttribute("JSONRequest").toString());
		String configType = inputJson.getString("type");
		ArrayList<String> requiredConfigurations = new ArrayList<String>();
		// The order of each list is its priority. A type not listed here leaves the list empty, so
		// no search runs.
		if (configType.equals("SearchConfigurationAdmin"))
		{
			requiredConfigurations.add("SearchConfigurationDraft - Folder");
			requiredConfigurations.add("SearchConfiguration - Folder");
			requiredConfigurations.add("SearchConfigurationDraft - Document");
			requiredConfigurations.add("SearchConfiguration - Document");
		}
		else if (configType.equals("SearchConfigurationWeb"))
		{
			requiredConfigurations.add("Favourite");
			requiredConfigurations.add("SearchConfiguration*");
		}
		else if (configType.equals("OmniprocessWeb"))
		{
			requiredConfigurations.add("Tool*");
		}
		else if (configType.equals("OmniprocessAdmin"))
		{
			requiredConfigurations.add("OPConfigurationWizard");
			requiredConfigurations.add("OPConfigurationWizardDraft");
		}

		for (int i = 0; i < requiredConfigurations.size(); i++)
		{
			String name = "";
			// The Favourite entry searches on criterion "S*" and the user's preferred name, and it
			// is skipped when getFavouriteName returns "-1".
			if (requiredConfigurations.get(i).equalsIgnoreCase("Favourite"))
			{
				name = getFavouriteName();
				if (name.equalsIgnoreCase("-1"))
				{
					continue;
				} else
				{
					inputXml = getCriteraXml(configFolderId, criterionFieldId, "0", "S*", name);
				}
			} else
			{
				// Every other entry is used as the criterion value itself, with an empty name.
				inputXml = getCriteraXml(configFolderId, criterionFieldId, "0", requiredConfigurations.get(i), name);
			}
			String outputXml = "";
			outputXml = sessionBean.execute(inputXml);
			DMSXmlResponse xmlResponse = new DMSXmlResponse(outputXml);
			DMSXmlList xmlList = xmlResponse.createList("Folders", "Folder");
			xmlList.reInitialize(true);
			// Only the first folder is read, which matches the single record the search asks for.
			if (xmlList.hasMoreElements(true))
			{
				globalFolderId = xmlList.getVal("FolderIndex");
				DMSXmlList fieldList = xmlList.createList("Fields", "Field");
				String criterionName = "";
				String configXml = "";
				String criterionType = "";
				fieldList.reInitialize(true);
				// Every field of the folder is scanned; if a name repeats, the last value wins.
				while (fieldList.hasMoreElements(true))
				{
					if ("CriterionName".equalsIgnoreCase(fieldList.getVal("IndexName")))
					{
						criterionName = fieldList.getVal("IndexValue");
					}
					if ("ConfigXML".equalsIgnoreCase(fieldList.getVal("IndexName")))
					{
						configXml = fieldList.getVal("IndexValue");
					}
					if ("CriterionType".equalsIgnoreCase(fieldList.getVal("IndexName")))
					{
						criterionType = fieldList.getVal("IndexValue");
						// Set only from a found folder, so the returned type describes the
						// configuration that was actually fetched.
						globalCreterionType = criterionType;
					}
					fieldList.skip(true);
				}
				JSONObject configJson = new JSONObject(configXml);
				globalJSONArray.put(configJson);
			}
			// Stops after the first entry that produced a configuration. For example, with
			// SearchConfigurationAdmin, if "SearchConfigurationDraft - Folder" finds nothing and
			// "SearchConfiguration - Folder" finds a folder, configurationFetched becomes
			// "SearchConfiguration - Folder".
			if (globalJSONArray.length() > 0)
			{
				configurationFetched = requiredConfigurations.get(i);
				break;
			}
		}
		JSONObject returnObj=new JSONObject();
		// A type not listed, or no configuration found, gives an empty response.
		returnObj.put("response", globalJSONArray.length() > 0 ? globalJSONArray.get(0) : new JSONObject());
		// The four known criterion types are shortened to "saveSearch" or "search"; any other
		// value, such as a tool type, is returned unchanged.
		if (globalCreterionType.equalsIgnoreCase("SaveSearchCreteria - Document") || globalCreterionType.equalsIgnoreCase("SaveSearchCreteria - Folder"))
		{
			globalCreterionType = "saveSearch";
		}
		else if (globalCreterionType.equalsIgnoreCase("SearchConfiguration - Document") || globalCreterionType.equalsIgnoreCase("SearchConfiguration - Folder"))
		{
			globalCreterionType = "search";
		}
		returnObj.put("type",globalCreterionType);
		returnObj.put("configurationFetched",configurationFetched);
		returnObj.put("folderId",globalFolderId);
		return returnObj.toString();
	}

	@Override
	public void initializeObject(HttpServletRequest httpRequest, EWSessionBean ewSession, HttpSession httpSession) throws Exception {
		// Stores the request, session bean and session for the other methods. OptionalParameters
		// is split on commas into requiredParameters unless it is absent, empty or the text
		// "null"; for example, "a,,b" adds "a" and "b", since StringTokenizer skips empty tokens.
		request = httpRequest;
		sessionBean = ewSession;
		session = httpSession;
		String optionalParam = request.getParameter("OptionalParameters");
		if (optionalParam != null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals("")) {
			StringTokenizer tokenizer = new StringTokenizer(optionalParam, ",");
			while (tokenizer.hasMoreElements()) {
				requiredParameters.add((String) tokenizer.nextElement());
			}
		}
	}

	/**
	 * Reads the user's preference record. It returns the preferred search configuration index when
	 * PreferenceXML is non-empty, and "-1" otherwise.
	 */
	public String getFavouriteName()
	{
		String strSelXml = "";
		String outputXml = "";
		DMSInputXml dmsInputXml = new DMSInputXml();
		// Exceptions are printed and not rethrown, so the response is parsed from whatever
		// outputXml holds at that point.
		try {
			strSelXml = dmsInputXml.getUserSqlInputXml(sessionBean.getCabinetName(), sessionBean.getUserDbId());
			try {
				outputXml = sessionBean.execute(strSelXml);
			} catch (EWException | IOException e) {
				e.printStackTrace();
			}
		} catch (EWException e) {
			e.printStackTrace();
		}
		
		
		DMSXmlResponse prResp = new DMSXmlResponse(outputXml);

		if (!"".equals(prResp.getVal("PreferenceXML"))) {

			return prResp.getVal("PreferedSearchConfigurationIndex");

		} else {

			return "-1";
		}
	}

}
