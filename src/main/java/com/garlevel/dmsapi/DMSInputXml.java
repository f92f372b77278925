/*
 * Assembles the request texts of the document-server calls by plain string concatenation, with no
 * XML library involved. Request builders pass their child elements to request, which adds the
 * declaration and root. session puts CabinetName and UserDBId first, and el turns each named value
 * into an element or into nothing. Fragment builders such as Field, DataDefinition, Alarm,
 * Reminder, Document, Object and UserGroupACL return pieces that callers join and pass back in as
 * a list argument. Most shorter overloads forward to a longer one with null for the missing
 * arguments, and a few longer ones add elements by replacing the root's closing tag. No fields are
 * kept, so one instance can serve any number of calls.
 */
package com.garlevel.dmsapi;

import com.garlevel.eworkstyle.supportbeans.EWException;

/**
 * Builds the request XML of each server call: root &lt;{Option}_Input&gt;, then &lt;Option&gt;,
 * then the call's elements in argument order. A null value leaves its element out; values and
 * fragments are written as given.
 */
public class DMSInputXml
{
	/**
	 * Has nothing to set up; every builder works only from its arguments.
	 */
	public DMSInputXml()
	{
	}

	private static String request(String option, String elements)
	{
		// Example: option NGODisconnectCabinet with a CabinetName element gives the XML
		// declaration, then an NGODisconnectCabinet_Input root holding an Option element with the
		// text NGODisconnectCabinet, then the CabinetName element, then the closing root tag. The
		// option name is written three times, so the root name and the Option value always agree.
		// The overloads that append elements later search for exactly this closing tag.
		return "<?xml version=\"1.0\"?><" + option + "_Input><Option>" + option + "</Option>" + elements + "</" + option + "_Input>";
	}

	private static String el(String name, String value)
	{
		// Only null drops the element: an empty string still yields an empty start and end pair,
		// so callers choose between leaving a value out and sending it blank. The value is
		// concatenated as it stands, which is how the list arguments (Alarms, Reminders,
		// Documents, Fields, UserGroupACLs) nest whole joined fragments inside one wrapper
		// element.
		return value == null ? "" : "<" + name + ">" + value + "</" + name + ">";
	}

	private static String session(String cabinetName, String userDbId)
	{
		// Shared by nearly every request builder, so this pair always leads the call's own
		// elements. A null cabinet or id simply drops that element, and nothing here checks for
		// it.
		return el("CabinetName", cabinetName) + el("UserDBId", userDbId);
	}

	public String getConnectCabinetXml(String cabinetName, String userName, String userPassword, String hook,
			String userExist, String mainGroupIndex, String userType, String locale, String clientIpAddress,
			String applicationName, String applicationInfo)
	{
		// Builds its own CabinetName element instead of using session, because this call carries
		// no UserDBId: it names the user by UserName and UserPassword instead. The password goes
		// in exactly as the caller passes it.
		return request("NGOConnectCabinet", el("CabinetName", cabinetName) + el("UserName", userName)
				+ el("UserPassword", userPassword) + el("Hook", hook) + el("UserExist", userExist)
				+ el("MainGroupIndex", mainGroupIndex) + el("UserType", userType) + el("Locale", locale)
				+ el("ClientIPAddress", clientIpAddress) + el("ApplicationName", applicationName)
				+ el("ApplicationInfo", applicationInfo));
	}

	public String getDisconnectCabinetXml(String cabinetName, String userDbId)
	{
		// Needs only the session pair; getGetCabinetPropertyXml and getUserSqlInputXml send the
		// same two elements under a different option name.
		return request("NGODisconnectCabinet", session(cabinetName, userDbId));
	}

	/** The user of the session when userIndex is null. */
	public String getUserPropertyXml(String cabinetName, String userDbId, String userIndex, String dataAlso)
	{
		// A null userIndex omits the UserIndex element altogether rather than sending it empty;
		// that omission is what selects the session's own user.
		return request("NGOGetUserProperty", session(cabinetName, userDbId) + el("UserIndex", userIndex) + el("DataAlso", dataAlso));
	}

	public String getGetCabinetPropertyXml(String cabinetName, String userDbId)
	{
		return request("NGOGetCabinetProperty", session(cabinetName, userDbId));
	}

	public String getUserSqlInputXml(String cabinetName, String userDbId) throws EWException
	{
		// Despite its name, this builds a read of the user's preferences (option
		// NGOGetUserPreference); setUserSqlInputXml builds the matching write with
		// NGOSetUserPreference.
		return request("NGOGetUserPreference", session(cabinetName, userDbId));
	}

	public String getGenerateAuditTrailXml(String cabinetName, String userDbId, String actionId, String category,
			String activeObjectId, String activeObjectType, String subsidiaryObjectId, String subsidiaryObjectType,
			String comment)
	{
		// Elements follow the argument order: ActionId, Category, the active object's id and type,
		// then the subsidiary object's id and type, then Comment. Any null among them is left out,
		// so an entry about a single object can pass null for the subsidiary pair.
		return request("NGOGenerateAuditTrail", session(cabinetName, userDbId) + el("ActionId", actionId)
				+ el("Category", category) + el("ActiveObjectId", activeObjectId) + el("ActiveObjectType", activeObjectType)
				+ el("SubsidiaryObjectId", subsidiaryObjectId) + el("SubsidiaryObjectType", subsidiaryObjectType)
				+ el("Comment", comment));
	}

	// Elements whose use the callers do not show are sent as Param<position>.

	/** ObjectType F folder, D document, X data class, G group; folders and documents are looked up in ParentFolderIndex. */
	public String getGetIDFromNameXml(String cabinetName, String userDbId, String objectType, String objectName, String parentFolderIndex)
		throws EWException
	{
		// Forwards with null MainGroupIndex, DocExt and PageNo, so the request carries only the
		// session pair, ObjectType, ObjectName and ParentFolderIndex.
		return getGetIDFromNameXml(cabinetName, userDbId, objectType, objectName, parentFolderIndex, null, null, null);
	}

	public String getGetIDFromNameXml(String cabinetName, String userDbId, String objectType, String objectName,
			String parentFolderIndex, String mainGroupIndex, String docExt, String pageNo) throws EWException
	{
		// Every overload ends up here. DocExt and PageNo follow MainGroupIndex and, like the rest,
		// vanish when null. Example: objectType D, objectName Report, parentFolderIndex 12 and the
		// other three null give the session pair followed by exactly three elements: ObjectType D,
		// ObjectName Report and ParentFolderIndex 12.
		return request("NGOGetIDFromName", session(cabinetName, userDbId) + el("ObjectType", objectType)
				+ el("ObjectName", objectName) + el("ParentFolderIndex", parentFolderIndex) + el("MainGroupIndex", mainGroupIndex)
				+ el("DocExt", docExt) + el("PageNo", pageNo));
	}

	/** dataAlsoFlag Y adds the folder's data-class fields. */
	public String getGetFolderPropertyXml(String cabinetName, String userDbId, String currentDateTime, String folderIndex, String dataAlsoFlag)
	{
		// CurrentDateTime comes before FolderIndex. A null dataAlsoFlag omits DataAlsoFlag
		// entirely rather than sending a blank or N value.
		return request("NGOGetFolderProperty", session(cabinetName, userDbId) + el("CurrentDateTime", currentDateTime)
				+ el("FolderIndex", folderIndex) + el("DataAlsoFlag", dataAlsoFlag));
	}

	/** sortOrder is the direction of the fetch (A/D) from the PreviousIndex/LastSortField position. */
	public String getGetFolderListExtXml(String cabinetName, String userDbId, String currentDateTime, String folderIndex,
			String previousIndex, String lastSortField, String noOfRecordsToFetch, String orderBy, String param9, String param10,
			String sortOrder, String param12, String folderType)
	{
		// A paging request: to continue after the last row already shown, pass that row's index
		// and sort-field value as previousIndex and lastSortField, and size the batch with
		// noOfRecordsToFetch. Param9, Param10 and Param12 keep their argument positions between
		// the named elements.
		return request("NGOGetFolderListExt", session(cabinetName, userDbId) + el("CurrentDateTime", currentDateTime)
				+ el("FolderIndex", folderIndex) + el("PreviousIndex", previousIndex) + el("LastSortField", lastSortField)
				+ el("NoOfRecordsToFetch", noOfRecordsToFetch) + el("OrderBy", orderBy) + el("Param9", param9)
				+ el("Param10", param10) + el("SortOrder", sortOrder) + el("Param12", param12) + el("FolderType", folderType));
	}

