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

	// ---- issue 7: alarms and reminders ----

	// ---- issue 9: configurations, process wizard, records management ----

	// ---- issue 10: reports, audit logs, data-class import and export ----

}
