package com.garlevel.dmsapi;

import com.garlevel.eworkstyle.supportbeans.EWException;

/**
 * Builds the request XML of each server call: root &lt;{Option}_Input&gt;, then &lt;Option&gt;,
 * then the call's elements in argument order. A null value leaves its element out; values and
 * fragments are written as given.
 */
public class DMSInputXml
{
	public DMSInputXml()
	{
	}

	private static String request(String option, String elements)
	{
		return "<?xml version=\"1.0\"?><" + option + "_Input><Option>" + option + "</Option>" + elements + "</" + option + "_Input>";
	}

	private static String el(String name, String value)
	{
		return value == null ? "" : "<" + name + ">" + value + "</" + name + ">";
	}

	private static String session(String cabinetName, String userDbId)
	{
		return el("CabinetName", cabinetName) + el("UserDBId", userDbId);
	}

	// ---- issue 2: login, session, logout ----

	public String getConnectCabinetXml(String cabinetName, String userName, String userPassword, String hook,
			String userExist, String mainGroupIndex, String userType, String locale, String clientIpAddress,
			String applicationName, String applicationInfo)
	{
		return request("NGOConnectCabinet", el("CabinetName", cabinetName) + el("UserName", userName)
				+ el("UserPassword", userPassword) + el("Hook", hook) + el("UserExist", userExist)
				+ el("MainGroupIndex", mainGroupIndex) + el("UserType", userType) + el("Locale", locale)
				+ el("ClientIPAddress", clientIpAddress) + el("ApplicationName", applicationName)
				+ el("ApplicationInfo", applicationInfo));
	}

	public String getDisconnectCabinetXml(String cabinetName, String userDbId)
	{
		return request("NGODisconnectCabinet", session(cabinetName, userDbId));
	}

	/** The user of the session when userIndex is null. */
	public String getUserPropertyXml(String cabinetName, String userDbId, String userIndex, String dataAlso)
	{
		return request("NGOGetUserProperty", session(cabinetName, userDbId) + el("UserIndex", userIndex) + el("DataAlso", dataAlso));
	}

	public String getGetCabinetPropertyXml(String cabinetName, String userDbId)
	{
		return request("NGOGetCabinetProperty", session(cabinetName, userDbId));
	}

	public String getUserSqlInputXml(String cabinetName, String userDbId) throws EWException
	{
		return request("NGOGetUserPreference", session(cabinetName, userDbId));
	}

	public String getGenerateAuditTrailXml(String cabinetName, String userDbId, String actionId, String category,
			String activeObjectId, String activeObjectType, String subsidiaryObjectId, String subsidiaryObjectType,
			String comment)
	{
		return request("NGOGenerateAuditTrail", session(cabinetName, userDbId) + el("ActionId", actionId)
				+ el("Category", category) + el("ActiveObjectId", activeObjectId) + el("ActiveObjectType", activeObjectType)
				+ el("SubsidiaryObjectId", subsidiaryObjectId) + el("SubsidiaryObjectType", subsidiaryObjectType)
				+ el("Comment", comment));
	}

	// ---- issue 3: folders, search, data classes ----

	// ---- issue 4: documents ----

	public String getGetDocumentListExtXml(String cabinetName, String userDbId, String currentDateTime, String folderIndex,
			String documentIndex, String previousIndex, String lastSortField, String startPos, String noOfRecordsToFetch,
			String orderBy, String sortOrder, String dataAlsoFlag, String previousRefIndex, String lastRefField,
			String refOrderBy, String refSortOrder, String noOfReferenceToFetch, String documentType, String recursiveFlag,
			String thumbnailAlsoFlag, String checkOutFlag, String annotationAlsoFlag, String linkDocFlag,
			String metaDataAlsoFlag, String recordAlsoFlag)
	{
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
		return "<Document>" + el("DocumentIndex", documentIndex) + el("ParentFolderIndex", parentFolderIndex) + "</Document>";
	}

	public String getCopyDocumentExt(String cabinetName, String userDbId, String documents, String destFolderIndex,
			String currentDateTime, String comment, String copyDataFlag)
	{
		return request("NGOCopyDocumentExt", session(cabinetName, userDbId) + el("Documents", documents)
				+ el("DestFolderIndex", destFolderIndex) + el("CurrentDateTime", currentDateTime) + el("Comment", comment)
				+ el("CopyDataFlag", copyDataFlag));
	}

	/** One document of a move list. */
	public String getMoveDocumentIndexList(String documentIndex, String parentFolderIndex)
	{
		return "<Document>" + el("DocumentIndex", documentIndex) + el("ParentFolderIndex", parentFolderIndex) + "</Document>";
	}

	public String getMoveDocumentExt(String cabinetName, String userDbId, String documents, String destFolderIndex,
			String comment, String currentDateTime, String moveDataFlag, String submitFlag)
	{
		return request("NGOMoveDocumentExt", session(cabinetName, userDbId) + el("Documents", documents)
				+ el("DestFolderIndex", destFolderIndex) + el("Comment", comment) + el("CurrentDateTime", currentDateTime)
				+ el("MoveDataFlag", moveDataFlag) + el("SubmitFlag", submitFlag));
	}