	/** The folders from the cabinet's root down to folderIndex. */
	public String getGetAncestorListXml(String cabinetName, String userDbId, String folderIndex, String hook)
	{
		// Hook is sent as given and dropped when null, as in getConnectCabinetXml and
		// getAddMemberToGroupExtXml.
		return request("NGOGetAncestorList", session(cabinetName, userDbId) + el("FolderIndex", folderIndex) + el("Hook", hook));
	}

	public String getAddFolderXml(String cabinetName, String userDbId, String parentFolderIndex, String folderName,
			String creationDateTime, String accessType, String imageVolumeIndex, String folderType, String param9, String param10,
			String param11, String comment, String ownerIndex, String param14, String param15, String dataDefName, String param17,
			String enableFtsFlag, String param19, String param20, String param21, String param22)
	{
		// The twenty arguments after the session become up to twenty elements in argument order,
		// and the Param elements fill the positions whose use the callers don't show. dataDefName
		// sends only the class name; the 25-argument overload can add a whole DataDefinition
		// fragment with field values.
		return request("NGOAddFolder", session(cabinetName, userDbId) + el("ParentFolderIndex", parentFolderIndex)
				+ el("FolderName", folderName) + el("CreationDateTime", creationDateTime) + el("AccessType", accessType)
				+ el("ImageVolumeIndex", imageVolumeIndex) + el("FolderType", folderType) + el("Param9", param9)
				+ el("Param10", param10) + el("Param11", param11) + el("Comment", comment) + el("OwnerIndex", ownerIndex)
				+ el("Param14", param14) + el("Param15", param15) + el("DataDefName", dataDefName) + el("Param17", param17)
				+ el("EnableFTSFlag", enableFtsFlag) + el("Param19", param19) + el("Param20", param20) + el("Param21", param21)
				+ el("Param22", param22));
	}

	/** One data-class field value for a DataDefinition fragment. */
	public String getChangeDocPropFieldXml(String indexId, String indexType, String indexValue)
	{
		// Example: IndexId 5, IndexType S and IndexValue Open give one Field element holding those
		// three children in that order. Several such fragments are joined end to end and passed on
		// as fieldsXml.
		return "<Field>" + el("IndexId", indexId) + el("IndexType", indexType) + el("IndexValue", indexValue) + "</Field>";
	}

	public String getChangeFolderPropDataDefXml(String fieldsXml, String dataDefIndex)
	{
		// Wraps the joined Field fragments in one Fields element; with fieldsXml null the
		// DataDefinition carries only its DataDefIndex. The result is a complete element, and
		// getChangeFolderPropertyXml inserts its dataDefinition argument unwrapped, so
		// DataDefinition then appears exactly once.
		return "<DataDefinition>" + el("DataDefIndex", dataDefIndex) + el("Fields", fieldsXml) + "</DataDefinition>";
	}

	/** A null or empty value keeps the folder's property; dataDefinition is a fragment written as given. */
	public String getChangeFolderPropertyXml(String cabinetName, String userDbId, String currentDateTime, String accessType,
			String folderIndex, String folderName, String imageVolumeIndex, String param8, String param9, String param10,
			String versionFlag, String comment, String param13, String dataDefinition, String owner, String enableFtsFlag,
			String param17, String ownerType, String ownerIndex)
	{
		// dataDefinition is the only argument inserted without el, so it must already be a whole
		// element, such as getChangeFolderPropDataDefXml returns; it lands between Param13 and
		// Owner. The shorter overloads reach here with ownerType and ownerIndex null, and the
		// 20-argument one appends Param20 after OwnerIndex.
		return request("NGOChangeFolderProperty", session(cabinetName, userDbId) + el("CurrentDateTime", currentDateTime)
				+ el("AccessType", accessType) + el("FolderIndex", folderIndex) + el("FolderName", folderName)
				+ el("ImageVolumeIndex", imageVolumeIndex) + el("Param8", param8) + el("Param9", param9) + el("Param10", param10)
				+ el("VersionFlag", versionFlag) + el("Comment", comment) + el("Param13", param13)
				+ (dataDefinition == null ? "" : dataDefinition) + el("Owner", owner) + el("EnableFTSFlag", enableFtsFlag)
				+ el("Param17", param17) + el("OwnerType", ownerType) + el("OwnerIndex", ownerIndex));
	}

	/** Moves folderIndex from parentFolderIndex into destFolderIndex. */
	public String getMoveFolderXml(String cabinetName, String userDbId, String currentDateTime, String folderIndex,
			String destFolderIndex, String parentFolderIndex, String param7, String param8, String param9)
	{
		// Move and copy share folderTransfer, so the two requests differ only in their option name
		// and root.
		return request("NGOMoveFolder", folderTransfer(cabinetName, userDbId, currentDateTime, folderIndex, destFolderIndex,
				parentFolderIndex, param7, param8, param9));
	}

	/** Copies folderIndex, with its subfolders and documents, into destFolderIndex. */
	public String getCopyFolderXml(String cabinetName, String userDbId, String currentDateTime, String folderIndex,
			String destFolderIndex, String parentFolderIndex, String param7, String param8, String param9)
	{
		return request("NGOCopyFolder", folderTransfer(cabinetName, userDbId, currentDateTime, folderIndex, destFolderIndex,
				parentFolderIndex, param7, param8, param9));
	}

	/**
	 * Builds everything after the root for both folder transfers: the session pair,
	 * CurrentDateTime, the folder, its destination and its current parent, then Param7 to Param9,
	 * each dropped when null.
	 */
	private static String folderTransfer(String cabinetName, String userDbId, String currentDateTime, String folderIndex,
			String destFolderIndex, String parentFolderIndex, String param7, String param8, String param9)
	{
		return session(cabinetName, userDbId) + el("CurrentDateTime", currentDateTime) + el("FolderIndex", folderIndex)
				+ el("DestFolderIndex", destFolderIndex) + el("ParentFolderIndex", parentFolderIndex) + el("Param7", param7)
				+ el("Param8", param8) + el("Param9", param9);
	}

	/** One condition on a data-class field; joinCondition (AND/OR) joins it to the next one. */
	public String getDataDefCriteriaXml(String dataDefIndex, String indexId, String operator, String indexValue, String joinCondition)
	{
		// Each criterion's JoinCondition links it to the one after it; a null joinCondition leaves
		// that element out, as for the last condition of a chain.
		return "<DataDefCriteria>" + el("DataDefIndex", dataDefIndex) + el("IndexId", indexId) + el("Operator", operator)
				+ el("IndexValue", indexValue) + el("JoinCondition", joinCondition) + "</DataDefCriteria>";
	}

	public String getDataDefCriterionXml(String dataDefIndex, String criteriaXml)
	{
		// criteriaXml is appended without a wrapper, so the joined DataDefCriteria fragments sit
		// directly beside DataDefIndex. getSearchFolderXml in turn inserts this whole fragment
		// unwrapped at its DataDefCriterion position.
		return "<DataDefCriterion>" + el("DataDefIndex", dataDefIndex) + criteriaXml + "</DataDefCriterion>";
	}

	public String getDataDefXml(String dataDefIndex)
	{
		// Example: 4 gives a DataDefinition element holding only DataDefIndex 4. Joined copies of
		// this go in getSearchFolderXml's dataDefinitionList, which wraps them in
		// DataDefinitionList.
		return "<DataDefinition>" + el("DataDefIndex", dataDefIndex) + "</DataDefinition>";
	}

	public String getLookInFolderXml(String folderIndex)
	{
		// Returns a bare FolderIndex element with no wrapper; getSearchFolderXml wraps it in
		// LookInFolder, so joined results sit side by side inside that one element.
		return el("FolderIndex", folderIndex);
	}

