/*
 * Drives a running server over HTTP to check logging in, session components reached through the
 * controller servlet, logging out, and the servlets and filters around them. Each test builds its
 * own Client, either bare or already logged in through Client.supervisor(), and reads replies as
 * JSON arrays, JSON objects, XML text or redirect headers. Login replies are read by position:
 * element 0 carries FlagForProcessing and, on success, element 1 carries the session fields. The
 * tests rely on the seeded supervisor account and the dmscab cabinet, and some change server state
 * such as users, folders, sessions and logger settings.
 */
package com.garlevel.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.Socket;
import java.net.URI;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** Area 1: log in, the controller's session components, log out, and the servlets and filters around them. */
class SessionJobsTest
{
	/**
	 * Checks three routes to the same seeded user: the Client helper, a raw JSON body naming the
	 * cabinet by its bare name with a locale, and a hand-written HTTP request over a socket.
	 */
	@Test
	void loginAnswersTheSessionOfTheSeededUser() throws Exception
	{
		Client client = new Client();
		JSONArray reply = client.login("supervisor", Client.SUPERVISOR_PASSWORD);
		assertEquals("0", reply.getJSONObject(0).getString("FlagForProcessing"));
		assertEquals("supervisor", client.session.getString("userName"));
		assertTrue(client.session.getBoolean("IsAdmin"));
		assertEquals("dmscab", client.session.getString("CabinetName"));
		// the cabinet by its bare name: the login makes it the full address; the page's locale is the session's
		JSONObject bare = Client.loginJson("supervisor", Client.SUPERVISOR_PASSWORD).put("cabinetName", "dmscab").put("locale", "fr");
		Client french = new Client();
		HttpResponse<String> response = french.post("/servlet/LoginServlet?newFilter=1", bare.toString());
		assertEquals(200, response.statusCode());
		assertEquals("supervisor", new JSONArray(response.body()).getJSONObject(1).getString("userName"));
		// The locale sent at login comes back under the key loca in the reply of the logout
		// component, which is called on the French session.
		assertEquals("fr", new JSONObject(french.component("Component.Logout.LogoutServlet", "{}")).getString("loca"));
		// a browser on the default port sends a Host header without a port
		String body = Client.loginJson("supervisor", Client.SUPERVISOR_PASSWORD).toString();
		// The port comes from the harness's base URL while the Host header below leaves it out, so
		// the server has to accept a Host with no port.
		try (Socket socket = new Socket("127.0.0.1", URI.create(Harness.get().baseUrl).getPort()))
		{
			// Content-Length is body.length(), a character count, which equals the UTF-8 byte
			// count only while the body is all ASCII; Connection: close lets readAllBytes return
			// once the server finishes.
			socket.getOutputStream().write(("POST /omnidocs/servlet/LoginServlet?newFilter=1 HTTP/1.1\r\nHost: 127.0.0.1\r\nContent-Type: application/json\r\n"
					+ "Content-Length: " + body.length() + "\r\nConnection: close\r\n\r\n" + body).getBytes(StandardCharsets.UTF_8));
			// A substring match on the raw response ignores header order and body framing.
			assertTrue(new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"userName\":\"supervisor\""));
		}
	}

	/**
	 * Pins the flag each refusal maps to: 4, with a message and a count of attempts left, for a
	 * wrong password; 6 for an unknown user; 2 when the user already has a session and the login
	 * does not force it.
	 */
	@Test
	void loginRefusalsAreMappedToTheirFlags() throws Exception
	{
		Client client = new Client();
		JSONObject wrong = client.login("supervisor", "not-the-password").getJSONObject(0);
		assertEquals("4", wrong.getString("FlagForProcessing"));
		assertEquals("Invalid_Login_Information", wrong.getString("ErrorMessage"));
		assertEquals("4", wrong.getString("LeftLoginAttempts"));
		assertEquals("6", client.login("nobody", "x").getJSONObject(0).getString("FlagForProcessing"));
		// a good login resets the count of failed attempts
		assertEquals("0", client.login("supervisor", Client.SUPERVISOR_PASSWORD).getJSONObject(0).getString("FlagForProcessing"));
		// The supervisor still holds the session from the good login just above, so a fresh Client
		// sending IsForceFully N is refused with flag 2.
		JSONObject second = Client.loginJson("supervisor", Client.SUPERVISOR_PASSWORD).put("IsForceFully", "N");
		JSONArray already = new JSONArray(new Client().post("/servlet/LoginServlet?newFilter=1", second.toString()).body());
		assertEquals("2", already.getJSONObject(0).getString("FlagForProcessing"));
	}

	@Test
	void pingComponentsKeepTheSessionAlive() throws Exception
	{
		Client client = Client.supervisor();
		// The JSON ping answers with an object literal and the plain ping with bare text, so both
		// are compared as exact strings.
		assertEquals("{\"Success\":\"Success\"}", client.component("Component.PingServerJSON", "{}"));
		assertEquals("Success", client.component("Component.PingServer", "{}"));
	}

	@Test
	void sessionDetailsComeFromTheServerAtLogin() throws Exception
	{
		Client client = Client.supervisor();
		// The details sit in element 1; a UserDbId equal to the login's shows that both come from
		// the same server session.
		JSONObject details = new JSONArray(client.component("Component.Session.GetSessionDetails", "{}")).getJSONObject(1);
		assertEquals(client.session.getString("UserDbId"), details.getString("UserDbId"));
		assertEquals(1, details.getInt("UserIndex"));
		assertEquals("3", details.getString("UserTrash"));
		assertEquals("100010000", details.getString("ProvisioningString"));
	}

	@Test
	void logoutEndsBothSessions() throws Exception
	{
		Client client = Client.supervisor();
		// The id is saved before logout so another session can send it to the server afterwards.
		String userDbId = client.session.getString("UserDbId");
		JSONObject reply = new JSONObject(client.component("Component.Logout.LogoutServlet", "{}"));
		assertEquals("omnidocs", reply.getString("contextname"));
		// After logout the controller does not run the component but answers with a redirect whose
		// Location ends in maincode=4020.
		HttpResponse<String> after = client.post("/servlet/ControllerServlet?requestCall=Component.PingServerJSON", "{}");
		assertEquals(302, after.statusCode());
		assertTrue(after.headers().firstValue("Location").get().endsWith("maincode=4020"));
		// A second live supervisor session sends the old UserDbId through the call broker; status
		// -50146 shows the server-side session ended along with the web one.
		Client other = Client.supervisor();
		String xml = "<NGOGetCabinetProperty_Input><Option>NGOGetCabinetProperty</Option><CabinetName>dmscab</CabinetName><UserDBId>" + userDbId + "</UserDBId></NGOGetCabinetProperty_Input>";
		assertTrue(other.postForm("/servlet/GenericCallBroker?" + other.uid(), "JTSIp=127.0.0.1&JTSPort=3333&InputXML=" + Client.enc(xml)).body().contains("<Status>-50146</Status>"));
	}

	@Test
	void controllerRefusesRestrictedValuesAndUnknownComponents() throws Exception
	{
		Client client = Client.supervisor();
		// An encoded angle bracket or parentheses in a query value after the component name makes
		// the controller answer ErrorCode 10000 instead of pinging.
		assertEquals("10000", new JSONObject(client.component("Component.PingServerJSON&x=%3Cscript", "{}")).getString("ErrorCode"));
		assertEquals("10000", new JSONObject(client.component("Component.PingServerJSON&x=a(b)", "{}")).getString("ErrorCode"));
		// An unknown component name comes back in the Status field rather than as an HTTP error.
		assertEquals("Component.NoSuchJob", new JSONObject(client.component("Component.NoSuchJob", "{}")).getString("Status"));
	}

	@Test
	void cabinetListNamesTheCabinetAndItsSettings() throws Exception
	{
		Client client = new Client();
		// The plain list is an array: element 0 is an array whose first object gives strJtsList,
		// and element 1 maps each cabinet name to its settings.
		JSONArray list = new JSONArray(client.post("/servlet/GetCabinetList", "{\"fromAdmin\":false}").body());
		assertEquals(Client.CABINET, list.getJSONArray(0).getJSONObject(0).getString("strJtsList"));
		assertEquals("1", list.getJSONObject(1).getJSONObject("dmscab").getString("EncryptPassword"));
		// With fromAdmin true, element 2 maps the cabinet to an array of link objects.
		JSONArray admin = new JSONArray(client.post("/servlet/GetCabinetList", "{\"fromAdmin\":true}").body());
		assertEquals("Users", admin.getJSONObject(2).getJSONArray("dmscab").getJSONObject(0).getString("LinkName"));
		// A body without fromAdmin makes the servlet answer status 500.
		assertEquals(500, client.post("/servlet/GetCabinetList", "{}").statusCode());
	}

	@Test
	void genericCallBrokerPassesXmlToTheServer() throws Exception
	{
		Client client = Client.supervisor();
		String xml = "<NGOGetCabinetProperty_Input><Option>NGOGetCabinetProperty</Option><CabinetName>dmscab</CabinetName><UserDBId>"
				+ client.session.getString("UserDbId") + "</UserDBId></NGOGetCabinetProperty_Input>";
		// The form carries the server address, the port and the URL-encoded XML; the query from
		// client.uid() supplies the token that the CSRF test shows the filter demands.
		String reply = client.postForm("/servlet/GenericCallBroker?" + client.uid(), "JTSIp=127.0.0.1&JTSPort=3333&InputXML=" + Client.enc(xml)).body();
		assertTrue(reply.contains("<Status>0</Status>") && reply.contains("<CabinetName>dmscab</CabinetName>"), reply);
		// Without InputXML the broker answers with an error text instead of forwarding anything.
		assertTrue(client.postForm("/servlet/GenericCallBroker?" + client.uid(), "JTSIp=127.0.0.1").body().contains("Invalid Input Parameters."));
		String unknown = "<X_Input><Option>NGOUnknown</Option></X_Input>";
		// An unknown Option still reaches the server, which answers status -1.
		assertTrue(client.postForm("/servlet/GenericCallBroker?" + client.uid(), "JTSIp=127.0.0.1&JTSPort=3333&InputXML=" + Client.enc(unknown)).body().contains("<Status>-1</Status>"));
	}

	@Test
	void csrfFilterWantsTheSessionToken() throws Exception
	{
		// With no session the filter redirects with maincode=4020; with a session but a wrong
		// OD_UID it redirects with maincode=4021.
		HttpResponse<String> noSession = new Client().get("/servlet/GenericCallBroker");
		assertTrue(noSession.headers().firstValue("Location").get().endsWith("maincode=4020"));
		Client client = Client.supervisor();
		HttpResponse<String> wrongToken = client.get("/servlet/GenericCallBroker?OD_UID=1");
		assertTrue(wrongToken.headers().firstValue("Location").get().endsWith("maincode=4021"));
	}

	@Test
	void cacheRemovalFilterMarksPagesUncacheable() throws Exception
	{
		// The cabinet list is used because it needs no login, so the headers come from the filter,
		// not from a session check.
		HttpResponse<String> response = new Client().post("/servlet/GetCabinetList", "{\"fromAdmin\":false}");
		assertEquals("private, no-store, no-cache, must-revalidate", response.headers().firstValue("Cache-Control").get());
		assertEquals("SAMEORIGIN", response.headers().firstValue("X-FRAME-OPTIONS").get());
	}

	@Test
	void loginEntryPointsRedirectToThePages() throws Exception
	{
		Client client = new Client();
		// The scheme and host are stripped from Location so that only the path and fragment are
		// compared; the absent SSO and logout parameters appear as the text null.
		assertEquals("/omnidocs/dist/#/web?userName=ann&cabinetName=dmscab&NewgenSSO=null&logouturl=null",
				client.get("/servlet/SSOLogin?userName=ann&cabinetName=dmscab").headers().firstValue("Location").get().replaceAll("^https?://[^/]+", ""));
		assertTrue(client.get("/servlet/UserDbIdLogin?CabinetName=dmscab&UserDbId=5").headers().firstValue("Location").get()
				.endsWith("/omnidocs/dist/#/web?cabinetName=dmscab&UserDbId=5&UserDbIdLogin=Y"));
		assertTrue(client.get("/web").headers().firstValue("Location").get().endsWith("/omnidocs/dist/#/web"));
		assertTrue(client.get("/admin/login.jsp").headers().firstValue("Location").get().endsWith("/omnidocs/dist/#/admin"));
		// The quotes in CabinetName must come back HTML-escaped inside the form's value attribute.
		String form = client.get("/servlet/LoginRedirect?IntMode=1&CabinetName=%22dms%22").body();
		assertTrue(form.contains("name=\"CabinetName\" value=\"&quot;dms&quot;\""), form);
	}

	@Test
	void userDbIdLoginTakesOverAServerSession() throws Exception
	{
		Client first = Client.supervisor();
		// The login gives an empty user name and method UserDbId, taking its identity from the
		// UserDbId of the first client's live session.
		JSONObject json = new JSONObject().put("userName", "").put("cabinetName", "dmscab").put("loginMethod", "UserDbId")
				.put("logOutUrl", "").put("userDbId", first.session.getString("UserDbId")).put("IsForceFully", "N")
				.put("webpage", "").put("locale", "");
		// Element 1 names supervisor although the request sent no user name.
		JSONArray reply = new JSONArray(new Client().post("/servlet/LoginServlet?newFilter=1", json.toString()).body());
		assertEquals("supervisor", reply.getJSONObject(1).getString("userName"));
		// a UserDbId no session has: the login's refusal
		HttpResponse<String> refused = new Client().post("/servlet/LoginServlet?newFilter=1", json.put("userDbId", "999999").toString());
		assertEquals(200, refused.statusCode());
		assertEquals("3", new JSONArray(refused.body()).getJSONObject(0).getString("FlagForProcessing"));
		// a cabinet the cabinet list does not name: a refusal too
		JSONArray unknown = new JSONArray(new Client().post("/servlet/LoginServlet?newFilter=1", json.put("cabinetName", "nocab").toString()).body());
		assertEquals("3", unknown.getJSONObject(0).getString("FlagForProcessing"));
	}

	@Test
	void ssoLoginRunsTheJobsOfAUserTheCabinetHolds() throws Exception
	{
		// nanoTime in base 36 gives a name unique to the run, so adding the user does not collide
		// with users from earlier runs.
		String name = "sso" + Long.toString(System.nanoTime(), 36);
		Client.supervisor().admin("NGOAddUser", "<UserName>" + name + "</UserName><Password>pw</Password>");
		Client client = new Client();
		JSONObject json = new JSONObject().put("userName", name).put("cabinetName", "dmscab").put("loginMethod", "SSO")
				.put("logOutUrl", "").put("userDbId", "").put("IsForceFully", "N").put("webpage", "").put("locale", "");
		// The SSO login sends no password; the user only has to exist in the cabinet.
		JSONArray reply = new JSONArray(client.post("/servlet/LoginServlet?newFilter=1", json.toString()).body());
		assertEquals("0", reply.getJSONObject(0).getString("FlagForProcessing"));
		assertEquals("mssql", reply.getJSONObject(1).getString("DataBaseType"));
		JSONObject details = new JSONArray(client.component("Component.Session.GetSessionDetails", "{}")).getJSONObject(1);
		assertEquals(reply.getJSONObject(1).getString("UserDbId"), details.getString("UserDbId"));
		// Creating a folder under parent index 0, named after the new user, shows the SSO session
		// can run jobs.
		JSONObject folders = new JSONObject(client.component("Component.OmniDocsWeb.Folder.AddMultipleFolder", new JSONObject()
				.put("ParentFolderIndex", "0").put("ArrayOfFolders", new JSONArray().put(name)).toString()));
		assertEquals("Folder structure created Successfully", folders.getString("Success"));
		// put swaps only the user name; the rest of the SSO request stays the same.
		JSONArray unknown = new JSONArray(new Client().post("/servlet/LoginServlet?newFilter=1", json.put("userName", "nobody").toString()).body());
		// the server's refusal, not the error of a call on a session that never logged in
		assertEquals("15", unknown.getJSONObject(0).getString("FlagForProcessing"));
		assertEquals("User does not exist.", unknown.getJSONObject(0).getString("ErrorMessage"));
	}

	@Test
	void loggerSettingsChangeTheLevelAndTheFile() throws Exception
	{
		Client client = Client.supervisor();
		// The form field names the logger and its value gives the level; the level is then read
		// from this JVM's log4j, so the check relies on the server running in the test's process.
		client.postForm("/servlet/changeLoggerSettings?" + client.uid(), "pglog=DEBUG");
		assertEquals(Level.DEBUG, Logger.getLogger("pglog").getLevel());
		// The new level must also be written to weblog4j.properties under the webapp directory.
		assertTrue(Files.readString(Harness.get().webapp.resolve("logconf/weblog4j.properties")).contains("log4j.logger.pglog=DEBUG"));
	}
}
