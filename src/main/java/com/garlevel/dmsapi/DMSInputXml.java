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

	// ---- issue 5: viewing and conversion ----

	// ---- issue 6: users, groups, rights, passwords, preferences ----

	/** Changes the user UserIndex names; a null value keeps the current one. */
	public String getChangeUserPropertyXml(String cabinetName, String userDbId, String userIndex, String userName,
			String comment, String personalName, String familyName, String privileges, String account,
			String expiryDateTime, String userAlive, String passwordNeverExpire, String mailId, String parentGroupIndex)
	{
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
		return request("NGOChangeUserPassword", el("CabinetName", cabinetName) + el("UserName", userName)
				+ el("OldPassword", oldPassword) + el("NewPassword", newPassword));
	}

	public String getPasswordRequestXML(String cabinetName, String userName, String eMail, String ipAddress)
	{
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
		return request("NGOAddMemberToGroupExt", session(cabinetName, userDbId) + el("GroupIndex", groupIndex)
				+ el("UserIndexList", userIndexList) + el("Hook", hook));
	}

	/** userIndexList: user indexes separated by '#' or ','. */
	public String getAddUsersToGroupExtXml(String cabinetName, String userDbId, String groupIndex, String userIndexList)
	{
		return request("NGOAddUsersToGroupExt", session(cabinetName, userDbId) + el("GroupIndex", groupIndex)
				+ el("UserIndexList", userIndexList));
	}

	public String getDeleteMemberFromGroupXml(String cabinetName, String userDbId, String groupIndex, String userIndex)
	{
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
		return request("NGOGetGroupRoles", session(cabinetName, userDbId) + el("ObjectIndex", objectIndex)
				+ el("ObjectType", objectType) + el("PreviousIndex", previousIndex) + el("LastSortField", lastSortField)
				+ el("OrderBy", orderBy) + el("SortOrder", sortOrder) + el("NoOfRecordsToFetch", noOfRecordsToFetch));
	}

	/** objectType "G" looks a group up by name. */
	public String getGetIDFromNameXml(String cabinetName, String userDbId, String objectType, String objectName,
			String parentFolderIndex)
	{
		return request("NGOGetIDFromName", session(cabinetName, userDbId) + el("ObjectType", objectType)
				+ el("ObjectName", objectName) + el("ParentFolderIndex", parentFolderIndex));
	}

	// ---- issue 7: alarms and reminders ----

	// ---- issue 9: configurations, process wizard, records management ----

	// ---- issue 10: reports, audit logs, data-class import and export ----

}