	/**
	 * Date ranges are "operator,from,to"; lookInFolder, dataDefinitionList and dataDefCriterion are
	 * fragments written as given.
	 */
	public String getSearchFolderXml(String cabinetName, String userDbId, String lookInFolder, String includeSubFolder,
			String name, String owner, String creationDateRange, String expiryDateRange, String accessDateRange,
			String revisedDateRange, String dataDefinitionList, String dataDefCriterion, String searchScope,
			String prevFolderList, String referenceFlag, String startFrom, String noOfRecordsToFetch, String orderBy,
			String sortOrder, String maximumHitCountFlag, String folderType, String includeTrashFlag, String reportFlag,
			String dataAlsoFlag, String sortDdtField)
	{
		// The search builder that both other overloads call. LookInFolder and DataDefinitionList
		// take fragments and wrap them, while dataDefCriterion is inserted without a wrapper
		// because getDataDefCriterionXml already supplies its element. Paging uses StartFrom and
		// NoOfRecordsToFetch, and SortDDTfield comes last.
		return request("NGOSearchFolder", session(cabinetName, userDbId) + el("LookInFolder", lookInFolder)
				+ el("IncludeSubFolder", includeSubFolder) + el("Name", name) + el("Owner", owner)
				+ el("CreationDateRange", creationDateRange) + el("ExpiryDateRange", expiryDateRange)
				+ el("AccessDateRange", accessDateRange) + el("RevisedDateRange", revisedDateRange)
				+ el("DataDefinitionList", dataDefinitionList) + (dataDefCriterion == null ? "" : dataDefCriterion)
				+ el("SearchScope", searchScope) + el("PrevFolderList", prevFolderList) + el("ReferenceFlag", referenceFlag)
				+ el("StartFrom", startFrom) + el("NoOfRecordsToFetch", noOfRecordsToFetch) + el("OrderBy", orderBy)
				+ el("SortOrder", sortOrder) + el("MaximumHitCountFlag", maximumHitCountFlag) + el("FolderType", folderType)
				+ el("IncludeTrashFlag", includeTrashFlag) + el("ReportFlag", reportFlag) + el("DataAlsoFlag", dataAlsoFlag)
				+ el("SortDDTfield", sortDdtField));
	}

	/** Sorted on the field dataFieldIndex of the data class dataDefIndex. */
	public String getSearchFolderXml(String cabinetName, String userDbId, String lookInFolder, String includeSubFolder,
			String name, String owner, String creationDateRange, String expiryDateRange, String accessDateRange,
			String revisedDateRange, String dataDefinitionList, String dataDefCriterion, String searchScope,
			String prevFolderList, String referenceFlag, String startFrom, String noOfRecordsToFetch, String orderBy,
			String sortOrder, String maximumHitCountFlag, String folderType, String includeTrashFlag, String reportFlag,
			String dataAlsoFlag, String dataDefIndex, String dataFieldIndex)
	{
		// Joins the two indexes with a comma into the final SortDDTfield argument; for example,
		// dataDefIndex 3 and dataFieldIndex 7 send SortDDTfield 3,7. Its last two parameters are
		// Strings, which is what tells it apart from the overload whose last parameter is the int
		// param26.
		return getSearchFolderXml(cabinetName, userDbId, lookInFolder, includeSubFolder, name, owner, creationDateRange,
				expiryDateRange, accessDateRange, revisedDateRange, dataDefinitionList, dataDefCriterion, searchScope,
				prevFolderList, referenceFlag, startFrom, noOfRecordsToFetch, orderBy, sortOrder, maximumHitCountFlag,
				folderType, includeTrashFlag, reportFlag, dataAlsoFlag, dataDefIndex + "," + dataFieldIndex);
	}

	public String getGetDataDefListExtXml(String cabinetName, String userDbId, String orderBy, String sortOrder,
			String previousIndex, String lastSortField, String noOfRecordsToFetch, String type, String groupIndex)
	{
		// Here the paging elements follow OrderBy and SortOrder, while getGetFolderListExtXml puts
		// them before OrderBy; each builder fixes its own element order.
		return request("NGOGetDataDefListExt", session(cabinetName, userDbId) + el("OrderBy", orderBy) + el("SortOrder", sortOrder)
				+ el("PreviousIndex", previousIndex) + el("LastSortField", lastSortField)
				+ el("NoOfRecordsToFetch", noOfRecordsToFetch) + el("Type", type) + el("GroupIndex", groupIndex));
	}

	public String getGetDataDefPropertyXml(String cabinetName, String userDbId, String dataDefIndex)
	{
		return request("NGOGetDataDefProperty", session(cabinetName, userDbId) + el("DataDefIndex", dataDefIndex));
	}

	/** indexType null lists global indexes of every type. */
	public String getGetGlobalIndexListXml(String cabinetName, String userDbId, String param3, String indexType,
			String previousIndex, String noOfRecordsToFetch)
	{
		// A null indexType omits IndexType entirely; PreviousIndex together with
		// NoOfRecordsToFetch pages through the list.
		return request("NGOGetGlobalIndexList", session(cabinetName, userDbId) + el("Param3", param3) + el("IndexType", indexType)
				+ el("PreviousIndex", previousIndex) + el("NoOfRecordsToFetch", noOfRecordsToFetch));
	}

	/** The pick-list values of a field that start with prefixString, from the startFrom-th (1-based). */
	public String getPickListValues(String cabinetName, String userDbId, String dataDefIndex, String dataFieldIndex,
			String objectType, String prefixString, String startFrom, String noOfRecordsToFetch)
	{
		// Both counters travel as text. With batches of 20, the first call passes startFrom 1 and
		// the next passes startFrom 21, each with noOfRecordsToFetch 20.
		return request("NGOGetPickList", session(cabinetName, userDbId) + el("DataDefIndex", dataDefIndex)
				+ el("DataFieldIndex", dataFieldIndex) + el("ObjectType", objectType) + el("PrefixString", prefixString)
				+ el("StartFrom", startFrom) + el("NoOfRecordsToFetch", noOfRecordsToFetch));
	}

	/** authorizationFlag * for all keywords; queryOnName null for any name. */
	public String getGetAllKeyWordFromDictExtXml(String cabinetName, String userDbId, String groupId, String authorizationFlag,
			String queryOnName, String orderBy, String sortOrder, String previousIndex, String lastSortField,
			String noOfRecordsToFetch)
	{
		// GroupId and AuthorizationFlag come before the name filter; the last four elements page
		// through the dictionary in the same way as the other Ext lists.
		return request("NGOGetAllKeyWordFromDictExt", session(cabinetName, userDbId) + el("GroupId", groupId)
				+ el("AuthorizationFlag", authorizationFlag) + el("QueryOnName", queryOnName) + el("OrderBy", orderBy)
				+ el("SortOrder", sortOrder) + el("PreviousIndex", previousIndex) + el("LastSortField", lastSortField)
				+ el("NoOfRecordsToFetch", noOfRecordsToFetch));
	}

	public String getGetDocumentListExtXml(String cabinetName, String userDbId, String currentDateTime, String folderIndex,
			String documentIndex, String previousIndex, String lastSortField, String startPos, String noOfRecordsToFetch,
			String orderBy, String sortOrder, String dataAlsoFlag, String previousRefIndex, String lastRefField,
			String refOrderBy, String refSortOrder, String noOfReferenceToFetch, String documentType, String recursiveFlag,
			String thumbnailAlsoFlag, String checkOutFlag, String annotationAlsoFlag, String linkDocFlag,
			String metaDataAlsoFlag, String recordAlsoFlag)
	{
		// The twenty-three arguments after the session each map to one element in argument order.
		// The Ref elements carry a second set of paging values for references, and each Also flag
		// is simply dropped when null.
		return request("NGOGetDocumentListExt", session(cabinetName, userDbId) + el("CurrentDateTime", currentDateTime)
				+ el("FolderIndex", folderIndex) + el("DocumentIndex", documentIndex) + el("PreviousIndex", previousIndex)
				+ el("LastSortField", lastSortField) + el("StartPos", startPos) + el("NoOfRecordsToFetch", noOfRecordsToFetch)
				+ el("OrderBy", orderBy) + el("SortOrder", sortOrder) + el("DataAlsoFlag", dataAlsoFlag)
				+ el("PreviousRefIndex", previousRefIndex) + el("LastRefField", lastRefField) + el("RefOrderBy", refOrderBy)
				+ el("RefSortOrder", refSortOrder) + el("NoOfReferenceToFetch", noOfReferenceToFetch)
				+ el("DocumentType", documentType) + el("RecursiveFlag", recursiveFlag)
				+ el("ThumbnailAlsoFlag", thumbnailAlsoFlag) + el("CheckOutFlag", checkOutFlag)
				+ el("AnnotationAlsoFlag", annotationAlsoFlag) + el("LinkDocFlag", linkDocFlag)
				+ el("MetaDataAlsoFlag", metaDataAlsoFlag) + el("RecordAlsoFlag", recordAlsoFlag));
	}

