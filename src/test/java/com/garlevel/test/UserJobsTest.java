/*
 * Exercises user, group, role, password and preference handling on the running server. Users and
 * roles are created with XML admin calls, and groups with the AddGroup component; each test then
 * checks the component and servlet answers, and the error codes for unknown indexes or bad input.
 * Names come from unique(), so tests that share one server never collide on a name. Password tests
 * send the old password either in Client.encrypt form or in the dataEncrypt form built here, and
 * then confirm the change by logging in again.
 */
package com.garlevel.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** Area 5: users, groups, roles, passwords and preferences. Users and roles are made as the admin pages make them, through GenericCallBroker. */
class UserJobsTest
{
	/**
	 * Shared by all tests in the class; incrementAndGet gives every unique() call a different
	 * number within one run.
	 */
	private static final AtomicInteger NEXT = new AtomicInteger();

	private static String tag(String xml, String tag)
	{
		// Takes the text between the first opening and the first closing tag; the offset adds 2
		// for '<' and '>'. For "<UserIndex>12</UserIndex>" and "UserIndex" the start is 0 + 9 + 2
		// = 11, which gives "12".
		return xml.substring(xml.indexOf("<" + tag + ">") + tag.length() + 2, xml.indexOf("</" + tag + ">"));
	}

	/** A new user of a name no other test uses; returns his index. */
	private static String addUser(Client admin, String name, String password, String mail) throws Exception
	{
		// The admin answer is XML, and its UserIndex element is the new user's index.
		return tag(admin.admin("NGOAddUser", "<UserName>" + name + "</UserName><Password>" + password + "</Password><MailId>" + mail + "</MailId>"), "UserIndex");
	}

	private static String unique(String prefix)
	{
		// The first call in a run, unique("ann"), gives "ann6x1", and the next call of any prefix
		// ends in 2.
		return prefix + "6x" + NEXT.incrementAndGet();
	}

	private static String members(Client admin, String groupIndex) throws Exception
	{
		// The answer is XML; the tests read TotalNoOfRecords or look for UserIndex elements in it.
		return admin.admin("NGOGetUserListExt", "<GroupIndex>" + groupIndex + "</GroupIndex>");
	}

	private static String addGroup(Client admin, String name) throws Exception
	{
		// For a name that already exists, ignoring case, this returns the existing group's index,
		// as addGroupGivesTheExistingIndexForATakenName shows.
		return new JSONObject(admin.component("Component.Users.AddGroup", new JSONObject().put("GroupName", name).toString())).getString("GroupIndex");
	}

