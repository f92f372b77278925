/*
 * Holds the identity, account, main group, site and mail folder ids of one user. The
 * package-private constructor reads them once from a server reply's named values, and the getters
 * expose them afterwards. Being Serializable, it can be written out along with whatever holds it.
 */
package com.garlevel.eworkstyle.supportbeans;

import java.io.Serializable;

/**
 * The logged-in user of a session, as the server described it at login.
 */
public class EWUser implements Serializable
{
	/**
	 * Fixed value, so serialized copies stay readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	public int userIndex;
	/**
	 * The constructor is the only one, and it replaces every initializer here except siteId's.
	 */
	public String userName = "";
	private String firstName = "";
	private String lastName = "";
	private String email = "";
	private String userAccount = "";
	private String mainGroupId = "0";
	/**
	 * Stays 1 when the reply's SiteId value is the empty string.
	 */
	private int siteId = 1;
	private String inboxFolderId = "";
	private String sentItemFolderId = "";
	private String trashFolderId = "";

	/** Reads the user from a NGOGetUserProperty reply. */
	EWUser(com.garlevel.dmsapi.DMSXmlResponse reply)
	{
		// A UserIndex that is not an integer makes parseInt throw NumberFormatException, so no
		// user is built.
		userIndex = Integer.parseInt(reply.getVal("UserIndex"));
		userName = reply.getVal("Name");
		firstName = reply.getVal("PersonalName");
		lastName = reply.getVal("FamilyName");
		email = reply.getVal("MailId");
		userAccount = reply.getVal("Account");
		mainGroupId = reply.getVal("ParentGroupIndex");
		if (!"".equals(reply.getVal("SiteId")))
			siteId = Integer.parseInt(reply.getVal("SiteId"));
		inboxFolderId = reply.getVal("InboxFolderIndex");
		sentItemFolderId = reply.getVal("SentItemFolderIndex");
		trashFolderId = reply.getVal("TrashFolderIndex");
	}

	public int getUserIndex() { return userIndex; }
	public String getUserName() { return userName; }
	public String getFirstName() { return firstName; }
	public String getLastName() { return lastName; }
	public String getEmail() { return email; }
	public String getUserAccount() { return userAccount; }
	public String getMainGroupId() { return mainGroupId; }
	public int getSiteId() { return siteId; }
	public String getInboxFolderId() { return inboxFolderId; }
	public String getSentItemFolderId() { return sentItemFolderId; }
	public String getTrashFolderId() { return trashFolderId; }
}