	/** One document of a copy list. */
	public String getCopyDocumentIndexList(String documentIndex, String parentFolderIndex)
	{
		// Produces the same markup as getMoveDocumentIndexList. Join one per document and pass the
		// result as getCopyDocumentExt's documents, which wraps it in Documents.
		return "<Document>" + el("DocumentIndex", documentIndex) + el("ParentFolderIndex", parentFolderIndex) + "</Document>";
	}

	public String getCopyDocumentExt(String cabinetName, String userDbId, String documents, String destFolderIndex,
			String currentDateTime, String comment, String copyDataFlag)
	{
		// Takes one DestFolderIndex for the whole Documents list; CopyDataFlag is the last
		// element.
		return request("NGOCopyDocumentExt", session(cabinetName, userDbId) + el("Documents", documents)
				+ el("DestFolderIndex", destFolderIndex) + el("CurrentDateTime", currentDateTime) + el("Comment", comment)
				+ el("CopyDataFlag", copyDataFlag));
	}

	/** One document of a move list. */
	public String getMoveDocumentIndexList(String documentIndex, String parentFolderIndex)
	{
		// Identical in output to getCopyDocumentIndexList, so either one can build a list for
		// either call.
		return "<Document>" + el("DocumentIndex", documentIndex) + el("ParentFolderIndex", parentFolderIndex) + "</Document>";
	}

	public String getMoveDocumentExt(String cabinetName, String userDbId, String documents, String destFolderIndex,
			String comment, String currentDateTime, String moveDataFlag, String submitFlag)
	{
		// Comment comes before CurrentDateTime here, the reverse of getCopyDocumentExt, and the
		// elements follow that order. The 7-argument overload leaves SubmitFlag out.
		return request("NGOMoveDocumentExt", session(cabinetName, userDbId) + el("Documents", documents)
				+ el("DestFolderIndex", destFolderIndex) + el("Comment", comment) + el("CurrentDateTime", currentDateTime)
				+ el("MoveDataFlag", moveDataFlag) + el("SubmitFlag", submitFlag));
	}

	public String getCreateReferencesXml(String cabinetName, String userDbId, String currentDateTime, String objectIndex,
			String objectType, String folderIndex)
	{
		// Sends ObjectIndex and ObjectType together with the target FolderIndex, after
		// CurrentDateTime.
		return request("NGOCreateReferences", session(cabinetName, userDbId) + el("CurrentDateTime", currentDateTime)
				+ el("ObjectIndex", objectIndex) + el("ObjectType", objectType) + el("FolderIndex", folderIndex));
	}

	/** One object of a delete-references list. */
	public String getObjectIndexXml(String objectIndex)
	{
		// Example: 88 gives an Object element holding ObjectIndex 88. Joined results go in
		// getDeleteReferencesXml's objects, which wraps them in Objects.
		return "<Object>" + el("ObjectIndex", objectIndex) + "</Object>";
	}

	public String getDeleteReferencesXml(String cabinetName, String userDbId, String currentDateTime,
			String parentFolderIndex, String objectType, String recursiveFlag, String objects)
	{
		// ObjectType and RecursiveFlag apply to the whole Objects list, which is the last element.
		return request("NGODeleteReferences", session(cabinetName, userDbId) + el("CurrentDateTime", currentDateTime)
				+ el("ParentFolderIndex", parentFolderIndex) + el("ObjectType", objectType)
				+ el("RecursiveFlag", recursiveFlag) + el("Objects", objects));
	}

	public String getDeleteGlobalIndexFromDocumentXml(String cabinetName, String userDbId, String objectIndex,
			String indexId, String indexValue, String indexType)
	{
		// ObjectIndex names the document; IndexId, IndexValue and IndexType follow it in that
		// order, each left out when null.
		return request("NGODeleteGlobalIndexFromDocument", session(cabinetName, userDbId) + el("ObjectIndex", objectIndex)
				+ el("IndexId", indexId) + el("IndexValue", indexValue) + el("IndexType", indexType));
	}

	public String getAddAnnotationXml(String cabinetName, String userDbId, String documentIndex, String accessType,
			String pageNo, String annotGroupName, String creationDateTime, String annotationBuffer,
			String loginUserRights, String comment, String owner, String finalizedFlag, String annotationType)
	{
		// annotationBuffer becomes the AnnotationBuffer content as it stands. PageNo and
		// AnnotGroupName come before CreationDateTime.
		return request("NGOAddAnnotation", session(cabinetName, userDbId) + el("DocumentIndex", documentIndex)
				+ el("AccessType", accessType) + el("PageNo", pageNo) + el("AnnotGroupName", annotGroupName)
				+ el("CreationDateTime", creationDateTime) + el("AnnotationBuffer", annotationBuffer)
				+ el("LoginUserRights", loginUserRights) + el("Comment", comment) + el("Owner", owner)
				+ el("FinalizedFlag", finalizedFlag) + el("AnnotationType", annotationType));
	}

	public String getGetAnnotationGroupListXml(String cabinetName, String userDbId, String documentIndex, String pageNo,
			String previousIndex, String versionNo, String noOfRecordsToFetch, String sortOrder, String annotationType)
	{
		// VersionNo sits between PreviousIndex and NoOfRecordsToFetch, and a null versionNo omits
		// it.
		return request("NGOGetAnnotationGroupList", session(cabinetName, userDbId) + el("DocumentIndex", documentIndex)
				+ el("PageNo", pageNo) + el("PreviousIndex", previousIndex) + el("VersionNo", versionNo)
				+ el("NoOfRecordsToFetch", noOfRecordsToFetch) + el("SortOrder", sortOrder)
				+ el("AnnotationType", annotationType));
	}

	/** The request addDocumentToFolder sends once the content is stored. */
	public String getAddDocumentXml(String cabinetName, String userDbId, String parentFolderIndex, String documentName,
			String createdByAppName, String comment, String volumeIndex, String isIndex, String noOfPages,
			String documentType, String documentSize, String keywords, String versionFlag, String ownerIndex,
			String expiryDateTime, String dataDefinition, String mediaMetaData)
	{
		// Unlike the change-property builders, dataDefinition passes through el here and is
		// wrapped in a DataDefinition element. Pass its inner content (DataDefName or DataDefIndex
		// plus Fields), not the output of getChangeDocPropDataDefXml, or the element would appear
		// twice.
		return request("NGOAddDocument", session(cabinetName, userDbId) + el("ParentFolderIndex", parentFolderIndex)
				+ el("DocumentName", documentName) + el("CreatedByAppName", createdByAppName) + el("Comment", comment)
				+ el("VolumeIndex", volumeIndex) + el("ISIndex", isIndex) + el("NoOfPages", noOfPages)
				+ el("DocumentType", documentType) + el("DocumentSize", documentSize) + el("Keywords", keywords)
				+ el("VersionFlag", versionFlag) + el("OwnerIndex", ownerIndex) + el("ExpiryDateTime", expiryDateTime)
				+ el("DataDefinition", dataDefinition) + el("MediaMetaData", mediaMetaData));
	}

	public String getGetDocumentPropertyXml(String cabinetName, String userDbId, String currentDateTime,
			String documentIndex, String dataAlsoFlag, String versionNo)
	{
		// VersionNo is the last element and is omitted when versionNo is null.
		return request("NGOGetDocumentProperty", session(cabinetName, userDbId) + el("CurrentDateTime", currentDateTime)
				+ el("DocumentIndex", documentIndex) + el("DataAlsoFlag", dataAlsoFlag) + el("VersionNo", versionNo));
	}

