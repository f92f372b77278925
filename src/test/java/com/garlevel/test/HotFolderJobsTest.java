/*
 * Tests the hot-folder features of the web app over HTTP through the shared Harness. They cover
 * the start-up settings held in HotFolderConfig, the HotFolderCabinet page that opens a
 * policy-server request, and SecureGetDocStreamServlet downloads. Each test makes its own folders
 * and documents through DocumentJobsTest.Browser, with names ending in TAG so repeated runs in the
 * same copied cabinet don't collide. Effects on the DRM side are checked in drm.log under the
 * copied config. Some checks read only the part of the log written after a length recorded
 * earlier.
 */
package com.garlevel.test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garlevel.secloreIntegration.HotFolderConfig;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * Area 10: the DRM start-up, the hot-folder page and the protected download. The DRM library is
 * a stand-in that protects nothing and logs what it was asked (config/logs/drm.log).
 */
class HotFolderJobsTest
{
	/**
	 * Base-36 nanosecond time, different on each run; it is appended to every folder and document
	 * name made here.
	 */
	private static final String TAG = Long.toString(System.nanoTime(), 36);
	/**
	 * Sent as the Referer header. The page's script must send the browser back to this URL, and
	 * the expected psp_redirect_url is this URL with list.jsp replaced by temp.jsp and the folder
	 * details added.
	 */
	private static final String REFERER = "http://127.0.0.1/omnidocs/admin/folders/list.jsp";

	/** A new folder under the cabinet's root, by its index. */
	private static String folder(DocumentJobsTest.Browser browser, String name) throws Exception
	{
		// Adds the folder under the root, index 0, and then looks up its index by name, because
		// the add job's reply is not read.
		browser.job("Folder.AddMultipleFolder", new JSONObject().put("ParentFolderIndex", "0").put("ArrayOfFolders", new JSONArray().put(name)).toString());
		return new JSONObject(browser.job("Common.GetIdFromName", new JSONObject().put("ObjectType", "F").put("ObjectName", name)
				.put("ParentIndex", "0").put("MainGroupId", "0").put("DocExt", "").put("PageNo", "").toString())).getString("ObjectIndex");
	}

