/*
 * Turns a folder-search request, read as JSON from the request attribute "JSONRequest", into a
 * search XML built by DMSInputXml. It runs that XML through the session bean and returns the
 * matching folders as a JSON array string. generateOutputParameterlist reads the general fields,
 * the data-class fields and the settings. createDDCreteria packs the data-class fields into a
 * separator-delimited string, which generateOutputParameterlist then tokenizes back into per-field
 * criteria XML, and createDateCreteria turns slash-separated dates into BETWEEN ranges.
 * initializeObject must run first, because it stores the request, session bean and session that
 * the search reads.
 */
package Component.SearchConfiguration;

import Component.ComponentBase;

import JSON.JSONArray;
import JSON.JSONException;
import JSON.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWSuperSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.io.IOException;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SearchFolder extends ComponentBase {

	public SearchFolder() {
		super();
	}

	@Override
	public void generateInputXml() throws Exception {
	}

	/**
	 * Builds the search XML, executes it and converts the reply to JSON. The first array element
	 * holds either the report file name or the record counts, and every later element describes
	 * one folder.
	 */
	@Override
	public String generateOutputParameterlist() throws Exception {
		JSONObject jsonObject = null;
		String name = "";
		String ownerName = "";
		String dataclass = "";
		String crdate_criteria = "";
		String acdate_criteria = "";
		String revdate_criteria = "";
		String selectedDataDefIndex = "";
		String sortDDTField = "";
		String OrderBy = "";
		String SortOrder = "";
		String generateReport = "";
		String dataDefCriteria = "";
		String ddCriteria = "";
		String dataclassIndex = "";
		String dataclassName = "";
		String incSubFolders = "";
		String inputXml = null;
		String noOfRecToFetch = "";
		int currBatch = 0;
		String maxHitCount = "";
		String startFrom = "1";
		String strIncludeTrashFlag = "N";
		DMSInputXml dmsinputxml = new DMSInputXml();
		String lookInFolderList = "";
		String strLookInFolder = "";
		String strDataDefListXml = "";
		String dataAlsoFlag = "N";
		String dataAlsoFlagFinal = "";
		String dataDefCriterion = "";
		String colSepSymbol = "\027";
		String indexSepSymbol = "\030";
		String valSepSymbol = "\026";
		String nullVal = "\025";

		try {
			// A JSON parse failure is printed and rethrown as an IOException, so callers see one
			// exception type for a malformed request.
			jsonObject = new JSONObject(request.getAttribute("JSONRequest").toString());
		} catch (JSONException e) {
			e.printStackTrace();
			throw new IOException("Error parsing JSON request string");
		}

		// Only the exact string "true" turns subfolder search on; any other value leaves "N".
		incSubFolders = "N";
		if (jsonObject.getString("includeSubFolder").equals("true")) {
			incSubFolders = "Y";
		}
		strLookInFolder = jsonObject.getString("lookinfolderid");
		
		// The cabinet's configured date format, defaulting to DD/MM/YYYY, is used later both to
		// convert Between date bounds and to format the dates in the reply.
		String dateFormat = EWSuperSessionBean.getIniValue(sessionBean.getCabinetName(), "DateFormat", "DD/MM/YYYY");
		
		JSONObject inputFields = jsonObject.getJSONObject("inputFields");
		
		JSONArray general = inputFields.getJSONArray("general");

		// The general array is read by position: 0 is the folder name and 1 is the owner, and
		// further down 5, 6 and 7 hold the creation, revised and accessed dates.
		name = general.getJSONObject(0).getString("fieldValue").trim();
		ownerName = general.getJSONObject(1).getString("fieldValue").trim();

		// The data class becomes "name#id"; when both parts are empty the result is just "#",
		// which is reset to "" to mean no data class.
		dataclass = inputFields.getJSONObject("dataClass").getString("dataClassName") + "#"
					+ inputFields.getJSONObject("dataClass").getString("dataClassId");
		if (dataclass.equals("#"))
			dataclass = "";
		ddCriteria = createDDCreteria(inputFields.getJSONObject("dataClass").getJSONArray("dataClassFields"));
		sortDDTField = inputFields.getJSONObject("dataClass").getString("sortDDTField");

		jsonObject.getString("currentBatch");

		JSONObject settingsJson = jsonObject.getJSONObject("settings");

		// The sortOn name is mapped to a sort code; a name not listed is passed on unchanged as
		// the order value.
		OrderBy = settingsJson.getJSONObject("sortOn").getString("name");
		switch (OrderBy) {
		case "Name":
			OrderBy = "2";
			
			break;
		case "Owner":
			OrderBy = "3";
			
			break;

		case "Type":
			OrderBy = "8";
			
			break;
		case "ModifiedDate":
			OrderBy = "5";
			
			break;

		case "RevisedDateTime":
			OrderBy = "5";
			
			break;

		case "DeletedDateTime":
			OrderBy = "5";
			
			break;
		

		default:
			break;
		}

		// Ascending and Descending become A and D; any other text is passed through as it is.
		SortOrder = settingsJson.getString("sortOrder");
		switch (SortOrder) {
		case "Ascending":
			SortOrder = "A";
			
			break;
		case "Descending":
			SortOrder = "D";
			
			break;
		

		default:
			break;
		}

		jsonObject.getString("prevDocIndex");

		dataAlsoFlag = "N";
		dataclassIndex = "";
		dataclassName = "";

		if ((dataclass != null) && (!"".equals(dataclass))) {
			// The value is split at the first "#", so "Invoice#12" gives name "Invoice" and index
			// "12".
			dataclassName = dataclass.substring(0, dataclass.indexOf("#"));
			dataclassIndex = dataclass.substring(dataclass.indexOf("#") + 1);
			// Choosing a data class switches dataAlsoFlag to Y, which later selects the search
			// variant that also returns field data per folder.
			dataAlsoFlag = "Y";

			// Records are split on indexSepSymbol, and each record is read as seven parts in the
			// order createDDCreteria writes them: name, id, type, flag, operator, value and join.
			// StringTokenizer drops empty tokens, so every part must be non-empty or the positions
			// shift.
			StringTokenizer stFirst = new StringTokenizer(ddCriteria, indexSepSymbol);
			while (stFirst.hasMoreTokens()) {

				String token = stFirst.nextToken();
				StringTokenizer stSecond = new StringTokenizer(token, colSepSymbol);
				while (stSecond.hasMoreTokens()) {
					stSecond.nextToken(); // index name
					String indexId = stSecond.nextToken();
					String indexType = stSecond.nextToken();
					stSecond.nextToken(); // limited value flag
					String operator = stSecond.nextToken();
					// UI operator words are mapped to comparison symbols; an operator not listed
					// passes through unchanged.
					if (("contains".equalsIgnoreCase(operator))) {
						operator = "like";
					} else if (("equals".equalsIgnoreCase(operator))) {
						operator = "=";
					} else if (("NotEquals".equalsIgnoreCase(operator))) {
						operator = "<>";
					} else if (("Less Than".equalsIgnoreCase(operator)) || ("LessThan".equalsIgnoreCase(operator))) {
						operator = "<=";
					} else if (("Greater Than".equalsIgnoreCase(operator)) || ("GreaterThan".equalsIgnoreCase(operator))) {
						operator = ">=";
					} else if (("bt".equalsIgnoreCase(operator))) {
						operator = "Between";
					} else if (("lt".equalsIgnoreCase(operator))) {
						operator = "<";
					} else if (("gt".equalsIgnoreCase(operator))) {
						operator = ">";
					}

					
					String indexVal = stSecond.nextToken();
					// A value that is only nullVal, or nullVal followed by valSepSymbol, means the
					// field was left blank; it becomes "*", and a "*" value adds no criterion
					// below.
					if (nullVal.equals(indexVal) || (nullVal + valSepSymbol).equals(indexVal)) {
						indexVal = "*";
					}
					// A single date given as day/month/year is rewritten as year-month-day with
					// two-digit day and month, so 7/3/Y becomes Y-03-07. Between values keep their
					// raw form here and are converted per bound further down.
					if ("D".equalsIgnoreCase(indexType)) {
						if (!"*".equalsIgnoreCase(indexVal)) {
							StringTokenizer dateTokenizer = new StringTokenizer(indexVal, "/");
							if (!"Between".equalsIgnoreCase(operator)) {
								// day is parsed as a number, then padded back to two digits
								String day = Integer.parseInt(dateTokenizer.nextToken()) + "";
								String month = dateTokenizer.nextToken();
								String year = dateTokenizer.nextToken();

								if (day.length() == 1) {
									day = "0" + day;
								}
								if (month.length() == 1) {
									month = "0" + month;
								}
								indexVal = year + "-" + month + "-" + day;
							}
						}
					}
					// For string fields a like search is wrapped in asterisks, so abc becomes
					// *abc*.
					if ("like".equalsIgnoreCase(operator)) {
						if (!"*".equals(indexVal) && "S".equalsIgnoreCase(indexType)) {
							indexVal = "*" + indexVal + "*";
						}
					}
					String joinCondition = stSecond.nextToken();

					// A Between value holds "lower" + valSepSymbol + "upper". When the lower part
					// is present it is sent as a >= criterion joined by AND, and the upper part as
					// a <= criterion carrying the row's own join, so the pair chains to the next
					// field as one condition. If the lower part is blank, the value goes to the
					// else branch unchanged.
					if (("Between".equals(operator)) && (indexVal.indexOf(valSepSymbol) != -1)
							&& !"".equals(indexVal.substring(0, indexVal.indexOf(valSepSymbol)))
							&& !nullVal.equals(indexVal.substring(0, indexVal.indexOf(valSepSymbol)))) {

						String boundValue = indexVal.substring(0, indexVal.indexOf(valSepSymbol));
						// Date bounds are converted with the cabinet date format before being
						// sent.
						if ("d".equalsIgnoreCase(indexType)) {
							boundValue = EWUtility.convertDate(boundValue, dateFormat);
						}
						String oper = ">=";
						dataDefCriteria += dmsinputxml.getDataDefCriteriaXml(dataclassIndex, indexId, oper, boundValue,
								"AND");

						boundValue = indexVal.substring(indexVal.indexOf(valSepSymbol) + 1, indexVal.length());
						if ("d".equalsIgnoreCase(indexType)) {
							boundValue = EWUtility.convertDate(boundValue, dateFormat);
						}
						oper = "<=";
						dataDefCriteria += dmsinputxml.getDataDefCriteriaXml(dataclassIndex, indexId, oper, boundValue,
								joinCondition);
					}

					else if (!indexVal.trim().equals("*")) {
						dataDefCriteria += dmsinputxml.getDataDefCriteriaXml(dataclassIndex, indexId, operator, indexVal,
								joinCondition);
					}
				}
			}
			// With no field criteria at all, a null criterion is passed to the search XML.
			if ("".equals(dataDefCriteria)) {
				dataDefCriterion = null;
			} else {
				dataDefCriterion = dmsinputxml.getDataDefCriterionXml(dataclassIndex, dataDefCriteria);
			}

			if ("None#0".equalsIgnoreCase(dataclass)) {
				dataDefCriteria = dmsinputxml.getDataDefXml("0");
			}

		}
		String dataFieldIndexLeft = "";
		selectedDataDefIndex = dataclassIndex;

		// When sorting by a data-definition field, the sort code moves into dataFieldIndexLeft and
		// OrderBy is cleared. Only the first search variant below passes dataFieldIndexLeft.
		if ("Y".equalsIgnoreCase(sortDDTField))// sort by data definition field
		{
			dataFieldIndexLeft = OrderBy;
			OrderBy = "";
		}

		if ("".equalsIgnoreCase(dataclass) || dataclass == null) {
			strDataDefListXml = "";
		} else {
			strDataDefListXml = dmsinputxml.getDataDefXml(dataclassIndex);
		}

		// Each date box may hold one date or "from#to"; see createDateCreteria for the resulting
		// range text.
		crdate_criteria = createDateCreteria(general.getJSONObject(5).getString("fieldValue").trim());
		acdate_criteria = createDateCreteria(general.getJSONObject(7).getString("fieldValue").trim());
		revdate_criteria = createDateCreteria(general.getJSONObject(6).getString("fieldValue").trim());

		// Record paging starts at 1 and moves forward by whole batches. With batchSize 20 and
		// currentBatch 3, startFrom is 20 * 2 + 1 = 41. A non-numeric currentBatch or batch size
		// makes Integer.parseInt throw.
		currBatch = 1;
		if (jsonObject.getString("currentBatch") != null) {
			currBatch = Integer.parseInt(jsonObject.getString("currentBatch"));
		}

		startFrom = "1";
		noOfRecToFetch = settingsJson.getString("batchSize");
		// When the client sends no usable batch size, the session's search batch size is used
		// instead.
		if(EWUtility.isNullOrUndefinedConstant(noOfRecToFetch))
			noOfRecToFetch=sessionBean.getSearchBatchSize();

		if (currBatch > 1) {
			int sFrom = ((Integer.parseInt(noOfRecToFetch)) * (currBatch - 1)) + 1;
			startFrom = String.valueOf(sFrom);
		}

		strIncludeTrashFlag = "N";

		// Searching inside the logged-in user's trash folder sets the include-trash flag.
		if ( strLookInFolder.equals(sessionBean.getLoggedInUser().getTrashFolderId())) {
			strIncludeTrashFlag = "Y";
		}
		strLookInFolder = dmsinputxml.getLookInFolderXml(strLookInFolder);
		lookInFolderList = strLookInFolder;

		dmsinputxml.getObjectTypeXml("17");

		dataAlsoFlagFinal = dataAlsoFlag;

		// The boolean maxHitCount setting is passed to the search as Y or N.
		if (jsonObject.getBoolean("maxHitCount"))
			maxHitCount = "Y";
		else
			maxHitCount = "N";

		// Exactly one variant is chosen, because dataAlsoFlagFinal is always Y or N. The
		// data-definition sort passes the selected data class and field, a plain data-class search
		// passes the data-also flag Y, and a search with no data class passes N.
		if ("Y".equalsIgnoreCase(sortDDTField))// search by sort criterion on
												// data definition field
		{

			inputXml = dmsinputxml.getSearchFolderXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),
					lookInFolderList, incSubFolders, name, ownerName, crdate_criteria, "", acdate_criteria,
					revdate_criteria, strDataDefListXml, dataDefCriterion, "0", "", "O", startFrom, noOfRecToFetch,
					OrderBy, SortOrder, maxHitCount, "G", strIncludeTrashFlag, "N", "Y", selectedDataDefIndex,
					dataFieldIndexLeft);
		} else if ("Y".equals(dataAlsoFlagFinal)) {

			inputXml = dmsinputxml.getSearchFolderXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),
					lookInFolderList, incSubFolders, name, ownerName, crdate_criteria, "", acdate_criteria,
					revdate_criteria, strDataDefListXml, dataDefCriterion, "0", "", "O", startFrom, noOfRecToFetch,
					OrderBy, SortOrder, maxHitCount, "G", strIncludeTrashFlag, "N", "Y", "");
		} else if ("N".equals(dataAlsoFlagFinal)) {

			inputXml = dmsinputxml.getSearchFolderXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),
					lookInFolderList, incSubFolders, name, ownerName, crdate_criteria, "", acdate_criteria,
					revdate_criteria, strDataDefListXml, dataDefCriterion, "0", "", "O", startFrom, noOfRecToFetch,
					OrderBy, SortOrder, maxHitCount, "G", strIncludeTrashFlag, "N", "N", "");
		}

		// A report request replaces the XML chosen above with the report variant. That variant
		// takes its sort order from the "SortOrder" request parameter instead of the JSON
		// settings, and it always requests the maximum hit count.
		generateReport = jsonObject.getString("generateReport");
		if (generateReport == null) {
			generateReport = "";
		}
		if ("true".equalsIgnoreCase(generateReport)) {

			if ("Y".equals(dataAlsoFlagFinal)) {

				inputXml = dmsinputxml.getSearchFolderXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),
						lookInFolderList, incSubFolders, name, ownerName, crdate_criteria, "", acdate_criteria,
						revdate_criteria, strDataDefListXml, dataDefCriterion, "0", "", "O", startFrom, noOfRecToFetch,
						OrderBy, request.getParameter("SortOrder"), "Y", "G", strIncludeTrashFlag, "Y", "Y", "Y",
						0);
			} else {

				inputXml = dmsinputxml.getSearchFolderXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),
						lookInFolderList, incSubFolders, name, ownerName, crdate_criteria, "", acdate_criteria,
						revdate_criteria, strDataDefListXml, dataDefCriterion, "0", "", "O", startFrom, noOfRecToFetch,
						OrderBy, request.getParameter("SortOrder"), "Y", "G", strIncludeTrashFlag, "Y", "Y", "N",
						0);
			}
		}

		String outputxml = "";
		DMSXmlResponse xmlResponse = new DMSXmlResponse();
		JSONArray jsonArray = new JSONArray();
		try {

			// Known server error texts are replaced by readable messages. Any other EWException is
			// rethrown unchanged.
			outputxml = sessionBean.execute(inputXml);
			xmlResponse = new DMSXmlResponse(outputxml);

		} catch (EWException excp) {
			String errStr = excp.getMessage();

			if ((errStr.indexOf("not available.") != -1) || (errStr.indexOf("Cannot use a CONTAINS or FREETEXT") != -1)) {
				throw new EWException(("FTS Service not Currently Available. Please try after some Time"));
			} else if (errStr.indexOf("query contained only ignored words") != -1) {
				throw new EWException(
						("Extraneous (noise) words such as a, and, is, or the do not help Full Text Search. Click Help for details."));
			} else if (errStr.indexOf("[ODBC SQL Server Driver][SQL Server]Syntax error") != -1) {
				throw new EWException(("Invalid Search Condition"));
			} else if (errStr.indexOf("Invalid parameters.") != -1) {
				throw excp;
			}
			throw excp;
		}
		// Status "0" means success; any other status ends in an EWException carrying the server's
		// Error text and the numeric status.
		if ("0".equals(xmlResponse.getVal("Status"))) {
			if ("true".equalsIgnoreCase(generateReport)){
				jsonObject = new JSONObject();
				jsonObject.put("ReportFileName", xmlResponse.getVal("ReportFileName"));
				jsonArray.put(jsonObject);
			}
			else{

			// The first JSON element holds the total, fetched and maximum-hit counts taken from
			// the reply header.
			DMSXmlList folderList = xmlResponse.createList("Folders", "Folder");

			jsonObject = new JSONObject();
			jsonObject.put("TotalNoOfRecords", xmlResponse.getVal("TotalNoOfRecords"));
			jsonObject.put("noOfRecordsFetched", xmlResponse.getVal("noOfRecordsFetched"));
			jsonObject.put("MaximumHitCount", xmlResponse.getVal("MaximumHitCount"));
			jsonArray.put(jsonObject);
			JSONObject tempJsonObject;
			// The folder list is reset to its first entry before iterating. The skip at the end of
			// each pass is what moves the loop forward.
			folderList.reInitialize();

			while (folderList.hasMoreElements()) {
				// Without a data class each folder gets fixed attributes and NoOfFields 0. With
				// one, the folder's DataDefinition XML is also parsed into a FieldArray.
				if (!"Y".equals(dataAlsoFlagFinal)) {

					tempJsonObject = new JSONObject();
					tempJsonObject.put("FolderIndex", folderList.getVal("FolderIndex"));
					tempJsonObject.put("FolderName", folderList.getVal("FolderName"));
					tempJsonObject.put("RevisedDateTime", EWUtility.dateAndTimeWithOutMilliSec(folderList.getVal("RevisedDateTime"), dateFormat));
					tempJsonObject.put("CreationDateTime",
							EWUtility.dateAndTimeWithOutMilliSec(folderList.getVal("CreationDateTime"), dateFormat));
					tempJsonObject.put("AccessDateTime", EWUtility.dateAndTimeWithOutMilliSec(folderList.getVal("AccessDateTime"), dateFormat));
					tempJsonObject.put("Owner", folderList.getVal("Owner"));
					tempJsonObject.put("DataDefName", folderList.getVal("DataDefName"));
					tempJsonObject.put("LoginUserRights", folderList.getVal("LoginUserRights"));
					tempJsonObject.put("FolderPath", folderList.getVal("FolderPath"));
					tempJsonObject.put("AccessType", folderList.getVal("AccessType"));
					tempJsonObject.put("ParentFolderIndex", folderList.getVal("ParentFolderIndex"));
					tempJsonObject.put("NoOfFields", 0);
					tempJsonObject.put("ImageVolumeIndex", folderList.getVal("ImageVolumeIndex"));
					tempJsonObject.put("FolderLock", folderList.getVal("FolderLock"));

					// LockByUserIndex is included only for folders whose FolderLock is Y.
					if ("Y".equalsIgnoreCase(folderList.getVal("FolderLock")))
						tempJsonObject.put("LockByUserIndex", folderList.getVal("LockByUserIndex"));

					tempJsonObject.put("ISSecureFlag", folderList.getVal("ISSecureFlag"));
					tempJsonObject.put("DeletedDateTime", EWUtility.dateAndTimeWithOutMilliSec(folderList.getVal("DeletedDateTime"), dateFormat));
					tempJsonObject.put("ObjectType", folderList.getVal("ObjectType"));

					jsonArray.put(tempJsonObject);
				} else {
					int i = 0;
					JSONArray jsonFieldArray = new JSONArray();
					tempJsonObject = new JSONObject();
					tempJsonObject.put("FolderIndex", folderList.getVal("FolderIndex"));
					tempJsonObject.put("FolderName", folderList.getVal("FolderName"));
					tempJsonObject.put("RevisedDateTime",EWUtility.dateAndTimeWithOutMilliSec(folderList.getVal("RevisedDateTime"), dateFormat));
					tempJsonObject.put("CreationDateTime",EWUtility.dateAndTimeWithOutMilliSec(folderList.getVal("CreationDateTime"), dateFormat));
					tempJsonObject.put("AccessDateTime",EWUtility.dateAndTimeWithOutMilliSec(folderList.getVal("AccessDateTime"), dateFormat));
					tempJsonObject.put("Owner", folderList.getVal("Owner"));
					tempJsonObject.put("DataDefName", folderList.getVal("DataDefName"));
					tempJsonObject.put("LoginUserRights", folderList.getVal("LoginUserRights"));
					tempJsonObject.put("FolderPath", folderList.getVal("FolderPath"));
					tempJsonObject.put("AccessType", folderList.getVal("AccessType"));
					tempJsonObject.put("ParentFolderIndex", folderList.getVal("ParentFolderIndex"));
					tempJsonObject.put("FolderLock", folderList.getVal("FolderLock"));

					if ("Y".equalsIgnoreCase(folderList.getVal("FolderLock")))
						tempJsonObject.put("LockByUserIndex", folderList.getVal("LockByUserIndex"));

					tempJsonObject.put("DeletedDateTime", EWUtility.dateAndTimeWithOutMilliSec(folderList.getVal("DeletedDateTime"),dateFormat));

					String dataDefinition = folderList.getVal("DataDefinition");

					// The per-folder DataDefinition is itself XML listing the folder's fields, and
					// it is parsed with its own response object.
					DMSXmlResponse fieldResponse = new DMSXmlResponse(dataDefinition);
					DMSXmlList fieldList = fieldResponse.createList("Fields", "Field");

					while (fieldList.hasMoreElements()) {
						JSONObject jsonFieldObject = new JSONObject();
						i++;
						jsonFieldObject.put("FieldName", fieldList.getVal("IndexName"));

						// Date fields have their time part dropped and are formatted with the
						// cabinet date format. Other field types are copied as returned.
						if (fieldList.getVal("IndexType").equalsIgnoreCase("D")) {
							jsonFieldObject.put("FieldValue", EWUtility.dateWithOutTime(fieldList.getVal("IndexValue"),dateFormat));

						} else
							jsonFieldObject.put("FieldValue", fieldList.getVal("IndexValue"));

						jsonFieldObject.put("FieldIndex", fieldList.getVal("IndexId"));
						jsonFieldObject.put("FieldType", fieldList.getVal("IndexType"));
						jsonFieldArray.put(jsonFieldObject);

						// Advancing the field list here is required, or the inner loop would
						// repeat the same field.
						fieldList.skip();
					}
					tempJsonObject.put("FieldArray", jsonFieldArray);
					// NoOfFields is the count of fields added to FieldArray for this folder.
					tempJsonObject.put("NoOfFields", i);
					tempJsonObject.put("ImageVolumeIndex", folderList.getVal("ImageVolumeIndex"));
					tempJsonObject.put("ISSecureFlag", folderList.getVal("ISSecureFlag"));
					tempJsonObject.put("ObjectType", folderList.getVal("ObjectType"));

					jsonArray.put(tempJsonObject);
				}
				folderList.skip();
			}
		}
			return jsonArray.toString();
		}
		throw new EWException(xmlResponse.getVal("Error"), Integer.parseInt(xmlResponse.getVal("Status")));
	}

	/**
	 * Stores the request, session bean and session that generateOutputParameterlist reads. A
	 * comma-separated OptionalParameters value is added item by item to requiredParameters, while
	 * a missing, empty or literal "null" value adds nothing.
	 */
	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session)
			throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		String optionalParam = this.request.getParameter("OptionalParameters");

		if ((optionalParam != null) && (!"null".equalsIgnoreCase(optionalParam)) && (!"".equals(optionalParam))) {
			java.util.StringTokenizer str = new java.util.StringTokenizer(optionalParam, ",");
			while (str.hasMoreElements()) {
				requiredParameters.add((String) str.nextElement());
			}
		}
	}

	/**
	 * Builds one record per field, each part ended by colSepSymbol and each record ended by
	 * indexSepSymbol. The fixed "N" fills the limited-value flag position, which the parser skips. A
	 * blank value is written as nullVal so that its position is never empty.
	 */
	public String createDDCreteria(JSONArray dataClassFields) {
		String creteria = "";
		String colSepSymbol = "\u0017";
		String indexSepSymbol = "\u0018";
		String valSepSymbol = "\u0016";
		String nullVal = "\u0015";

		// A field that lacks one of the keys read below is printed and skipped at that point; any
		// parts already appended for it stay in the string.
		for (int i = 0; i < dataClassFields.length(); i++) {
			try {
				creteria += dataClassFields.getJSONObject(i).getString("name");
				creteria += colSepSymbol;
				creteria += dataClassFields.getJSONObject(i).getString("id");
				creteria += colSepSymbol;
				creteria += dataClassFields.getJSONObject(i).getString("dataType");
				creteria += colSepSymbol;
				creteria += "N";
				creteria += colSepSymbol;
				creteria += dataClassFields.getJSONObject(i).getString("operator");
				creteria += colSepSymbol;
				if (!dataClassFields.getJSONObject(i).getString("fieldValue").trim().equals("")
						&& !dataClassFields.getJSONObject(i).getString("fieldValue").trim().equals(null))
					creteria += dataClassFields.getJSONObject(i).getString("fieldValue").trim();
				else
					creteria += nullVal;
				creteria += colSepSymbol;
				creteria += dataClassFields.getJSONObject(i).getString("logicalOperator");
				creteria += indexSepSymbol;

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return creteria;
	}

	/**
	 * Turns a date box value into "BETWEEN,from 00:00:01,to 23:59:59", or returns "" for an empty
	 * box. A single date is used as both bounds, and "from#to" gives a range, so "1/2/Y#15/2/Y"
	 * becomes "BETWEEN,Y-02-01 00:00:01,Y-02-15 23:59:59". Input is always read as day/month/year,
	 * whatever the cabinet date format.
	 */
	public String createDateCreteria(String date) {
		if (date.equals(""))
			return "";
		else {
			String dateOp = "BETWEEN";
			String isBetween = "false";
			String fromDate = "", dateTo = "";
			if (date.indexOf("#") != -1) {
				isBetween = "true";
				fromDate = date.substring(0, date.indexOf("#"));
				dateTo = date.substring(date.indexOf("#") + 1);

			} else {
				fromDate = date;
				dateTo = date;
			}
			// An empty side of "from#to" is left empty, so "#15/2/Y" yields "BETWEEN,
			// 00:00:01,Y-02-15 23:59:59".
			if (!"".equals(fromDate)) {
				StringTokenizer stFirst = new StringTokenizer(fromDate, "/");
				// day is parsed as a number, then padded back to two digits
				String day = Integer.parseInt(stFirst.nextToken()) + "";
				String month = stFirst.nextToken();
				String year = stFirst.nextToken();

				if (day.length() == 1) {
					day = "0" + day;
				}
				if (month.length() == 1) {
					month = "0" + month;
				}
				fromDate = year + "-" + month + "-" + day;
			}

			if (!"".equals(dateTo)) {
				StringTokenizer stFirst = new StringTokenizer(dateTo, "/");
				// day is parsed as a number, then padded back to two digits
				String day = Integer.parseInt(stFirst.nextToken()) + "";
				String month = stFirst.nextToken();
				String year = stFirst.nextToken();

				if (day.length() == 1) {
					day = "0" + day;
				}
				if (month.length() == 1) {
					month = "0" + month;
				}
				dateTo = year + "-" + month + "-" + day;
			}
			// The fixed times make the range start at the beginning of the first day and end at
			// the close of the last day.
			return dateOp + "," + fromDate + " 00:00:01" + "," + dateTo + " 23:59:59";
		}
	}
}