	/** Changes the user UserIndex names; a null value keeps the current one. */
	public String getChangeUserPropertyXml(String cabinetName, String userDbId, String userIndex, String userName,
			String comment, String personalName, String familyName, String privileges, String account,
			String expiryDateTime, String userAlive, String passwordNeverExpire, String mailId, String parentGroupIndex)
	{
		// Only non-null arguments become elements, which is how a null keeps the stored value; an
		// empty string would still be sent as a blank element.
		return request("NGOChangeUserProperty", session(cabinetName, userDbId) + el("UserIndex", userIndex)
				+ el("UserName", userName) + el("Comment", comment) + el("PersonalName", personalName)
				+ el("FamilyName", familyName) + el("Privileges", privileges) + el("Account", account)
				+ el("ExpiryDateTime", expiryDateTime) + el("UserAlive", userAlive)
				+ el("PasswordNeverExpire", passwordNeverExpire) + el("MailId", mailId)
				+ el("ParentGroupIndex", parentGroupIndex));
	}

	/** Sent without a session: the old password proves the user. */
	public String getChangeUserPasswordXML(String cabinetName, String userName, String oldPassword, String newPassword)
	{
		// Uses neither session nor UserDBId: CabinetName and UserName locate the user, and both
		// passwords go in as given.
		return request("NGOChangeUserPassword", el("CabinetName", cabinetName) + el("UserName", userName)
				+ el("OldPassword", oldPassword) + el("NewPassword", newPassword));
	}

	public String getPasswordRequestXML(String cabinetName, String userName, String eMail, String ipAddress)
	{
		// Like the password change, this is sent without a session pair; EMail and IPAddress
		// follow UserName.
		return request("NGOPasswordRequest", el("CabinetName", cabinetName) + el("UserName", userName)
				+ el("EMail", eMail) + el("IPAddress", ipAddress));
	}

	/** Writes every preference given; a null one keeps its stored value. */
	public String setUserSqlInputXml(String cabinetName, String userDbId, String userIndex, String folderBatchSize,
			String documentBatchSize, String docSearchBatchSize, String listViewContents, String pickListBatchSize,
			String ftsBatchSize, String preferedGroup, String preferedFilter, String nativeAppDocTypes,
			String doclistSortPreferences, String siteId, String annotationColor, String annotationThickness,
			String preferedSearchConfigurationIndex)
	{
		// The fifteen preference values follow UserIndex in argument order. The element names use
		// the spelling Prefered, and changing that spelling changes the element that is sent.
		return request("NGOSetUserPreference", session(cabinetName, userDbId) + el("UserIndex", userIndex)
				+ el("FolderBatchSize", folderBatchSize) + el("DocumentBatchSize", documentBatchSize)
				+ el("DocSearchBatchSize", docSearchBatchSize) + el("ListViewContents", listViewContents)
				+ el("PickListBatchSize", pickListBatchSize) + el("FtsBatchSize", ftsBatchSize)
				+ el("PreferedGroup", preferedGroup) + el("PreferedFilter", preferedFilter)
				+ el("NativeAppDocTypes", nativeAppDocTypes) + el("DoclistSortPreferences", doclistSortPreferences)
				+ el("SiteId", siteId) + el("AnnotationColor", annotationColor)
				+ el("AnnotationThickness", annotationThickness)
				+ el("PreferedSearchConfigurationIndex", preferedSearchConfigurationIndex));
	}

	public String getAddGroupXml(String cabinetName, String userDbId, String mainGroupIndex, String groupName,
			String ownerIndex, String expiryDateTime, String privileges, String comment, String groupType,
			String ownerName, String parentGroupIndex, String hook, String ownerType)
	{
		// ParentGroupIndex comes after OwnerName, and Hook and OwnerType are the last two
		// elements.
		return request("NGOAddGroup", session(cabinetName, userDbId) + el("MainGroupIndex", mainGroupIndex)
				+ el("GroupName", groupName) + el("OwnerIndex", ownerIndex) + el("ExpiryDateTime", expiryDateTime)
				+ el("Privileges", privileges) + el("Comment", comment) + el("GroupType", groupType)
				+ el("OwnerName", ownerName) + el("ParentGroupIndex", parentGroupIndex) + el("Hook", hook)
				+ el("OwnerType", ownerType));
	}

	public String getGroupPropertyXml(String cabinetName, String userDbId, String groupIndex)
	{
		return request("NGOGetGroupProperty", session(cabinetName, userDbId) + el("GroupIndex", groupIndex));
	}

	/** userIndexList: user indexes separated by '#' or ','. */
	public String getAddMemberToGroupExtXml(String cabinetName, String userDbId, String groupIndex, String userIndexList,
			String hook)
	{
		// Example: userIndexList 4#9 goes in unchanged as the UserIndexList text, because nothing
		// here splits it. Hook follows the list.
		return request("NGOAddMemberToGroupExt", session(cabinetName, userDbId) + el("GroupIndex", groupIndex)
				+ el("UserIndexList", userIndexList) + el("Hook", hook));
	}

	/** userIndexList: user indexes separated by '#' or ','. */
	public String getAddUsersToGroupExtXml(String cabinetName, String userDbId, String groupIndex, String userIndexList)
	{
		// Takes the same list form as getAddMemberToGroupExtXml, under another option and without
		// Hook.
		return request("NGOAddUsersToGroupExt", session(cabinetName, userDbId) + el("GroupIndex", groupIndex)
				+ el("UserIndexList", userIndexList));
	}

	public String getDeleteMemberFromGroupXml(String cabinetName, String userDbId, String groupIndex, String userIndex)
	{
		// Removes one user per request, unlike the list-based add calls.
		return request("NGODeleteMemberFromGroup", session(cabinetName, userDbId) + el("GroupIndex", groupIndex)
				+ el("UserIndex", userIndex));
	}

	public String getGetRoleXml(String cabinetName, String userDbId, String roleIndex, String dataAlso)
	{
		return request("NGOGetRole", session(cabinetName, userDbId) + el("RoleIndex", roleIndex) + el("DataAlso", dataAlso));
	}

	/** The roles held by a user ("U") or group ("G"), one batch; orderBy 1 is the role index, 2 its name. */
	public String getGroupRolesXml(String cabinetName, String userDbId, String objectIndex, String objectType,
			String previousIndex, String lastSortField, String orderBy, String sortOrder, String noOfRecordsToFetch)
	{
		// Example: the first 10 roles of group 7 sorted by name pass objectIndex 7, objectType G,
		// orderBy 2 and noOfRecordsToFetch 10, with previousIndex and lastSortField null so those
		// elements are left out.
		return request("NGOGetGroupRoles", session(cabinetName, userDbId) + el("ObjectIndex", objectIndex)
				+ el("ObjectType", objectType) + el("PreviousIndex", previousIndex) + el("LastSortField", lastSortField)
				+ el("OrderBy", orderBy) + el("SortOrder", sortOrder) + el("NoOfRecordsToFetch", noOfRecordsToFetch));
	}

	/**
	 * One alarm for a list: setForType U, objectType F folder or D document, the object's index,
	 * the action it watches (M moved, D deleted, C copied, P properties changed, A document added to
	 * the folder) and the index of the user it is set for.
	 */
	public String getAlarmXml(String setForType, String objectType, String objectId, String actionType, String setForUser,
			String alarmType, String alarmGenerated)
	{
		// Forwards with includeSubFolder null, so the Alarm fragment ends at AlarmGenerated.
		return getAlarmXml(setForType, objectType, objectId, actionType, setForUser, alarmType, alarmGenerated, null);
	}