	/** A value of the ini's mail password or a page's old password: AES under the MD5 of "DataEncryption", in hex. */
	private static String dataEncrypt(String text) throws Exception
	{
		// ECB with PKCS5 padding: a three-byte text such as "pw2" pads to one 16-byte block, so
		// the result is 32 hex digits.
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// The MD5 digest is 16 bytes long, so the key is a 128-bit AES key.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("MD5").digest("DataEncryption".getBytes(StandardCharsets.UTF_8)), "AES"));
		StringBuilder hex = new StringBuilder();
		for (byte b : cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)))
			hex.append(String.format("%02x", b));
		return hex.toString();
	}

	private static JSONObject passwordChange(String cabinet, String user, String oldPassword, String newPassword) throws Exception
	{
		// The old password is passed on as given, so the caller picks its form; the new one is
		// always in Client.encrypt form.
		return new JSONObject().put("cabinetName", cabinet).put("userName", user).put("oldPassword", oldPassword).put("newPassword", Client.encrypt(newPassword));
	}

	@Test
	void userPropertyAnswersEachUser() throws Exception
	{
		Client admin = Client.supervisor();
		String ann = unique("ann"), bob = unique("bob");
		String annIndex = addUser(admin, ann, "pw-a", "a@example.com"), bobIndex = addUser(admin, bob, "pw-b", "b@example.com");
		// The admin session looks up each new user by index; the answers must not mix up the two
		// users.
		JSONObject first = new JSONObject(admin.component("Component.OmniDocsWeb.Common.GetUserProperty", "{\"UserIndex\":\"" + annIndex + "\"}"));
		JSONObject second = new JSONObject(admin.component("Component.OmniDocsWeb.Common.GetUserProperty", "{\"UserIndex\":\"" + bobIndex + "\"}"));
		assertEquals(ann, first.getString("Name"));
		assertEquals("a@example.com", first.getString("MailId"));
		assertEquals(bob, second.getString("Name"));
		assertEquals("No", second.getString("DomainUser"));
		// 9999 is an index no test creates, and the answer carries -50003 as ErrorCode.
		assertEquals("-50003", new JSONObject(admin.component("Component.OmniDocsWeb.Common.GetUserProperty", "{\"UserIndex\":\"9999\"}")).get("ErrorCode").toString());
	}

	@Test
	void usersChangeTheirOwnPropertiesButNotToATakenName() throws Exception
	{
		Client admin = Client.supervisor();
		String ann = unique("ann"), bob = unique("bob");
		addUser(admin, ann, "pw-a", "a@example.com");
		String bobIndex = addUser(admin, bob, "pw-b", "b@example.com");
		Client client = new Client();
		// ann changes her own properties in her own session, not through the admin.
		client.login(ann, "pw-a");
		JSONObject changed = new JSONObject(client.component("Component.OmniDocsWeb.Common.ChangeUserProperty",
				new JSONObject().put("userName", ann).put("FirstName", "Ann").put("LastName", "Lee").put("Email", "ann@example.com").toString()));
		// The answer's UserIndex is that of the session that made the change.
		assertEquals(String.valueOf(client.session.get("UserIndex")), changed.getString("UserIndex"));
		assertEquals("Lee", changed.getString("FamilyName"));
		assertEquals("ann@example.com", changed.getString("MailId"));
		// ann now tries to take bob's name and is refused with -50020.
		JSONObject taken = new JSONObject(client.component("Component.OmniDocsWeb.Common.ChangeUserProperty",
				new JSONObject().put("userName", bob).put("FirstName", "B").put("LastName", "B").put("Email", "x@example.com").toString()));
		assertEquals("-50020", taken.get("ErrorCode").toString());
		// bob's mail address is unchanged, so the refused request wrote nothing.
		assertEquals("b@example.com", new JSONObject(admin.component("Component.OmniDocsWeb.Common.GetUserProperty", "{\"UserIndex\":\"" + bobIndex + "\"}")).getString("MailId"));
	}

	@Test
	void addGroupGivesTheExistingIndexForATakenName() throws Exception
	{
		Client admin = Client.supervisor();
		String auditors = unique("Auditors");
		String first = addGroup(admin, auditors), second = addGroup(admin, unique("Clerks"));
		assertTrue(!first.isEmpty() && !first.equals(second));
		// The upper-cased name matches the first group, so group names are compared ignoring case.
		assertEquals(first, addGroup(admin, auditors.toUpperCase()));
	}

	@Test
	void groupPropertyAnswersEachGroup() throws Exception
	{
		Client admin = Client.supervisor();
		String name = unique("Legal");
		JSONObject group = new JSONObject(admin.component("Component.OmniDocsWeb.Common.GetGroupProperty", "{\"GroupIndex\":\"" + addGroup(admin, name) + "\"}"));
		assertEquals(name, group.getString("Name"));
		// The creating user is the owner, and a group made without a comment reports "Not
		// Defined".
		assertEquals("supervisor", group.getString("OwnerName"));
		assertEquals("Not Defined", group.getString("Comment"));
		// Index 1 is the Everyone group in the test cabinet.
		assertEquals("Everyone", new JSONObject(admin.component("Component.OmniDocsWeb.Common.GetGroupProperty", "{\"GroupIndex\":\"1\"}")).getString("Name"));
		assertEquals("-50016", new JSONObject(admin.component("Component.OmniDocsWeb.Common.GetGroupProperty", "{\"GroupIndex\":\"9999\"}")).get("ErrorCode").toString());
	}

	@Test
	void addUserToGroupAddsAllListedUsersOrNone() throws Exception
	{
		Client admin = Client.supervisor();
		String group = addGroup(admin, unique("Sales"));
		String ann = addUser(admin, unique("ann"), "p", ""), bob = addUser(admin, unique("bob"), "p", "");
		// AddUserToGroup takes user indexes joined by '#'.
		String list = new JSONObject().put("GroupIndex", group).put("UserIndexList", ann + "#" + bob).toString();
		assertEquals("{\"Status\":\"Success\"}", admin.component("Component.Users.AddUserToGroup", list));
		assertEquals("2", tag(members(admin, group), "TotalNoOfRecords"));
		// A fresh group, so the failing call below starts from zero members.
		String other = addGroup(admin, unique("Sales"));
		String unknown = new JSONObject().put("GroupIndex", other).put("UserIndexList", ann + "#9999").toString();
		// One unknown index makes the whole call fail with an empty Error, and the group stays
		// empty, so the known user was not added either.
		assertEquals("{\"Error\":\"\"}", admin.component("Component.Users.AddUserToGroup", unknown));
		assertEquals("0", tag(members(admin, other), "TotalNoOfRecords"));
	}

	@Test
	void addMemberToGroupAnswersTheAddedUsers() throws Exception
	{
		Client admin = Client.supervisor();
		String group = addGroup(admin, unique("Ops"));
		String ann = addUser(admin, unique("ann"), "p", ""), bob = addUser(admin, unique("bob"), "p", "");
		JSONObject added = new JSONObject(admin.component("Component.OmniDocsWeb.Common.AddMemberToGroup",
				new JSONObject().put("groupIndex", group).put("userIndexList", ann + "," + bob).toString()));
		// The indexes go in joined by commas and come back joined by '#'.
		assertEquals(ann + "#" + bob, added.getString("UserIndex"));
		assertTrue(members(admin, group).contains("<UserIndex>" + bob + "</UserIndex>"));
		// An unknown group index gives -50016 as ErrorCode.
		assertEquals("-50016", new JSONObject(admin.component("Component.OmniDocsWeb.Common.AddMemberToGroup",
				new JSONObject().put("groupIndex", "9999").put("userIndexList", ann).toString())).get("ErrorCode").toString());
	}

	@Test
	void disAssociateRemovesEachListedUser() throws Exception
	{
		Client admin = Client.supervisor();
		String group = addGroup(admin, unique("Temp"));
		String ann = addUser(admin, unique("ann"), "p", ""), bob = addUser(admin, unique("bob"), "p", "");
		admin.component("Component.Users.AddUserToGroup", new JSONObject().put("GroupIndex", group).put("UserIndexList", ann + "#" + bob).toString());
		String both = new JSONObject().put("groupIndex", group).put("userIndexList", ann + "#" + bob).toString();
		// The answer's UserIndex is bob, the last one listed, while the member count below shows
		// that both were removed.
		assertEquals(bob, new JSONObject(admin.component("Component.OmniDocsWeb.Common.DisAssociateUserFromGroup", both)).getString("UserIndex"));
		assertEquals("0", tag(members(admin, group), "TotalNoOfRecords"));
		// Repeating the same request fails with -50021 once neither user is a member any more.
		assertEquals("-50021", new JSONObject(admin.component("Component.OmniDocsWeb.Common.DisAssociateUserFromGroup", both)).get("ErrorCode").toString());
	}

	@Test
	void rolesAreListedWithTheirHoldersAndPerHolder() throws Exception
	{
		Client admin = Client.supervisor();
		String group = addGroup(admin, unique("Review"));
		String user = addUser(admin, unique("ann"), "p", "");
		String reviewer = unique("Reviewer"), approver = unique("Approver");
		String reviewerIndex = tag(admin.admin("NGOAddRole", "<RoleName>" + reviewer + "</RoleName><RoleDescription>Reviews</RoleDescription>"), "RoleIndex");
		// Created with ManyUserFlag N, which GetRole reports back below.
		String approverIndex = tag(admin.admin("NGOAddRole", "<RoleName>" + approver + "</RoleName><ManyUserFlag>N</ManyUserFlag>"), "RoleIndex");
		admin.admin("NGOAddGroupRole", "<RoleIndex>" + reviewerIndex + "</RoleIndex><ObjectType>G</ObjectType><ObjectIndex>" + group + "</ObjectIndex>");
		admin.admin("NGOAddGroupRole", "<RoleIndex>" + approverIndex + "</RoleIndex><ObjectType>G</ObjectType><ObjectIndex>" + group + "</ObjectIndex>");
		// Reviewer is given to the group and to the user, and approver to the group only, so
		// reviewer has two holders.
		admin.admin("NGOAddGroupRole", "<RoleIndex>" + reviewerIndex + "</RoleIndex><ObjectType>U</ObjectType><ObjectIndex>" + user + "</ObjectIndex>");

		JSONObject role = new JSONObject(admin.component("Component.OmniDocsWeb.Common.GetRole", "{\"RoleIndex\":\"" + reviewerIndex + "\"}"));
		assertEquals(reviewer, role.getString("Name"));
		assertEquals("Reviews", role.getString("RoleDescription"));
		// Splitting on "<Holder>" gives one more piece than there are holders: two holders give
		// three pieces.
		assertEquals(2, role.getString("RoleInfo").split("<Holder>").length - 1);
		assertEquals("N", new JSONObject(admin.component("Component.OmniDocsWeb.Common.GetRole", "{\"RoleIndex\":\"" + approverIndex + "\"}")).getString("ManyUserFlag"));
		assertEquals("-50019", new JSONObject(admin.component("Component.OmniDocsWeb.Common.GetRole", "{\"RoleIndex\":\"9999\"}")).get("ErrorCode").toString());

		JSONArray groupRoles = new JSONArray(admin.component("Component.OmniDocsWeb.Rights.SetRole", "{\"GetRights\":{\"objectType\":\"G\",\"objectId\":\"" + group + "\"}}"));
		// For the group both roles are listed, approver at position 0 and reviewer at position 1.
		assertEquals(approver, groupRoles.getJSONObject(0).getString("RoleName"));
		assertEquals(reviewerIndex, groupRoles.getJSONObject(1).getString("RoleId"));
		JSONArray userRoles = new JSONArray(admin.component("Component.OmniDocsWeb.Rights.SetRole", "{\"GetRights\":{\"objectType\":\"U\",\"objectId\":\"" + user + "\"}}"));
		// The user holds only reviewer directly, and the group's roles are not counted for it.
		assertEquals(1, userRoles.length());
	}

	@Test
	void cabinetPropertyGivesTheUsersPrivilegesUntilTheSessionEnds() throws Exception
	{
		Client admin = Client.supervisor();
		String name = unique("clerk");
		// The user is created with a privilege string that the clerk's session reports back below.
		admin.admin("NGOAddUser", "<UserName>" + name + "</UserName><Password>p</Password><Privileges>0100000000000000</Privileges>");
		// The supervisor's own session reports all sixteen privileges set.
		assertEquals("1111111111111111", new JSONObject(admin.component("Component.OmniDocsWeb.Rights.GetCabinetProperty", "{}")).getString("Privileges"));
		Client clerk = new Client();
		clerk.login(name, "p");
		assertEquals("0100000000000000", new JSONObject(clerk.component("Component.OmniDocsWeb.Rights.GetCabinetProperty", "{}")).getString("Privileges"));
		new Client().login(name, "p");  // a forced login ends the first server session
		// The first session of the clerk is refused with -50146 after the second login.
		assertEquals("-50146", new JSONObject(clerk.component("Component.OmniDocsWeb.Rights.GetCabinetProperty", "{}")).getString("ErrorCode"));
	}

	@Test
	void changedPasswordIsTheOneTheNextLoginWants() throws Exception
	{
		Client admin = Client.supervisor();
		String name = unique("ann");
		addUser(admin, name, "first-pw", "");
		Client client = new Client();
		client.login(name, "first-pw");
		// The old password is sent in Client.encrypt form.
		String change = passwordChange("dmscab", name, Client.encrypt("first-pw"), "second-pw").toString();
		assertEquals("{\"Status\":\"0\"}", client.component("Component.OmniDocsWeb.Password.ChangePassword", change));
		// Sending the same request again fails with -50127, because the old password is no longer
		// the current one.
		assertEquals("{\"Status\":\"-50127\"}", client.component("Component.OmniDocsWeb.Password.ChangePassword", change));
		// Logging in with the old password gives FlagForProcessing 4, and with the new one 0.
		assertEquals("4", new Client().login(name, "first-pw").getJSONObject(0).getString("FlagForProcessing"));
		assertEquals("0", new Client().login(name, "second-pw").getJSONObject(0).getString("FlagForProcessing"));
	}

	@Test
	void changeUserPasswordTakesTheOldPasswordInEitherForm() throws Exception
	{
		Client admin = Client.supervisor();
		String name = unique("bob");
		addUser(admin, name, "pw1", "");
		Client page = new Client();
		// The old password in Client.encrypt form, with the cabinet given as Client.CABINET.
		assertEquals("0", new JSONObject(page.post("/servlet/ChangeUserPassword", passwordChange(Client.CABINET, name, Client.encrypt("pw1"), "pw2").toString()).body()).getString("Status"));
		// The old password in dataEncrypt form is accepted as well.
		assertEquals("0", new JSONObject(page.post("/servlet/ChangeUserPassword", passwordChange("dmscab", name, dataEncrypt("pw2"), "pw3").toString()).body()).getString("Status"));
		// pw2 was replaced by the previous call, so this request is refused.
		assertEquals("-50127", new JSONObject(page.post("/servlet/ChangeUserPassword", passwordChange("dmscab", name, dataEncrypt("pw2"), "pw4").toString()).body()).getString("Status"));
		// A user that does not exist gives -50003.
		assertEquals("-50003", new JSONObject(page.post("/servlet/ChangeUserPassword", passwordChange("dmscab", unique("nobody"), dataEncrypt("x"), "y").toString()).body()).getString("Status"));
		assertEquals("0", new Client().login(name, "pw3").getJSONObject(0).getString("FlagForProcessing"));
	}

	@Test
	void forgotPasswordWantsTheUsersMailAddress() throws Exception
	{
		Client admin = Client.supervisor();
		String ann = unique("ann"), bob = unique("bob");
		addUser(admin, ann, "p", "ann@example.com");
		addUser(admin, bob, "p", "");
		Client page = new Client();
		String[][] cases = { { ann, "ANN@example.com", "0" }, { ann, "bob@example.com", "-50022" }, { bob, "", "-50022" }, { unique("nobody"), "x@example.com", "-50003" } };
		for (String[] c : cases)
			assertEquals(c[2], new JSONObject(page.post("/servlet/ForgotPassword", new JSONObject().put("cabinetName", "dmscab").put("userName", c[0]).put("email", c[1]).toString()).body()).getString("Status"), c[0] + " " + c[1]);
	}

	@Test
	void preferencesAreKeptPerUserAndSurviveEachOthersWrites() throws Exception
	{
		Client admin = Client.supervisor();
		String group = addGroup(admin, unique("Pref"));
		String ann = unique("ann"), bob = unique("bob");
		addUser(admin, ann, "p", "");
		addUser(admin, bob, "p", "");
		Client first = new Client(), second = new Client();
		first.login(ann, "p");
		second.login(bob, "p");
		// A new user's default ListViewContents, read before any write.
		assertEquals("1110101110011110000", new JSONObject(first.component("Component.Users.GetUserPreference", "{}")).getString("ListViewContents"));
		// The tag field names the preference that is set, and the answer repeats that name.
		assertEquals("{\"Status\":\"0\",\"Message\":\"PreferedGroup updated successfully\"}",
				first.component("Component.Users.SetUserPreference", "{\"tag\":\"PreferedGroup\",\"PreferedGroup\":\"" + group + "\"}"));
		first.component("Component.Users.SetUserPreference", "{\"tag\":\"FolderBatchSize\",\"FolderBatchSize\":\"25\"}");
		JSONObject stored = new JSONObject(first.component("Component.Users.GetUserPreference", "{}"));
		assertEquals("25", stored.getString("FolderBatchSize"));
		assertEquals(group, stored.getString("PreferedGroup"));
		// bob still has the default FolderBatchSize 10 after ann's writes.
		assertEquals("10", new JSONObject(second.component("Component.Users.GetUserPreference", "{}")).getString("FolderBatchSize"));
		// Preferring a group that does not exist is refused with -50016.
		assertEquals("-50016", new JSONObject(second.component("Component.Users.SetUserPreference", "{\"tag\":\"PreferedGroup\",\"PreferedGroup\":\"9999\"}")).get("ErrorCode").toString());
	}

	@Test
	void componentListIsTheCabinetsOwnElseTheGlobalOne() throws Exception
	{
		Client client = Client.supervisor();
		JSONArray global = new JSONArray(client.component("Component.OmniDocsWeb.Common.ComponentIntegrationXml", "{}"));
		// With no list of its own, the cabinet answers the global component list.
		assertEquals("Web Desktop", global.getJSONObject(0).getString("ComponentName"));
		assertEquals("/omnidocs/dist/#/admin", global.getJSONObject(1).getString("LaunchURL"));
		Path own = Harness.get().config.resolve("ngdbini/Custom/dmscab/ComponentIntegration.xml");
		// A cabinet file replaces the global list entirely, so only its one component is listed.
		Files.writeString(own, "<Components><Component><ComponentName>Scan</ComponentName><LaunchURL>/scan</LaunchURL><Display>false</Display><IconURL>/scan.png</IconURL></Component></Components>");
		try
		{
			JSONArray cabinet = new JSONArray(client.component("Component.OmniDocsWeb.Common.ComponentIntegrationXml", "{}"));
			assertEquals(1, cabinet.length());
			assertEquals("/scan.png", cabinet.getJSONObject(0).getString("IconURL"));
		}
		finally
		{
			// Deleted in finally so other tests see the global list again even if an assertion
			// fails.
			Files.delete(own);
		}
	}
}