	public String getCreateReferencesXml(String cabinetName, String userDbId, String currentDateTime, String objectIndex,
			String objectType, String folderIndex)
	{
		return request("NGOCreateReferences", session(cabinetName, userDbId) + el("CurrentDateTime", currentDateTime)
				+ el("ObjectIndex", objectIndex) + el("ObjectType", objectType) + el("FolderIndex", folderIndex));
	}

	/** One object of a delete-references list. */
	public String getObjectIndexXml(String objectIndex)
	{
		return "<Object>" + el("ObjectIndex", objectIndex) + "</Object>";
	}

	public String getDeleteReferencesXml(String cabinetName, String userDbId, String currentDateTime,
			String parentFolderIndex, String objectType, String recursiveFlag, String objects)
	{
		return request("NGODeleteReferences", session(cabinetName, userDbId) + el("CurrentDateTime", currentDateTime)
				+ el("ParentFolderIndex", parentFolderIndex) + el("ObjectType", objectType)
				+ el("RecursiveFlag", recursiveFlag) + el("Objects", objects));
	}

	public String getDeleteGlobalIndexFromDocumentXml(String cabinetName, String userDbId, String objectIndex,
			String indexId, String indexValue, String indexType)
	{
		return request("NGODeleteGlobalIndexFromDocument", session(cabinetName, userDbId) + el("ObjectIndex", objectIndex)
				+ el("IndexId", indexId) + el("IndexValue", indexValue) + el("IndexType", indexType));
	}

	public String getAddAnnotationXml(String cabinetName, String userDbId, String documentIndex, String accessType,
			String pageNo, String annotGroupName, String creationDateTime, String annotationBuffer,
			String loginUserRights, String comment, String owner, String finalizedFlag, String annotationType)
	{
		return request("NGOAddAnnotation", session(cabinetName, userDbId) + el("DocumentIndex", documentIndex)
				+ el("AccessType", accessType) + el("PageNo", pageNo) + el("AnnotGroupName", annotGroupName)
				+ el("CreationDateTime", creationDateTime) + el("AnnotationBuffer", annotationBuffer)
				+ el("LoginUserRights", loginUserRights) + el("Comment", comment) + el("Owner", owner)
				+ el("FinalizedFlag", finalizedFlag) + el("AnnotationType", annotationType));
	}

	public String getGetAnnotationGroupListXml(String cabinetName, String userDbId, String documentIndex, String pageNo,
			String previousIndex, String versionNo, String noOfRecordsToFetch, String sortOrder, String annotationType)
	{
		return request("NGOGetAnnotationGroupList", session(cabinetName, userDbId) + el("DocumentIndex", documentIndex)
				+ el("PageNo", pageNo) + el("PreviousIndex", previousIndex) + el("VersionNo", versionNo)
				+ el("NoOfRecordsToFetch", noOfRecordsToFetch) + el("SortOrder", sortOrder)
				+ el("AnnotationType", annotationType));
	}

	/** One data-class field value. */
	public String getChangeDocPropFieldXml(String indexId, String indexType, String indexValue)
	{
		return "<Field>" + el("IndexId", indexId) + el("IndexType", indexType) + el("IndexValue", indexValue) + "</Field>";
	}

	/** The request addDocumentToFolder sends once the content is stored. */
	public String getAddDocumentXml(String cabinetName, String userDbId, String parentFolderIndex, String documentName,
			String createdByAppName, String comment, String volumeIndex, String isIndex, String noOfPages,
			String documentType, String documentSize, String keywords, String versionFlag, String ownerIndex,
			String expiryDateTime, String dataDefinition, String mediaMetaData)
	{
		return request("NGOAddDocument", session(cabinetName, userDbId) + el("ParentFolderIndex", parentFolderIndex)
				+ el("DocumentName", documentName) + el("CreatedByAppName", createdByAppName) + el("Comment", comment)
				+ el("VolumeIndex", volumeIndex) + el("ISIndex", isIndex) + el("NoOfPages", noOfPages)
				+ el("DocumentType", documentType) + el("DocumentSize", documentSize) + el("Keywords", keywords)
				+ el("VersionFlag", versionFlag) + el("OwnerIndex", ownerIndex) + el("ExpiryDateTime", expiryDateTime)
				+ el("DataDefinition", dataDefinition) + el("MediaMetaData", mediaMetaData));
	}

	// ---- issue 5: viewing and conversion ----

	public String getGetDocumentPropertyXml(String cabinetName, String userDbId, String currentDateTime,
			String documentIndex, String dataAlsoFlag, String versionNo)
	{
		return request("NGOGetDocumentProperty", session(cabinetName, userDbId) + el("CurrentDateTime", currentDateTime)
				+ el("DocumentIndex", documentIndex) + el("DataAlsoFlag", dataAlsoFlag) + el("VersionNo", versionNo));
	}

	// ---- issue 6: users, groups, rights, passwords, preferences ----

	// ---- issue 7: alarms and reminders ----

	// ---- issue 9: configurations, process wizard, records management ----

	// ---- issue 10: reports, audit logs, data-class import and export ----

}