	/** includeSubFolder Y: a folder's alarm watches its subfolders too. */
	public String getAlarmXml(String setForType, String objectType, String objectId, String actionType, String setForUser,
			String alarmType, String alarmGenerated, String includeSubFolder)
	{
		// Example: U, F, 31, M, 5, null, null, Y gives an Alarm with SetForType U, ObjectType F,
		// ObjectId 31, ActionType M, SetForUser 5 and IncludeSubFolder Y, and no AlarmType or
		// AlarmGenerated. Joined Alarm fragments are passed to getSetAlarmsXml.
		return "<Alarm>" + el("SetForType", setForType) + el("ObjectType", objectType) + el("ObjectId", objectId)
				+ el("ActionType", actionType) + el("SetForUser", setForUser) + el("AlarmType", alarmType)
				+ el("AlarmGenerated", alarmGenerated) + el("IncludeSubFolder", includeSubFolder) + "</Alarm>";
	}

	/** One alarm of a delete or acknowledge list. */
	public String getAlarmXml(String alarmIndex)
	{
		// Unlike the other two overloads, this returns a bare AlarmIndex element. Joined ones go
		// in the alarmIndexes of getDeleteAlarmsXml or getAcknowledgeAlarmsXml, which wrap them in
		// AlarmIndexes.
		return el("AlarmIndex", alarmIndex);
	}

	public String getSetAlarmsXml(String cabinetName, String userDbId, String alarms)
	{
		// alarms is wrapped in one Alarms element; with alarms null the request carries only the
		// session pair.
		return request("NGOSetAlarms", session(cabinetName, userDbId) + el("Alarms", alarms));
	}

	/**
	 * The alarms set for userIndex (the generated ones when alarmGenerated is Y) on objects of
	 * objectType (B both), of objectIndex when given, in sortOrder (D descending) of their index.
	 */
	public String getGetAllAlarmsXml(String cabinetName, String userDbId, String allAlarms, String param4,
			String objectType, String objectIndex, String param7, String param8, String alarmGenerated, String userIndex,
			String previousIndex, String noOfRecordsToFetch, String sortOrder)
	{
		// Param4, Param7 and Param8 keep their argument positions between the named elements. A
		// null objectIndex omits ObjectIndex, so the list is then not narrowed to one object.
		return request("NGOGetAllAlarms", session(cabinetName, userDbId) + el("AllAlarms", allAlarms) + el("Param4", param4)
				+ el("ObjectType", objectType) + el("ObjectIndex", objectIndex) + el("Param7", param7) + el("Param8", param8)
				+ el("AlarmGenerated", alarmGenerated) + el("UserIndex", userIndex) + el("PreviousIndex", previousIndex)
				+ el("NoOfRecordsToFetch", noOfRecordsToFetch) + el("SortOrder", sortOrder));
	}

	public String getDeleteAlarmsXml(String cabinetName, String userDbId, String alarmIndexes)
	{
		// Takes the same AlarmIndexes list as getAcknowledgeAlarmsXml; only the option differs.
		return request("NGODeleteAlarms", session(cabinetName, userDbId) + el("AlarmIndexes", alarmIndexes));
	}

	/** Generated alarms, once acknowledged, leave the lists and counts. */
	public String getAcknowledgeAlarmsXml(String cabinetName, String userDbId, String alarmIndexes)
	{
		return request("NGOAcknowledgeAlarms", session(cabinetName, userDbId) + el("AlarmIndexes", alarmIndexes));
	}

	/**
	 * One reminder for a list: the user it is for, its date-time (yyyy-MM-dd HH:mm:ss), comment and
	 * type, on the document documentIndex ("0": a notification tied to no object).
	 */
	public String getRemindersList(String userIndex, String reminderDateTime, String comment, String reminderType,
			String documentIndex)
	{
		// Forwards with objectIndex and objectType null, so the reminder names its object only by
		// DocumentIndex.
		return getRemindersList(userIndex, reminderDateTime, comment, reminderType, documentIndex, null, null);
	}

	/** A reminder on the object objectIndex of objectType (F a folder). */
	public String getRemindersList(String userIndex, String reminderDateTime, String comment, String reminderType,
			String documentIndex, String objectIndex, String objectType)
	{
		// Elements appear in argument order, and any null drops out. Joined Reminder fragments are
		// passed to getSetReminderXml, which wraps them in Reminders.
		return "<Reminder>" + el("UserIndex", userIndex) + el("ReminderDateTime", reminderDateTime) + el("Comment", comment)
				+ el("ReminderType", reminderType) + el("DocumentIndex", documentIndex) + el("ObjectIndex", objectIndex)
				+ el("ObjectType", objectType) + "</Reminder>";
	}

	/** One reminder of a delete list. */
	public String getReminderIndex(String reminderIndex)
	{
		// Returns a bare ReminderIndex element. Joined ones go in getDeleteReminderXml's
		// reminderIndexes, which wraps them in ReminderIndexes.
		return el("ReminderIndex", reminderIndex);
	}

	public String getSetReminderXml(String cabinetName, String userDbId, String reminders)
	{
		return request("NGOSetReminder", session(cabinetName, userDbId) + el("Reminders", reminders));
	}

	public String getDeleteReminderXml(String cabinetName, String userDbId, String reminderIndexes)
	{
		return request("NGODeleteReminder", session(cabinetName, userDbId) + el("ReminderIndexes", reminderIndexes));
	}

	/**
	 * The reminders for the session's user that are due at currentDateTime (empty: now), of
	 * objectIndex when given, in sortOrder (D descending) of their date-time; of every object type.
	 */
	public String getGetPendingRemindersXml(String cabinetName, String userDbId, String currentDateTime, String setForUser,
			String param5, String objectIndex, String previousIndex, String sortOrder, String lastSortField,
			String noOfRecordsToFetch, String param11, String param12, String flatRemindersAlso)
	{
		// Forwards with objectType, param15 and param16 null. Without ObjectType the request is
		// not limited to one object type.
		return getGetPendingRemindersXml(cabinetName, userDbId, currentDateTime, setForUser, param5, objectIndex,
				previousIndex, sortOrder, lastSortField, noOfRecordsToFetch, param11, param12, flatRemindersAlso, null, null, null);
	}

	/** Only objectType's: F folders, D documents, C notifications; flatRemindersAlso Y adds the notifications. */
	public String getGetPendingRemindersXml(String cabinetName, String userDbId, String currentDateTime, String setForUser,
			String param5, String objectIndex, String previousIndex, String sortOrder, String lastSortField,
			String noOfRecordsToFetch, String param11, String param12, String flatRemindersAlso, String objectType)
	{
		// Forwards with param15 and param16 null, keeping the objectType filter.
		return getGetPendingRemindersXml(cabinetName, userDbId, currentDateTime, setForUser, param5, objectIndex,
				previousIndex, sortOrder, lastSortField, noOfRecordsToFetch, param11, param12, flatRemindersAlso, objectType, null, null);
	}

	public String getGetPendingRemindersXml(String cabinetName, String userDbId, String currentDateTime, String setForUser,
			String param5, String objectIndex, String previousIndex, String sortOrder, String lastSortField,
			String noOfRecordsToFetch, String param11, String param12, String flatRemindersAlso, String objectType,
			String param15, String param16)
	{
		// The full form that all three overloads reach. Empty and null differ here: an empty
		// currentDateTime sends a blank CurrentDateTime element, while null omits it. Example: the
		// first 10 due reminders, newest first, pass sortOrder D and noOfRecordsToFetch 10.
		return request("NGOGetPendingReminders", session(cabinetName, userDbId) + el("CurrentDateTime", currentDateTime)
				+ el("SetForUser", setForUser) + el("Param5", param5) + el("ObjectIndex", objectIndex)
				+ el("PreviousIndex", previousIndex) + el("SortOrder", sortOrder) + el("LastSortField", lastSortField)
				+ el("NoOfRecordsToFetch", noOfRecordsToFetch) + el("Param11", param11) + el("Param12", param12)
				+ el("FlatRemindersAlso", flatRemindersAlso) + el("ObjectType", objectType) + el("Param15", param15)
				+ el("Param16", param16));
	}