	/**
	 * GET on HotFolderCabinet with the session's omnidocsUID appended as OD_UID. Passing false
	 * leaves out the Referer header, which leads to the page that reports a failed sign-in.
	 */
	private static String hotFolderPage(DocumentJobsTest.Browser browser, String query, boolean referer) throws Exception
	{
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(Harness.get().baseUrl + "/servlet/HotFolderCabinet?" + query
				+ "&OD_UID=" + browser.session.getString("omnidocsUID")));
		return browser.send(referer ? request.header("Referer", REFERER) : request);
	}

	private static String drmLog() throws Exception
	{
		// Reads the whole log on each call; a caller that wants only new entries cuts it at a
		// length it noted before.
		return Files.readString(Harness.get().config.resolve("logs/drm.log"));
	}

	@Test
	void startUpReadsTheHotFolderSettingsAndTheirPasswords() throws Exception
	{
		Harness.get();
		// Static state that web-app start-up sets in HotFolderConfig; calling Harness.get first
		// makes sure that start-up has run.
		assertTrue(HotFolderConfig.isHFConfigInitialized());
		assertEquals("dmscab", HotFolderConfig.getExternalHotFolderId());
		assertEquals("supervisor351", HotFolderConfig.getPasswordForSecloreIntegration());
		assertEquals("ldapadmin", HotFolderConfig.getLdapAdminPassword());
	}

	@Test
	void hotFolderCabinetOpensThePolicyServerPageToCreateOrEditAHotFolder() throws Exception
	{
		DocumentJobsTest.Browser browser = new DocumentJobsTest.Browser();
		String finance = folder(browser, "Finance" + TAG);
		String legal = folder(browser, "Legal" + TAG);
		String create = hotFolderPage(browser, "folderIndex_seclore=" + finance + "&folderName_seclore=Finance" + TAG
				+ "&strOwner_seclore=supervisor&requestType=create&hfId=", true);
		// Group 1 captures the policy-server session id and group 2 the query string. The trailing
		// window.location part checks that the page returns to the Referer after opening the
		// window.
		Matcher open = Pattern.compile("window.open\\(\"https://localhost:8443/policyserver/DMSWebRequestHandler.do;jsessionid=(\\w+)\\?(.*?)\"\\);"
				+ "window.location=\"" + Pattern.quote(REFERER) + "\"").matcher(create);
		assertTrue(open.find(), create);
		// The folder index, name and owner are URL-encoded inside psp_redirect_url. A create with
		// an empty hfId sends no psp_hf_id, while the edit below sends hfId 7 as psp_hf_id. The
		// session id from group 1 comes back as psp_session_token.
		assertEquals("psp_redirect_url=http%3A%2F%2F127.0.0.1%2Fomnidocs%2Fadmin%2Ffolders%2Ftemp.jsp%3FfolderIndex%3D" + finance
				+ "%26folderName%3DFinance" + TAG + "%26strOwner%3Dsupervisor&psp_request_type=create&psp_hf_name=Finance" + TAG
				+ "&psp_classification_id=1&psp_session_token=" + open.group(1) + "&psp_hf_loc=C:\\\\seclore", open.group(2)); // C:\seclore, as a script string
		String edit = hotFolderPage(browser, "folderIndex_seclore=" + legal + "&folderName_seclore=Legal" + TAG
				+ "&strOwner_seclore=supervisor&requestType=edit&hfId=7", true);
		assertTrue(edit.contains("folderIndex%3D" + legal + "%26folderName%3DLegal" + TAG + "%26")
				&& edit.contains("&psp_request_type=edit&psp_hf_id=7&psp_hf_name=Legal" + TAG + "&"), edit);
		// the policy-server session is released once the page is made
		assertTrue(drmLog().contains("Policy-server session " + open.group(1) + " released."));
		// a name with an apostrophe stays inside the page's script
		String named = hotFolderPage(browser, "folderIndex_seclore=" + legal + "&folderName_seclore=O'Brien&strOwner_seclore=supervisor&requestType=create&hfId=", true);
		// The onload attribute is delimited by single quotes, so [^']* up to window.location shows
		// the apostrophe in the name did not close the attribute early.
		assertTrue(named.matches("(?s)<html><body onload='[^']*window.location=\"" + Pattern.quote(REFERER) + "\"'.*"), named);
		// Log length before the failing request, so that the next check sees only entries that
		// request wrote.
		int logged = drmLog().length();
		// without the page it came from there is nowhere to return to: the page says the sign-in failed
		assertTrue(hotFolderPage(browser, "folderIndex_seclore=" + finance + "&requestType=create&hfId=", false)
				.startsWith("<html><body onload=\"alert('Signing in to the rights-management server failed"));
		// Even when sign-in fails, the request still logs a released policy-server session.
		assertTrue(drmLog().substring(logged).contains(" released."), drmLog().substring(logged));
	}

	@Test
	void secureDownloadHandsSupportedTypesToTheDrmLibraryWithTheHotFolderReference() throws Exception
	{
		DocumentJobsTest.Browser browser = new DocumentJobsTest.Browser();
		String folder = folder(browser, "Secure" + TAG);
		byte[] figures = "Quarterly figures".getBytes(StandardCharsets.UTF_8);
		String doc = browser.uploaded(folder, "Figures" + TAG + ".txt", figures);
		// txt is a type handed to the DRM library. The bytes and headers must still match the
		// upload, and the log must name the hot folder reference and the document index as file
		// reference.
		HttpResponse<byte[]> download = ViewJobsTest.get(browser, "SecureGetDocStreamServlet?DocId=" + doc + "&docExt=txt&Option=download&PageNo=1");
		assertArrayEquals(figures, download.body());
		assertEquals("attachment;filename=\"Figures" + TAG + ".txt\"", download.headers().firstValue("Content-Disposition").get());
		assertEquals(String.valueOf(figures.length), download.headers().firstValue("Content-Length").get());
		// dmscab is the same value HotFolderConfig.getExternalHotFolderId returns in the start-up
		// test.
		assertTrue(drmLog().contains("NOT protected: Figures" + TAG + ".txt (hot folder reference dmscab, file reference " + doc + ","));
		// the copy handed to the library is gone
		assertFalse(Files.exists(Path.of(Harness.get().webapp.toString(), "temp\\Figures" + TAG + ".txt")));
	}

	@Test
	void secureDownloadServesOtherTypesAsStoredAndClosesTheWindowOnErrors() throws Exception
	{
		DocumentJobsTest.Browser browser = new DocumentJobsTest.Browser();
		byte[] png = DocumentJobsTest.image("png");
		String doc = browser.uploaded(browser.inbox(), "Seal" + TAG + ".png", png);
		// png is not handed to the library: the bytes come back unchanged and drm.log never
		// mentions the file.
		HttpResponse<byte[]> download = ViewJobsTest.get(browser, "SecureGetDocStreamServlet?DocId=" + doc + "&docExt=png&Option=download&PageNo=1");
		assertArrayEquals(png, download.body());
		assertFalse(drmLog().contains("Seal" + TAG));
		// a document that does not exist
		HttpResponse<byte[]> missing = ViewJobsTest.get(browser, "SecureGetDocStreamServlet?DocId=99999&docExt=txt&Option=download&PageNo=1");
		// A DocId with no document still answers 200; the error appears only as a page script that
		// closes the window.
		assertEquals(200, missing.statusCode());
		assertTrue(ViewJobsTest.text(missing).contains("self.close();"));
	}
}
