/*
 * Lists stored configuration folders of the kinds a request type asks for.
 * generateOutputParameterlist resolves the System_Criteria folder, the System_Config data
 * definition under it and that definition's CriterionType field id. It then maps the request type
 * to one or more CriterionType values. For each value, getCriteraXml builds a folder search and
 * getOutputList runs it and turns the folders into JSON, with all results appended in order into
 * one array. Every step uses the request and session bean stored by initializeObject, so it must
 * run first.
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

public class GetConfigurationList extends ComponentBase {

	/**
	 * Replaces &, < and > with entities, & first so later entities are not escaped twice; null in
	 * gives null out.
	 */
	private static String escapeXml(String value) {
		if (value == null)
			return null;
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * Sends one get-id-from-name request and returns its ObjectIndex; objectType is passed as
	 * given, and below F is used for the System_Criteria folder and X for the System_Config
	 * definition.
	 */
	public String getIDforName(String cabinetName, String userDbId, String objectType, String name,
			String parentIndex) throws EWException, IOException

	{
		String ipXml = "";
		DMSInputXml dmsInputXml = new DMSInputXml();
		ipXml = dmsInputXml.getGetIDFromNameXml(cabinetName, userDbId, objectType, name, parentIndex);

		String opXml = sessionBean.execute(ipXml);

		DMSXmlResponse xmlResponse = new DMSXmlResponse(opXml);
		return xmlResponse.getVal("ObjectIndex");
	}

	/**
	 * Returns the IndexId of the first field named CriterionType in any case, leaving the loop at
	 * that match; an empty string comes back when the list is absent or has no such field.
	 */
	public String getCriterionFieldID(String dataDefIndex) throws EWException, IOException {
		DMSInputXml dmsInputXml = new DMSInputXml();

		String criterionTypeId = "";

		inputXml = dmsInputXml.getGetDataDefPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),
				dataDefIndex);

		String opXml = sessionBean.execute(inputXml);

		DMSXmlResponse xmlResponse = new DMSXmlResponse(opXml);

		DMSXmlList fieldList = xmlResponse.createList("Fields", "Field");

		if (fieldList != null) {
			fieldList.reInitialize(true);
			while (fieldList.hasMoreElements(true)) {
				if (fieldList.getVal("IndexName").equalsIgnoreCase("CriterionType")) {
					criterionTypeId = fieldList.getVal("IndexId");
					break;
				}
				fieldList.skip(true);
			}
		}

		return criterionTypeId;
	}

	/**
	 * Builds the folder search XML by hand. It searches lookInFolder and its subfolders, filters
	 * by the escaped name and by the given field equal to criteria, and fetches at most 100
	 * folders starting from record 1, with the ordering options as written.
	 */
	public String getCriteraXml(String dataDefIndex, String indexId, String lookInFolder, String criteria, String name)
			throws EWException {
		StringBuffer xml = new StringBuffer();

		xml.append("<NGOSearchFolder_Input><Option>NGOSearchFolder</Option>");
		xml.append("<CabinetName>" + sessionBean.getCabinetName() + "</CabinetName>");
		xml.append("<UserDBId>" + sessionBean.getUserDbId() + "</UserDBId>");
		xml.append("<LookInFolder>" + lookInFolder + "</LookInFolder><IncludeSubFolder>Y</IncludeSubFolder>");
		xml.append("<DataAlsoFlag>N</DataAlsoFlag><Name>" + escapeXml(name)
				+ "</Name><CreationDateRange></CreationDateRange><ExpiryDateRange></ExpiryDateRange><AccessDateRange></AccessDateRange><RevisedDateRange></RevisedDateRange>");
		// For SaveSearchCreteria* the search also ORs in the value Criterion and keeps only
		// folders owned by the logged-in user's name; every other criteria value is one condition
		// with no owner filter.
		if (criteria.equalsIgnoreCase("SaveSearchCreteria*")) {
			xml.append("<DataDefCriterion><DataDefCriteria><DataDefIndex>" + dataDefIndex + "</DataDefIndex>");
			xml.append("<IndexId>" + indexId + "</IndexId><Operator>=</Operator><IndexValue>" + criteria
					+ "</IndexValue><JoinCondition>OR</JoinCondition></DataDefCriteria>");
			xml.append("<DataDefCriteria><DataDefIndex>" + dataDefIndex + "</DataDefIndex>");
			xml.append("<IndexId>" + indexId
					+ "</IndexId><Operator>=</Operator><IndexValue>Criterion</IndexValue><JoinCondition>OR</JoinCondition></DataDefCriteria></DataDefCriterion>");
			xml.append("<Owner>" + sessionBean.getLoggedInUser().userName + "</Owner>");
		} else {
			xml.append("<DataDefCriterion><DataDefCriteria><DataDefIndex>" + dataDefIndex + "</DataDefIndex>");
			xml.append("<IndexId>" + indexId + "</IndexId><Operator>=</Operator><IndexValue>" + criteria
					+ "</IndexValue><JoinCondition>OR</JoinCondition></DataDefCriteria></DataDefCriterion>");
		}
		xml.append(
				"<SearchScope>0</SearchScope><PrevFolderList></PrevFolderList><ReferenceFlag>O</ReferenceFlag><StartFrom>1</StartFrom><NoOfRecordsToFetch>100</NoOfRecordsToFetch><OrderBy>2</OrderBy><SortOrder>A</SortOrder>");
		xml.append(
				"<MaximumHitCountFlag>N</MaximumHitCountFlag><FolderType>W</FolderType><IncludeTrashFlag>N</IncludeTrashFlag><ReportFlag>N</ReportFlag><ShowPath>N</ShowPath></NGOSearchFolder_Input>");

		return xml.toString();
	}

	/**
	 * Runs the search and turns each folder into {FolderName, FolderId, ParentFolderIndex,
	 * ImportTool, OpToolType}, leaving out the Advanced Document Search and Advanced Folder Search
	 * folders by case-insensitive name.
	 */
	public JSONArray getOutputList(String inputXml) throws Exception {
		String opXml = "";
		JSONArray jsonArray = new JSONArray();
		opXml = sessionBean.execute(inputXml);

		DMSXmlResponse xmlResponse = new DMSXmlResponse(opXml);

		DMSXmlList folderList = xmlResponse.createList("Folders", "Folder");

		folderList.reInitialize(true);
		while (folderList.hasMoreElements(true)) {
			if (!((folderList.getVal("FolderName").equalsIgnoreCase("Advanced Document Search"))
					|| (folderList.getVal("FolderName").equalsIgnoreCase("Advanced Folder Search")))) {
				JSONObject folderJson = new JSONObject();

				folderJson.put("FolderName", folderList.getVal("FolderName"));
				folderJson.put("FolderId", folderList.getVal("FolderIndex"));
				folderJson.put("ParentFolderIndex", folderList.getVal("ParentFolderIndex"));
				// ImportTool is the string true only when the folder comment is importTool in any
				// case; OpToolType copies the comment unchanged.
				if (("importTool").equalsIgnoreCase(folderList.getVal("comment")))
					folderJson.put("ImportTool", "true");
				else
					folderJson.put("ImportTool", "false");

				folderJson.put("OpToolType", folderList.getVal("comment"));

				jsonArray.put(folderJson);

			}
			folderList.skip(true);
		}

		return jsonArray;
	}

	@Override
	public void generateInputXml() throws Exception {

	}

	@Override
	public String generateOutputParameterlist() throws Exception {
		JSONArray resultArray = null;

		// These three lookups run before the request type is read, so they are sent even when the
		// type matches no branch below.
		String parentFolderIndex = getIDforName(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "F", "System_Criteria", "0");

		String configIndex = getIDforName(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "X", "System_Config", parentFolderIndex);

		String criterionTypeId = getCriterionFieldID(configIndex);

		resultArray = new JSONArray();
		JSONObject inputJson = new JSONObject(request.getAttribute("JSONRequest").toString());
		String configType = inputJson.getString("type");

		// Each type maps to the CriterionType values to search for, and most SortByName or ByName
		// variants share the values of their base type; an unmatched type leaves the list empty,
		// so the method returns [].
		ArrayList<String> requiredConfigurations = new ArrayList<String>();
		if (configType.equals("SearchConfigurationAdmin") || configType.equals("SearchConfigurationAdminSortByName")) {
			requiredConfigurations.add("SearchConfigurationDraft - Folder");
			requiredConfigurations.add("SearchConfiguration - Folder");
			requiredConfigurations.add("SearchConfigurationDraft - Document");
			requiredConfigurations.add("SearchConfiguration - Document");
		} else if (configType.equals("SearchConfigurationWeb") || configType.equals("SearchConfigurationWebSortByName")) {
			// Values ending in * go into the search XML exactly as written, like every other value
			// in this list.
			requiredConfigurations.add("SearchConfiguration*");
			requiredConfigurations.add("SaveSearchCreteria*");
		} else if (configType.equals("OmniprocessWeb") || configType.equals("OmniprocessWebSortByName")) {
			requiredConfigurations.add("Tool*");

		} else if (configType.equals("OmniprocessAdmin") || configType.equals("OmniprocessAdminSortByName")) {
			requiredConfigurations.add("OPConfigurationWizard");
			requiredConfigurations.add("OPConfigurationWizardDraft");

		} else if (configType.equals("RMSProcessConfigurationAdmin") || configType.equals("RMSProcessConfigurationAdminSortByName")) {
			requiredConfigurations.add("RMSProcessFile -*");
			requiredConfigurations.add("RMSProcessFileDraft -*");

		} else if (configType.equals("RMSProcessConfigurationWeb") || configType.equals("RMSProcessConfigurationWebSortByName")) {
			requiredConfigurations.add("RMSProcessFile -*");

		} else if (configType.equals("ReportsConfigurationWeb") || configType.equals("ReportsConfigurationWebByName")) {
			requiredConfigurations.add("OPConfigurationWizard");
		} else if (configType.equals("ReportsListWebByName")) {
			requiredConfigurations.add("OmniprocessReports");

		}else if (configType.equals("createFileTool")) {
			requiredConfigurations.add("createFileTool");

		} else if (configType.equals("OPConfiguration")) {
			requiredConfigurations.add("OPConfiguration");

		}

		for (int i = 0; i < requiredConfigurations.size(); i++) {
			String name = "";
			// Only the listed name-filtered types read name from the JSON; all others search with
			// an empty name. Example: SearchConfigurationWebSortByName with name Tax runs two
			// searches, SearchConfiguration* then SaveSearchCreteria*, each filtered by Tax, and
			// appends their results in that order.
			if (configType.equals("ReportsListWebByName") || configType.equals("SearchConfigurationWebSortByName")
					|| configType.equals("OmniprocessWebSortByName")
					|| configType.equals("RMSProcessConfigurationWebSortByName")
					|| configType.equals("SearchConfigurationAdminSortByName")
					|| configType.equals("OmniprocessAdminSortByName")
					|| configType.equals("RMSProcessConfigurationAdminSortByName")
					|| configType.equals("ReportsConfigurationWebByName")) {
				name = inputJson.getString("name");
			}
			// Each search starts at folder index 0, the same root used to find System_Criteria,
			// with subfolders included.
			inputXml = getCriteraXml(configIndex, criterionTypeId, "0", requiredConfigurations.get(i), name);
			JSONArray tempJsonArray = null;
			tempJsonArray = getOutputList(inputXml);
			// Results are copied one object at a time so they join a single flat array rather than
			// nesting arrays.
			if (tempJsonArray.length() > 0) {
				for (int idx = 0; idx < tempJsonArray.length(); idx++) {
					resultArray.put(tempJsonArray.getJSONObject(idx));
				}
			}
		}

		return resultArray.toString();
	}

	/**
	 * Stores the request, session bean and session for the later calls; comma-separated
	 * OptionalParameters are appended to requiredParameters, while null, empty or the text null
	 * adds nothing.
	 */
	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session)
			throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		String optionalParam = request.getParameter("OptionalParameters");
		if ((optionalParam != null && !optionalParam.equalsIgnoreCase("null")) && !(optionalParam.equals(""))) {
			StringTokenizer tokenizer = new StringTokenizer(optionalParam, ",");
			while (tokenizer.hasMoreElements()) {
				requiredParameters.add((String) tokenizer.nextElement());
			}
		}

	}

}