	/** The users of groupIndex, one batch; orderBy 1 is the user index, 2 the name. */
	public String getUserListExtXml(String cabinetName, String userDbId, String groupIndex, String orderBy, String sortOrder,
			String previousIndex, String lastSortField, String noOfRecordsToFetch)
	{
		// Example: a second batch of 50 users by name passes orderBy 2, the index and name of the
		// last row already shown as previousIndex and lastSortField, and noOfRecordsToFetch 50.
		return request("NGOGetUserListExt", session(cabinetName, userDbId) + el("GroupIndex", groupIndex)
				+ el("OrderBy", orderBy) + el("SortOrder", sortOrder) + el("PreviousIndex", previousIndex)
				+ el("LastSortField", lastSortField) + el("NoOfRecordsToFetch", noOfRecordsToFetch));
	}

	public String getAddressListXml(String addressListName, String addressListIndex)
	{
		// Identifies one list by name and by index; either may be null and is then left out.
		return "<AddressList>" + el("AddressListName", addressListName) + el("AddressListIndex", addressListIndex) + "</AddressList>";
	}

	public String getGetMembersOfAddressListXml(String cabinetName, String userDbId, String orderBy, String addressList)
	{
		// addressList is inserted without a wrapper, so joined AddressList fragments sit directly
		// after OrderBy; null adds nothing.
		return request("NGOGetMembersOfAddressList", session(cabinetName, userDbId) + el("OrderBy", orderBy)
				+ (addressList == null ? "" : addressList));
	}

	public String getGetIDFromNameXml(String cabinetName, String userDbId, String objectType, String objectName,
			String parentFolderIndex, String mainGroupIndex) throws EWException
	{
		// Forwards with docExt and pageNo null.
		return getGetIDFromNameXml(cabinetName, userDbId, objectType, objectName, parentFolderIndex, mainGroupIndex, null, null);
	}

	public String getGetIDFromNameXml(String cabinetName, String userDbId, String objectType, String objectName,
			String parentFolderIndex, String mainGroupIndex, String docExt) throws EWException
	{
		// Forwards with pageNo null and keeps DocExt.
		return getGetIDFromNameXml(cabinetName, userDbId, objectType, objectName, parentFolderIndex, mainGroupIndex, docExt, null);
	}

	public String getAddFolderXml(String cabinetName, String userDbId, String parentFolderIndex, String folderName,
			String creationDateTime, String accessType, String imageVolumeIndex, String folderType, String param9, String param10,
			String param11, String comment, String ownerIndex, String param14, String param15, String dataDefName, String param17,
			String enableFtsFlag, String param19, String param20, String param21, String param22, String param23, String param24)
			throws EWException
	{
		// Forwards with dataDefinition null, so only Param23 and Param24 are added to the
		// 22-argument request.
		return getAddFolderXml(cabinetName, userDbId, parentFolderIndex, folderName, creationDateTime, accessType,
				imageVolumeIndex, folderType, param9, param10, param11, comment, ownerIndex, param14, param15, dataDefName,
				param17, enableFtsFlag, param19, param20, param21, param22, param23, param24, null);
	}

	/** dataDefinition: the folder's data class and field values (DataDefName or DataDefIndex, Fields), written as given. */
	public String getAddFolderXml(String cabinetName, String userDbId, String parentFolderIndex, String folderName,
			String creationDateTime, String accessType, String imageVolumeIndex, String folderType, String param9, String param10,
			String param11, String comment, String ownerIndex, String param14, String param15, String dataDefName, String param17,
			String enableFtsFlag, String param19, String param20, String param21, String param22, String param23, String param24,
			String dataDefinition) throws EWException
	{
		// Builds the 22-argument request first, then splices in the elements that form lacks.
		String xml = getAddFolderXml(cabinetName, userDbId, parentFolderIndex, folderName, creationDateTime, accessType,
				imageVolumeIndex, folderType, param9, param10, param11, comment, ownerIndex, param14, param15, dataDefName,
				param17, enableFtsFlag, param19, param20, param21, param22);
		// Inserts Param23, Param24 and the raw dataDefinition fragment just before the root's
		// closing tag, so they follow Param22. Example: param23 null, param24 N and dataDefinition
		// null append only a Param24 element holding N.
		return xml.replace("</NGOAddFolder_Input>", el("Param23", param23) + el("Param24", param24)
				+ (dataDefinition == null ? "" : dataDefinition) + "</NGOAddFolder_Input>");
	}

	public String getChangeFolderPropertyXml(String cabinetName, String userDbId, String currentDateTime, String accessType,
			String folderIndex, String folderName, String imageVolumeIndex, String param8, String param9, String param10,
			String versionFlag, String comment, String param13, String dataDefinition, String owner, String enableFtsFlag,
			String param17)
	{
		// Forwards with ownerType and ownerIndex null.
		return getChangeFolderPropertyXml(cabinetName, userDbId, currentDateTime, accessType, folderIndex, folderName,
				imageVolumeIndex, param8, param9, param10, versionFlag, comment, param13, dataDefinition, owner, enableFtsFlag,
				param17, null, null);
	}

	public String getChangeFolderPropertyXml(String cabinetName, String userDbId, String currentDateTime, String accessType,
			String folderIndex, String folderName, String imageVolumeIndex, String param8, String param9, String param10,
			String versionFlag, String comment, String param13, String dataDefinition, String owner, String enableFtsFlag,
			String param17, String ownerType)
	{
		// Forwards with ownerIndex null.
		return getChangeFolderPropertyXml(cabinetName, userDbId, currentDateTime, accessType, folderIndex, folderName,
				imageVolumeIndex, param8, param9, param10, versionFlag, comment, param13, dataDefinition, owner, enableFtsFlag,
				param17, ownerType, null);
	}

	public String getChangeFolderPropertyXml(String cabinetName, String userDbId, String currentDateTime, String accessType,
			String folderIndex, String folderName, String imageVolumeIndex, String param8, String param9, String param10,
			String versionFlag, String comment, String param13, String dataDefinition, String owner, String enableFtsFlag,
			String param17, String ownerType, String ownerIndex, String param20)
	{
		// Builds the 19-argument request and slips Param20 in before the closing root tag, so it
		// follows OwnerIndex. A null param20 leaves the request unchanged, because the replacement
		// is then just the closing tag itself.
		return getChangeFolderPropertyXml(cabinetName, userDbId, currentDateTime, accessType, folderIndex, folderName,
				imageVolumeIndex, param8, param9, param10, versionFlag, comment, param13, dataDefinition, owner, enableFtsFlag,
				param17, ownerType, ownerIndex).replace("</NGOChangeFolderProperty_Input>",
						el("Param20", param20) + "</NGOChangeFolderProperty_Input>");
	}

	/** Removes the folder, its subfolders and their documents. */
	public String getDeleteFolderXml(String cabinetName, String userDbId, String folderIndex, String param4,
			String parentFolderIndex, String param6)
	{
		// Param4 and Param6 keep their positions on either side of ParentFolderIndex.
		return request("NGODeleteFolder", session(cabinetName, userDbId) + el("FolderIndex", folderIndex) + el("Param4", param4)
				+ el("ParentFolderIndex", parentFolderIndex) + el("Param6", param6));
	}

	public String getMoveDocumentExt(String cabinetName, String userDbId, String documents, String destFolderIndex,
			String comment, String currentDateTime, String moveDataFlag)
	{
		// Forwards with submitFlag null, so SubmitFlag is left out.
		return getMoveDocumentExt(cabinetName, userDbId, documents, destFolderIndex, comment, currentDateTime, moveDataFlag, null);
	}

	public String getDeleteDocumentXml(String cabinetName, String userDbId, String documentIndex, String param4,
			String parentFolderIndex)
	{
		// The elements are DocumentIndex, Param4 and then ParentFolderIndex, each left out when
		// null.
		return request("NGODeleteDocument", session(cabinetName, userDbId) + el("DocumentIndex", documentIndex)
				+ el("Param4", param4) + el("ParentFolderIndex", parentFolderIndex));
	}

	/** A document's data class by name and its field values, for getChangeDocumentPropertyXml. */
	public String getChangeDocPropDataDefXml(String dataDefName, String fieldsXml)
	{
		// Names the class by DataDefName, while getChangeFolderPropDataDefXml uses DataDefIndex.
		// The result is a whole DataDefinition element, and getChangeDocumentPropertyXml inserts
		// it unwrapped.
		return "<DataDefinition>" + el("DataDefName", dataDefName) + el("Fields", fieldsXml) + "</DataDefinition>";
	}

	/** A null or empty value keeps the document's property; dataDefinition is a fragment written as given. */
	public String getChangeDocumentPropertyXml(String cabinetName, String userDbId, String mainGroupIndex,
			String documentIndex, String param5, String documentName, String param7, String param8, String param9,
			String param10, String accessType, String param12, String param13, String param14, String param15,
			String param16, String param17, String param18, String param19, String param20, String param21,
			String param22, String param23, String param24, String param25, String param26, String param27,
			String param28, String dataDefinition, String param30, String param31, String param32)
	{
		// Positions 5 to 28 as one table: entry i becomes the element Param(i+5). Entries 1 and 6
		// are null because positions 6 and 11 hold documentName and accessType, which are sent
		// under their own names, and a null entry yields no element. Example: entry 2 holds param7
		// and becomes Param7.
		String[] params = { param5, null, param7, param8, param9, param10, null, param12, param13, param14, param15, param16,
				param17, param18, param19, param20, param21, param22, param23, param24, param25, param26, param27, param28 };
		StringBuilder rest = new StringBuilder();
		for (int i = 0; i < params.length; i++)
			rest.append(el("Param" + (i + 5), params[i]));
		// The named elements MainGroupIndex, DocumentIndex, DocumentName and AccessType come
		// first, then the numbered ones in order, then the raw dataDefinition fragment and Param30
		// to Param32. rest is a StringBuilder and turns into text through the string
		// concatenation.
		return request("NGOChangeDocumentProperty", session(cabinetName, userDbId) + el("MainGroupIndex", mainGroupIndex)
				+ el("DocumentIndex", documentIndex) + el("DocumentName", documentName) + el("AccessType", accessType) + rest
				+ (dataDefinition == null ? "" : dataDefinition) + el("Param30", param30) + el("Param31", param31)
				+ el("Param32", param32));
	}

	/** fields: the Fields element with one Field (IndexName, IndexType, IndexLength, ...) per field. */
	public String getAddDataDefinitionXml(String cabinetName, String userDbId, String param3, String dataDefName,
			String comment, String param6, String type, String param8, String param9, String fields)
	{
		// fields is inserted without a wrapper and so must already be the Fields element; null
		// adds nothing. The Param elements keep their positions among the named ones.
		return request("NGOAddDataDefinition", session(cabinetName, userDbId) + el("Param3", param3)
				+ el("DataDefName", dataDefName) + el("Comment", comment) + el("Param6", param6) + el("Type", type)
				+ el("Param8", param8) + el("Param9", param9) + (fields == null ? "" : fields));
	}

	/** One user's (type U) or group's (type G) rights on an object, for getSetACLXml. */
	public String getUserGroupACLList(String userGroupIndex, String userGroupName, String userGroupType, String rights)
	{
		// Example: 12, null, G and a rights value give UserGroupIndex 12, UserGroupType G and
		// Rights, with no UserGroupName. Joined entries go in getSetACLXml's userGroupAcls.
		return "<UserGroupACL>" + el("UserGroupIndex", userGroupIndex) + el("UserGroupName", userGroupName)
				+ el("UserGroupType", userGroupType) + el("Rights", rights) + "</UserGroupACL>";
	}

	/**
	 * objectType F folder, D document, T data class. retainPrevious Y keeps the entries the list
	 * does not name; otherwise the list becomes the whole ACL.
	 */
	public String getSetACLXml(String cabinetName, String userDbId, String objectType, String objectIndex,
			String retainPrevious, String userGroupAcls)
	{
		// userGroupAcls is wrapped in one UserGroupACLs element, and RetainPrevious comes before
		// the list.
		return request("NGOSetACL", session(cabinetName, userDbId) + el("ObjectType", objectType)
				+ el("ObjectIndex", objectIndex) + el("RetainPrevious", retainPrevious) + el("UserGroupACLs", userGroupAcls));
	}

	public String getGetRightsXml(String cabinetName, String userDbId, String objectType, String objectIndex)
	{
		// Only the object's type and index follow the session pair.
		return request("NGOGetRights", session(cabinetName, userDbId) + el("ObjectType", objectType)
				+ el("ObjectIndex", objectIndex));
	}

	public String getObjectTypeXml(String objectType)
	{
		// Returns a bare ObjectType element for embedding in a larger fragment; a null type yields
		// an empty string.
		return el("ObjectType", objectType);
	}

	/** reportFlag Y writes the folders found to a report file and answers its ReportFileName. */
	public String getSearchFolderXml(String cabinetName, String userDbId, String lookInFolder, String includeSubFolder,
			String name, String owner, String creationDateRange, String expiryDateRange, String accessDateRange,
			String revisedDateRange, String dataDefinitionList, String dataDefCriterion, String searchScope,
			String prevFolderList, String referenceFlag, String startFrom, String noOfRecordsToFetch, String orderBy,
			String sortOrder, String maximumHitCountFlag, String folderType, String includeTrashFlag, String reportFlag,
			String param24, String dataAlsoFlag, int param26)
	{
		// Runs the 25-argument search with sortDdtField null, then inserts Param24 and Param26
		// before the closing root tag, so both end up after DataAlsoFlag. param26 is an int, so
		// String.valueOf always yields text and Param26 is always sent; for example, 0 sends a
		// Param26 element holding 0.
		return getSearchFolderXml(cabinetName, userDbId, lookInFolder, includeSubFolder, name, owner, creationDateRange,
				expiryDateRange, accessDateRange, revisedDateRange, dataDefinitionList, dataDefCriterion, searchScope,
				prevFolderList, referenceFlag, startFrom, noOfRecordsToFetch, orderBy, sortOrder, maximumHitCountFlag,
				folderType, includeTrashFlag, reportFlag, dataAlsoFlag, null).replace("</NGOSearchFolder_Input>",
						el("Param24", param24) + el("Param26", String.valueOf(param26)) + "</NGOSearchFolder_Input>");
	}

	/**
	 * A report of ReportType on the folders below lookInFolder (level levels deep) or on the users
	 * and groups; dates are "yyyy/MM/dd HH:mm[:ss]" as the report pages send them.
	 */
	public String generateSummaryReport(String cabinetName, String userDbId, String dateFrom, String dateTo,
			String objectType, String lookInFolder, String level, String includeLeafFlag, String includeSubFolder,
			String groupIndexList, String reportType)
	{
		// Dates, object type and folder come first, then Level, IncludeLeafFlag, IncludeSubFolder,
		// GroupIndexList and ReportType, each dropped when null.
		return request("NGOGenerateSummaryReport", session(cabinetName, userDbId) + el("DateFrom", dateFrom)
				+ el("DateTo", dateTo) + el("ObjectType", objectType) + el("LookInFolder", lookInFolder) + el("Level", level)
				+ el("IncludeLeafFlag", includeLeafFlag) + el("IncludeSubFolder", includeSubFolder)
				+ el("GroupIndexList", groupIndexList) + el("ReportType", reportType));
	}

	public String getGetGenerateSummaryReportXml(String cabinetName, String userDbId, String dateFrom, String dateTo,
			String objectType, String lookInFolder, String level, String includeLeafFlag, String includeSubFolder,
			String groupIndexList, String reportType)
	{
		// Another name for generateSummaryReport; both give identical text for identical
		// arguments.
		return generateSummaryReport(cabinetName, userDbId, dateFrom, dateTo, objectType, lookInFolder, level,
				includeLeafFlag, includeSubFolder, groupIndexList, reportType);
	}

	/** ReportType GRP (by the groups of groupIndexList) or USR (by the users of userIndexList). */
	public String getGenerateAccessLogSummaryReportXml(String cabinetName, String userDbId, String dateFrom,
			String dateTo, String userIndexList, String groupIndexList, String reportType)
	{
		// Both index lists are written when given. reportType says which one the report goes by,
		// and the other list may be passed as null to omit it.
		return request("NGOGenerateAccessLogSummaryReport", session(cabinetName, userDbId) + el("DateFrom", dateFrom)
				+ el("DateTo", dateTo) + el("UserIndexList", userIndexList) + el("GroupIndexList", groupIndexList)
				+ el("ReportType", reportType));
	}

}
