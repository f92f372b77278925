/*
 * Drives a running server over HTTP and checks its replies for search and process configurations,
 * process-wizard uploads, folder search with spreadsheet reports, records-management
 * configurations, filing, a PDF summary and the web API controller. The @BeforeAll method must run
 * first, because it creates the data class whose indexes the process, upload, search and filing
 * requests embed. Most requests go through call, which prefixes "Component." and hands JSON text
 * to Client.component; reload splits the ReloadId that a reply carries. publish chains a folder, a
 * draft and the wizard, and uploadFolders reads the draft and submit folders that the server
 * filled in.
 */
package com.garlevel.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import cyneRel.WebApiComponentBase;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Area 8: search and process configurations, process wizard uploads, records management, the web API. */
class ConfigurationJobsTest
{
	/**
	 * A letter followed by the run's nanoTime in base 36. It is appended to the data class,
	 * configuration, process and user names, so a run's names differ from those left by earlier
	 * runs as long as the clock readings differ.
	 */
	private static final String TAG = "c" + Long.toString(System.nanoTime(), 36);
	private static Client c;
	/** The data class Invoice<TAG> and its fields "Invoice No" (S) and Amount (I). */
	private static String dataClass, invoiceNo, amount;

	@BeforeAll
	static void login() throws Exception
	{
		// Defines a group data class Invoice<TAG> with a string field and an integer field through
		// the admin XML call. Later helpers that build data-class payloads read the three indexes
		// stored here, so an exception here stops every test in the class.
		c = Client.supervisor();
		String xml = "<NGOAddDataDefinition_Input><Option>NGOAddDataDefinition</Option><CabinetName>dmscab</CabinetName><UserDBId>"
				+ c.session.getString("UserDbId") + "</UserDBId><DataDefName>Invoice" + TAG + "</DataDefName><Type>G</Type><Fields>"
				+ "<Field><IndexName>Invoice No</IndexName><IndexType>S</IndexType></Field><Field><IndexName>Amount</IndexName>"
				+ "<IndexType>I</IndexType></Field></Fields></NGOAddDataDefinition_Input>";
		String reply = admin(xml);
		// Element 0 of IndexId is taken as Invoice No and element 1 as Amount, which matches the
		// order in which the fields were sent.
		dataClass = Client.tags(reply, "DataDefIndex").get(0);
		invoiceNo = Client.tags(reply, "IndexId").get(0);
		amount = Client.tags(reply, "IndexId").get(1);
	}

	/**
	 * Posts the raw XML, URL-encoded by Client.enc, as the InputXML form field together with the
	 * JTS host and port. It returns the reply body unparsed, and callers pull values out of it
	 * with Client.tags.
	 */
	private static String admin(String xml) throws Exception
	{
		return c.postForm("/servlet/GenericCallBroker?" + c.uid(), "JTSIp=127.0.0.1&JTSPort=3333&InputXML=" + Client.enc(xml)).body();
	}

	private static String call(String component, Object json) throws Exception
	{
		// Takes any object because callers pass both JSONObject payloads and ready JSON strings,
		// and toString turns either into the request text. For example,
		// call("Configuration.GetConfigurationList", x) reaches
		// Component.Configuration.GetConfigurationList.
		return c.component("Component." + component, json.toString());
	}

	/** The "name#index#parent" of a reply that holds a ReloadId, as an array or an object. */
	private static String[] reload(String reply)
	{
		// A reply that starts with "[" is an array whose element 1 is itself JSON text, so it is
		// parsed twice; anything else is parsed as one object. The ReloadId "Orders#123#45" gives
		// {"Orders", "123", "45"}: part 1 is the folder index the tests keep and part 2 is the
		// parent. A name holding "#" would shift the parts, and a missing ReloadId throws
		// JSONException.
		JSONObject o = reply.startsWith("[") ? new JSONObject(new JSONArray(reply).getString(1)) : new JSONObject(reply);
		return o.getString("ReloadId").split("#");
	}

	private static JSONObject search(String name, String type) throws Exception
	{
		// The outer type is always SearchConfiguration. The type argument, "Folder" or "Document",
		// goes only into the inner searchConfiguration, and the listing shows it as the draft's
		// family. The modify test edits the returned tree in place, so each call builds a fresh
		// one.
		return new JSONObject().put("Configuration", new JSONObject().put("name", name).put("type", "SearchConfiguration")
				.put("jsonObject", new JSONObject().put("searchConfiguration", new JSONObject().put("type", type).put("name", name))));
	}

	/** Folder name to OpToolType of GetConfigurationList. */
	private static JSONObject list(String type, String name) throws Exception
	{
		// The name argument works as a pattern, as in "*" + TAG or name + " - *". The reply array
		// is folded into one object, so two folders with the same name keep only the later
		// OpToolType, and no match gives an empty object of length 0.
		JSONArray folders = new JSONArray(call("Configuration.GetConfigurationList", new JSONObject().put("type", type).put("name", name)));
		JSONObject byName = new JSONObject();
		for (int i = 0; i < folders.length(); i++)
			byName.put(folders.getJSONObject(i).getString("FolderName"), folders.getJSONObject(i).getString("OpToolType"));
		return byName;
	}

	private static String id(String type, String name, String parent) throws Exception
	{
		// Looks up an object by name under a parent index: type "F" for folders, "D" for
		// documents, and parent "0" for the top level, which AddMultipleFolder fills when given
		// ParentFolderIndex "0". A reply without ObjectIndex yields "none", which the folder test
		// uses to show that a renamed folder has left its old place.
		return new JSONObject(call("OmniDocsWeb.Common.GetIdFromName", new JSONObject().put("ObjectType", type).put("ObjectName", name)
				.put("ParentIndex", parent).put("MainGroupId", "0").put("DocExt", "").put("PageNo", ""))).optString("ObjectIndex", "none");
	}

	/** The documents of a folder: name to extension. */
	private static JSONObject documents(String folder) throws Exception
	{
		// The folder index is spliced into hand-written JSON, so it must not hold quotes. Each
		// document maps to its CreatedByAppName, which the upload tests compare with "txt" and
		// "tif"; a repeated document name keeps only the last entry.
		JSONArray docs = new JSONObject(call("OmniDocsWeb.Document.documentList", "{\"FolderIndex\":\"" + folder + "\"}")).getJSONArray("Documents");
		JSONObject byName = new JSONObject();
		for (int i = 0; i < docs.length(); i++)
			byName.put(docs.getJSONObject(i).getString("DocumentName"), docs.getJSONObject(i).getString("CreatedByAppName"));
		return byName;
	}

	/** A process with one Check step (Accept to a new folder, Reject back to upload) on Invoice<TAG>, looking in a new folder. */
	private static JSONObject process(String name, String folderId, String lookIn) throws Exception
	{
		// The upload and draft folders are left empty for the server to fill, and folderId ties
		// the process to the draft made by AddConfigurationDraft. Accept has pathType New, so the
		// wizard makes an Accepted folder under the look-in folder, while Reject loops back to
		// Upload. Two of the three reports, Accept_1 and UploadStatusReport, are checked, which is
		// why the publish test expects two report entries. Only Invoice No is sent as a data-entry
		// field.
		return new JSONObject("{\"omniProcessData\":{\"initiateData\":{\"name\":\"" + name + "\",\"type\":\"Document\",\"lookInFolderId\":\"" + lookIn
				+ "\",\"lookInFolderName\":\"//dmscab/" + name + "\",\"uploadMethods\":[{\"id\":\"Omniscan\",\"checked\":\"false\"},{\"id\":\"CSV\",\"checked\":\"false\"}]},"
				+ "\"flags\":{\"folderId\":\"" + folderId + "\",\"isDraft\":true},\"actionDefinitionData\":{\"uploadStep\":{\"submitFolder\":\"\",\"draftFolder\":\"\","
				+ "\"uploadGroupOperations\":[{\"groupIndex\":\"1\",\"groupName\":\"Everyone\"}]},\"step\":[{\"stepName\":\"Check\",\"source\":\"\","
				+ "\"checkerGroupOperations\":[{\"groupIndex\":\"-1\",\"groupName\":\"Checkers" + TAG + "\"}],\"action\":["
				+ "{\"actionName\":\"Accept\",\"actionType\":\"Standard\",\"actionPath\":\"Accepted\",\"pathType\":\"New\"},"
				+ "{\"actionName\":\"Reject\",\"actionType\":\"Standard\",\"actionPath\":\"Upload\",\"pathType\":\"LoopIn\"}]}]},"
				+ "\"dataClassObject\":{\"fileNameConvList\":\"\",\"dataClass\":{\"dataClassIndex\":\"" + dataClass + "\",\"dataClassName\":\"Invoice" + TAG
				+ "\",\"dataFields\":[{\"fieldIndex\":\"" + invoiceNo + "\",\"fieldName\":\"Invoice No\",\"type\":\"S\",\"isDataEntry\":\"true\",\"indexLength\":\"50\"}]}},"
				+ "\"reportData\":{\"report\":[{\"id\":\"Accept_1\",\"checked\":\"true\",\"reportName\":\"Accepted\"},{\"id\":\"Reject_1\",\"checked\":\"false\",\"reportName\":\"Rejected\"},"
				+ "{\"id\":\"UploadStatusReport\",\"checked\":\"true\",\"reportName\":\"Uploads\"}]}}}");
	}

	/** Publishes a new process through the wizard and returns its stored configuration. */
	private static JSONObject publish(String name) throws Exception
	{
		// The order matters. The top-level folder must exist before id can resolve it as the
		// look-in folder, and the draft must exist because its folder index, part 1 of its
		// ReloadId, becomes the process's folderId. The assertion checks that the wizard echoes
		// that name and folder, and shows the whole reply on failure. The stored configuration is
		// then read back by that folder index.
		call("OmniDocsWeb.Folder.AddMultipleFolder", new JSONObject().put("ParentFolderIndex", "0").put("ArrayOfFolders", new JSONArray().put(name)));
		String folder = reload(call("Configuration.AddConfigurationDraft", search(name, "Document")))[1];
		String reply = call("omniProcessWizard.AddConfigurationOPWizard", process(name, folder, id("F", name, "0")));
		assertEquals(name + "#" + folder, reload(reply)[0] + "#" + reload(reply)[1], reply);
		return new JSONObject(call("omniProcessWizard.configDetailsOPWizard", new JSONObject().put("FolderIndex", folder)));
	}

	private static String upload(JSONObject object, String submit, String file, byte[] content) throws Exception
	{
		// Sends the instrument JSON as the Object part, the submit flag "true" or "false" as
		// isSubmitButtonPressed, and one file, passing file twice. The body is returned unparsed
		// because success replies are compared as exact strings.
		return c.postMultipart("/servlet/ControllerServlet?requestCall=Component.omniProcessWizard.UploadInstrument",
				"Object", null, object, "isSubmitButtonPressed", null, submit, file, file, content).body();
	}

	private static JSONObject dataClassOf(String value) throws Exception
	{
		// Sends the whole data class with both fields. Amount is sent as JSON null, so only
		// Invoice No carries a value, such as "B-1" for the Batch folder.
		return new JSONObject().put("id", dataClass).put("name", "Invoice" + TAG).put("fields", new JSONArray()
				.put(new JSONObject().put("id", invoiceNo).put("type", "S").put("value", value))
				.put(new JSONObject().put("id", amount).put("type", "I").put("value", JSONObject.NULL)));
	}

	private static JSONObject newDocument(String[] folders, String name, String ext, String value)
	{
		// folders[0] is the draft folder and folders[1] the submit folder, in the order
		// uploadFolders returns them. The document is marked new with isExisting false and id
		// "-1", and its data class is named without its index and carries only the Invoice No
		// value.
		return new JSONObject().put("draftFolderID", folders[0]).put("submitFolderID", folders[1]).put("instrumentType", "Document")
				.put("instrumentDocument", new JSONObject().put("isExisting", false).put("name", name).put("ext", ext).put("id", "-1")
						.put("objDataclass", new JSONObject().put("name", "Invoice" + TAG).put("fields", new JSONArray()
								.put(new JSONObject().put("id", invoiceNo).put("type", "S").put("value", value)))));
	}

	/**
	 * A null id makes a new folder (isExisting false, id "-1"), while a given id edits that
	 * folder. isNameChanged is computed, so "Batch" to "Batch 2" sends "true" and an unchanged
	 * name sends "false". Each name in docs becomes a txt entry with a null id, and the caller
	 * must post one file per entry, as the Pair upload does with a.txt and b.txt.
	 */
	private static JSONObject folderInstrument(String[] folders, String name, String id, String newName, String value, JSONArray deleted, String... docs) throws Exception
	{
		JSONArray documents = new JSONArray();
		for (String doc : docs)
			documents.put(new JSONObject().put("id", JSONObject.NULL).put("name", doc).put("ext", "txt").put("isNameChanged", "false"));
		return new JSONObject().put("draftFolderID", folders[0]).put("submitFolderID", folders[1]).put("instrumentType", "Folder")
				.put("instrumentFolder", new JSONObject().put("isExisting", id != null).put("name", name).put("id", id == null ? "-1" : id)
						.put("isNameChanged", String.valueOf(!name.equals(newName))).put("newInstrumentName", newName)
						.put("objDataclass", dataClassOf(value)).put("documents", documents).put("deletedDocuments", deleted));
	}

	/** The draft and submit folders of a new process. */
	private static String[] uploadFolders(String name) throws Exception
	{
		// Each call publishes a whole new process, so callers pass a fresh name. The two folders
		// are the ones the server filled into the upload step, which was left empty in the
		// request.
		JSONObject upload = publish(name).getJSONObject("omniProcessData").getJSONObject("actionDefinitionData").getJSONObject("uploadStep");
		return new String[] {upload.getString("draftFolder"), upload.getString("submitFolder")};
	}

	@Test
	void loginCreatesTheDefaultConfigurations() throws Exception
	{
		// Expects the configurations the server creates by default to be listed: one process file,
		// the folder and document searches, and the Document QC wizard.
		assertEquals("OPConfiguration", list("OPConfiguration", "").getString("Process File"));
		JSONObject search = list("SearchConfigurationAdmin", "");
		assertEquals("SearchConfiguration - Folder", search.getString("Folder Search"));
		assertEquals("SearchConfiguration - Document", search.getString("Document Search"));
		assertEquals("OPConfigurationWizard", list("OmniprocessAdmin", "").getString("Document QC"));
	}

	@Test
	void loginRightsTheDocumentFolderAndNamesTheTabConfiguration() throws Exception
	{
		// Only the first group and its rights string are read, so extra groups after Everyone do
		// not fail the check. The Tab Configuration folder is looked up under System_Criteria, and
		// its properties must hold that name among their index values.
		String rights = c.admin("NGOGetRights", "<ObjectType>F</ObjectType><ObjectIndex>" + id("F", "Document", "0") + "</ObjectIndex>");
		assertEquals(List.of("Everyone", "111111"), List.of(Client.tags(rights, "UserGroupName").get(0), Client.tags(rights, "Rights").get(0)));
		String tab = c.admin("NGOGetFolderProperty", "<FolderIndex>" + id("F", "Tab Configuration", id("F", "System_Criteria", "0")) + "</FolderIndex><DataAlsoFlag>Y</DataAlsoFlag>");
		assertTrue(Client.tags(tab, "IndexValue").contains("Tab Configuration"), tab);
	}

	@Test
	void addConfigurationDraftListsEachDraftAndRefusesATakenName() throws Exception
	{
		// The first draft's ReloadId gives its name and, as part 2, its parent, which must be the
		// System_Criteria folder.
		String[] folder = reload(call("Configuration.AddConfigurationDraft", search("Invoices" + TAG, "Folder")));
		reload(call("Configuration.AddConfigurationDraft", search("Contracts" + TAG, "Document")));
		assertEquals(List.of("Invoices" + TAG, id("F", "System_Criteria", "0")), List.of(folder[0], folder[2]));
		// toMap compares the whole listing, so exactly these two drafts must match "*" + TAG, each
		// still typed as a draft of its own family.
		assertEquals(Map.of("Invoices" + TAG, "SearchConfigurationDraft - Folder", "Contracts" + TAG, "SearchConfigurationDraft - Document"),
				list("SearchConfigurationAdminSortByName", "*" + TAG).toMap());
		// Adding the first name again returns an object with ErrorCode -90006 instead of a
		// ReloadId.
		assertEquals(-90006, new JSONObject(call("Configuration.AddConfigurationDraft", search("Invoices" + TAG, "Folder"))).getInt("ErrorCode"));
	}

	@Test
	void modifyConfigurationDraftPublishesTheDraftAndRefusesAMissingFolder() throws Exception
	{
		// The draft starts as a Folder search. The change switches the inner type to Document,
		// marks the outer type as a modify, names the draft's folder and adds a batch size.
		String folder = reload(call("Configuration.AddConfigurationDraft", search("Orders" + TAG, "Folder")))[1];
		JSONObject change = search("Orders" + TAG, "Document");
		change.getJSONObject("Configuration").put("type", "SearchConfigurationModify").put("folderId", folder);
		change.getJSONObject("Configuration").getJSONObject("jsonObject").getJSONObject("searchConfiguration").put("batchSize", "25");
		// The reply must keep the same folder index. Afterwards the listing shows a Document
		// search that is no longer a draft, and its stored batchSize reads back as "25".
		assertEquals(folder, reload(call("Configuration.ModifyConfigurationDraft", change))[1]);
		assertEquals("SearchConfiguration - Document", list("SearchConfigurationAdminSortByName", "Orders" + TAG).getString("Orders" + TAG));
		assertEquals("25", new JSONObject(call("omniProcessWizard.configDetailsOPWizard", new JSONObject().put("FolderIndex", folder)))
				.getJSONObject("searchConfiguration").getString("batchSize"));
		// Pointing the same change at folder 987654 yields ErrorCode -50017.
		change.getJSONObject("Configuration").put("folderId", "987654");
		assertEquals(-50017, new JSONObject(call("Configuration.ModifyConfigurationDraft", change)).getInt("ErrorCode"));
	}

	@Test
	void deleteConfigurationRemovesTheFolderOnce() throws Exception
	{
		String folder = reload(call("Configuration.AddConfigurationDraft", search("Old" + TAG, "Folder")))[1];
		JSONObject delete = new JSONObject().put("type", "SaveSearchCreteria").put("FolderId", folder);
		// The whole reply is compared as text, so an extra key fails the check.
		assertEquals("{\"Status\":\"CONFIG_DELETED_SUCCESSFULLY\",\"type\":\"SaveSearchCreteria\"}",
				new JSONObject(call("Configuration.DeleteConfiguration", delete)).toString());
		assertEquals(0, list("SearchConfigurationAdminSortByName", "Old" + TAG).length());
		// A second delete of the same folder answers with a Status message naming the folder, not
		// with an ErrorCode.
		assertEquals("Folder " + folder + " does not exist.", new JSONObject(call("Configuration.DeleteConfiguration", delete)).getString("Status"));
	}

	@Test
	void getFirstConfigurationTakesTheFirstOfTheFamilyInOrder() throws Exception
	{
		// Each family yields a different first configuration. OmniprocessAdmin gives the Document
		// QC wizard; OmniprocessWeb gives the Document QC - Document Check tool under
		// System_Criteria; SearchConfigurationWeb gives type "search" with "SearchConfiguration*".
		// An unknown type gets every field empty and an empty response object.
		JSONObject process = new JSONObject(call("Configuration.GetFirstConfiguration", "{\"type\":\"OmniprocessAdmin\"}"));
		assertEquals("OPConfigurationWizard", process.getString("configurationFetched"));
		assertEquals("Document QC", process.getJSONObject("response").getJSONObject("omniProcessData").getJSONObject("initiateData").getString("name"));
		JSONObject tool = new JSONObject(call("Configuration.GetFirstConfiguration", "{\"type\":\"OmniprocessWeb\"}"));
		assertEquals(List.of("ToolProcess - Document", id("F", "Document QC - Document Check", id("F", "System_Criteria", "0"))),
				List.of(tool.getString("type"), tool.getString("folderId")));
		JSONObject search = new JSONObject(call("Configuration.GetFirstConfiguration", "{\"type\":\"SearchConfigurationWeb\"}"));
		assertEquals(List.of("search", "SearchConfiguration*"), List.of(search.getString("type"), search.getString("configurationFetched")));
		assertEquals(Map.of("response", Map.of(), "configurationFetched", "", "folderId", "", "type", ""),
				new JSONObject(call("Configuration.GetFirstConfiguration", "{\"type\":\"Unknown\"}")).toMap());
	}

	@Test
	void processWizardPublishesItsFoldersConfigurationsAndRights() throws Exception
	{
		String name = "QC" + TAG;
		// Publishes once and checks what the server derived from the request: draft and submit
		// folders under the look-in folder, and the step reading the submit folder. Accept must
		// point at the newly made Accepted folder, and Reject, a LoopIn to Upload, at the draft
		// folder.
		JSONObject data = publish(name).getJSONObject("omniProcessData").getJSONObject("actionDefinitionData");
		String lookIn = id("F", name, "0");
		JSONObject upload = data.getJSONObject("uploadStep");
		assertEquals(List.of(id("F", "draft", lookIn), id("F", "submit", lookIn)), List.of(upload.getString("draftFolder"), upload.getString("submitFolder")));
		JSONObject step = data.getJSONArray("step").getJSONObject(0);
		assertEquals(upload.getString("submitFolder"), step.getString("includeFolder"));
		assertEquals(List.of(id("F", "Accepted", lookIn), upload.getString("draftFolder")),
				List.of(step.getJSONArray("action").getJSONObject(0).getString("actionId"), step.getJSONArray("action").getJSONObject(1).getString("actionId")));
		// Publishing makes two web tools named after the process, one for the Check step and one
		// for Upload, plus the two checked reports.
		assertEquals(Map.of(name + " - Check", "ToolProcess - Document", name + " - Upload", "ToolUpload - Document"),
				list("OmniprocessWebSortByName", name + " - *").toMap());
		assertEquals(2, list("ReportsListWebByName", name + "#*").length());
		// Rights on the submit folder are read with raw XML. The first two groups must be Everyone
		// and the checker group, and their rights strings are compared in that order.
		String rights = admin("<NGOGetRights_Input><Option>NGOGetRights</Option><CabinetName>dmscab</CabinetName><UserDBId>" + c.session.getString("UserDbId")
				+ "</UserDBId><ObjectType>F</ObjectType><ObjectIndex>" + upload.getString("submitFolder") + "</ObjectIndex></NGOGetRights_Input>");
		assertEquals(List.of("Everyone", "Checkers" + TAG, "000000000", "011111011"),
				List.of(Client.tags(rights, "UserGroupName").get(0), Client.tags(rights, "UserGroupName").get(1), Client.tags(rights, "Rights").get(0), Client.tags(rights, "Rights").get(1)));
		// A second wizard call for the same name, using the draft folder found under
		// System_Criteria, is refused with -90006.
		String folder = id("F", name, id("F", "System_Criteria", "0"));
		assertEquals(-90006, new JSONObject(call("omniProcessWizard.AddConfigurationOPWizard", process(name, folder, lookIn))).getInt("ErrorCode"));
	}

	@Test
	@Timeout(60)
	void processWizardAddsCheckerGroupsWhoseNamesHoldAnAmpersand() throws Exception
	{
		String name = "Amp" + TAG;
		call("OmniDocsWeb.Folder.AddMultipleFolder", new JSONObject().put("ParentFolderIndex", "0").put("ArrayOfFolders", new JSONArray().put(name)));
		String folder = reload(call("Configuration.AddConfigurationDraft", search(name, "Document")))[1];
		JSONObject request = process(name, folder, id("F", name, "0"));
		JSONArray checkers = request.getJSONObject("omniProcessData").getJSONObject("actionDefinitionData").getJSONArray("step").getJSONObject(0)
				.getJSONArray("checkerGroupOperations");
		// Three groups whose names hold "&" are added after the usual Checkers group.
		for (String group : List.of("R&D", "Q&A", "A&B"))
			checkers.put(new JSONObject().put("groupIndex", "-1").put("groupName", group + TAG));
		String reply = call("omniProcessWizard.AddConfigurationOPWizard", request);
		assertEquals(name + "#" + folder, reload(reply)[0] + "#" + reload(reply)[1], reply);
	}

	@Test
	void processWizardReportsTheFoldersAndRightsItCannotMake() throws Exception
	{
		String name = TAG + "gone";
		// Points the look-in folder at 987654 and removes the Accept action, leaving Reject alone;
		// the wizard answers -50017.
		JSONObject gone = process(name, reload(call("Configuration.AddConfigurationDraft", search(name, "Document")))[1], "987654");
		gone.getJSONObject("omniProcessData").getJSONObject("actionDefinitionData").getJSONArray("step").getJSONObject(0).getJSONArray("action").remove(0);
		assertEquals(-50017, new JSONObject(call("omniProcessWizard.AddConfigurationOPWizard", gone)).getInt("ErrorCode"));
		name = TAG + "stale";
		call("OmniDocsWeb.Folder.AddMultipleFolder", new JSONObject().put("ParentFolderIndex", "0").put("ArrayOfFolders", new JSONArray().put(name)));
		JSONObject stale = process(name, reload(call("Configuration.AddConfigurationDraft", search(name, "Document")))[1], id("F", name, "0"));
		// Here the folders exist but the data class index is 987654, and the refusal comes as
		// OperationError text instead of an ErrorCode.
		stale.getJSONObject("omniProcessData").getJSONObject("dataClassObject").getJSONObject("dataClass").put("dataClassIndex", "987654");
		assertEquals("Data class 987654 does not exist.", new JSONObject(call("omniProcessWizard.AddConfigurationOPWizard", stale)).getString("OperationError"));
		name = TAG + "clash";
		// A search draft named "<name> - Check" is made first. Publishing names the step tool
		// "<name> - Check", as the publish test shows, so the wizard finds its own tool name taken
		// and returns -90006.
		call("Configuration.AddConfigurationDraft", search(name + " - Check", "Document"));
		call("OmniDocsWeb.Folder.AddMultipleFolder", new JSONObject().put("ParentFolderIndex", "0").put("ArrayOfFolders", new JSONArray().put(name)));
		JSONObject clash = process(name, reload(call("Configuration.AddConfigurationDraft", search(name, "Document")))[1], id("F", name, "0"));
		assertEquals(-90006, new JSONObject(call("omniProcessWizard.AddConfigurationOPWizard", clash)).getInt("ErrorCode"));
	}

	@Test
	void dataClassPropertyListsTheFields() throws Exception
	{
		// Fields come back as an array in the order they were defined, Invoice No then Amount. For
		// an unknown index the reply is the bare text "Status":"..." without braces, so it is
		// compared as a string, not parsed.
		JSONArray fields = new JSONArray(call("omniProcessWizard.DataClassProperty", "{\"DCIndex\":{\"dataclassIndex\":\"" + dataClass + "\"}}"));
		assertEquals(List.of("Invoice No", "S", "Amount", "I"), List.of(fields.getJSONObject(0).getString("IndexName"),
				fields.getJSONObject(0).getString("IndexType"), fields.getJSONObject(1).getString("IndexName"), fields.getJSONObject(1).getString("IndexType")));
		assertEquals("\"Status\":\"Data class 987654 does not exist.\"", call("omniProcessWizard.DataClassProperty", "{\"DCIndex\":{\"dataclassIndex\":\"987654\"}}"));
	}

	@Test
	void uploadInstrumentAddsDocumentsToDraftOrSubmitAndRefusesATakenName() throws Exception
	{
		String[] folders = uploadFolders("Docs" + TAG);
		// Submit "false" puts a document in the draft folder and "true" puts it in the submit
		// folder, so each folder ends up with exactly one entry.
		assertEquals("{\"Success\":\"Folder is submitted successfully\"}", upload(newDocument(folders, "inv1", "txt", "INV-1"), "false", "inv1.txt", "one".getBytes()));
		upload(newDocument(folders, "inv2", "txt", "INV-2"), "true", "inv2.txt", "two".getBytes());
		assertEquals(List.of("{\"inv1\":\"txt\"}", "{\"inv2\":\"txt\"}"), List.of(documents(folders[0]).toString(), documents(folders[1]).toString()));
		// A second inv1 in the same draft folder gets ErrorCode -50124, even with a new value and
		// new content.
		assertEquals(-50124, new JSONObject(upload(newDocument(folders, "inv1", "txt", "INV-9"), "false", "inv1.txt", "again".getBytes())).getInt("ErrorCode"));
		// A blank 20 by 10 RGB image written as BMP by ImageIO is stored with "tif" as its
		// CreatedByAppName, while an .xyz file is refused with the OperationError text shown.
		ByteArrayOutputStream bmp = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "bmp", bmp);
		upload(newDocument(folders, "scan", "bmp", "S-1"), "false", "scan.bmp", bmp.toByteArray());
		assertEquals("tif", documents(folders[0]).getString("scan"));
		assertEquals("CANOT_UPLOADxyzFILE_TYPE", new JSONObject(upload(newDocument(folders, "notes", "xyz", "N-1"), "false", "notes.xyz", "n".getBytes())).getString("OperationError"));
	}

	@Test
	void uploadInstrumentMakesAndChangesFolderInstruments() throws Exception
	{
		String[] folders = uploadFolders("Folders" + TAG);
		// A new folder instrument Batch with the document page1 goes to the draft folder. The
		// server adds DefaultDocOmniProcessOPOD beside the uploaded document.
		String reply = c.postMultipart("/servlet/ControllerServlet?requestCall=Component.omniProcessWizard.UploadInstrument", "Object", null,
				folderInstrument(folders, "Batch", null, "Batch", "B-1", new JSONArray(), "page1"), "isSubmitButtonPressed", null, "false",
				"page1.txt", "page1.txt", "first".getBytes()).body();
		assertEquals("{\"Success\":\"Folder is submitted successfully\"}", reply);
		String batch = id("F", "Batch", folders[0]);
		assertEquals(Map.of("page1", "txt", "DefaultDocOmniProcessOPOD", "txt"), documents(batch).toMap());
		String page1 = id("D", "page1", batch);
		// The edit lists page1 as deleted, renames Batch to Batch 2, adds page2 and submits. The
		// folder keeps its index but moves to the submit folder, its old name no longer resolves
		// in the draft folder, and page1 keeps its index in the user's trash folder read from the
		// session.
		JSONArray deleted = new JSONArray().put(new JSONObject().put("id", page1).put("ParentFolderIndex", batch));
		upload(folderInstrument(folders, "Batch", batch, "Batch 2", "B-2", deleted, "page2"), "true", "page2.txt", "second".getBytes());
		assertEquals(List.of(batch, "none"), List.of(id("F", "Batch 2", folders[1]), id("F", "Batch", folders[0])));
		assertEquals(Map.of("page2", "txt", "DefaultDocOmniProcessOPOD", "txt"), documents(batch).toMap());
		assertEquals(page1, id("D", "page1", c.session.getString("UserTrash")));
		// Two documents mean two file parts after the Object part, each with its name given twice,
		// in the order the instrument lists them.
		c.postMultipart("/servlet/ControllerServlet?requestCall=Component.omniProcessWizard.UploadInstrument", "Object", null,
				folderInstrument(folders, "Pair", null, "Pair", "P-1", new JSONArray(), "a", "b"), "isSubmitButtonPressed", null, "false",
				"a.txt", "a.txt", "A".getBytes(), "b.txt", "b.txt", "B".getBytes());
		assertEquals(Map.of("a", "txt", "b", "txt", "DefaultDocOmniProcessOPOD", "txt"), documents(id("F", "Pair", folders[0])).toMap());
		// The extra entry lacks isNameChanged and has an xyz extension; the upload answers
		// ErrorCode 20000.
		JSONObject odd = folderInstrument(folders, "Odd", null, "Odd", "O-1", new JSONArray());
		odd.getJSONObject("instrumentFolder").getJSONArray("documents").put(new JSONObject().put("id", JSONObject.NULL).put("name", "notes").put("ext", "xyz"));
		assertEquals(20000, new JSONObject(upload(odd, "false", "notes.xyz", "n".getBytes())).getInt("ErrorCode"));
	}

	@Test
	void searchFolderFindsByDataClassAndWritesAReport() throws Exception
	{
		String[] folders = uploadFolders("Search" + TAG);
		// Two folders are uploaded with the Invoice No values R-North and R-South, each holding
		// one document named after the folder.
		for (String name : List.of("North", "South"))
			upload(folderInstrument(folders, name, null, name, "R-" + name, new JSONArray(), name.toLowerCase()), "false", name.toLowerCase() + ".txt", name.getBytes());
		// Searches the draft folder and its subfolders for an Invoice No containing "R-", sorted
		// by name descending in batches of ten.
		JSONObject query = new JSONObject("{\"includeSubFolder\":\"true\",\"lookinfolderid\":\"" + folders[0] + "\",\"currentBatch\":\"1\",\"prevDocIndex\":\"0\","
				+ "\"maxHitCount\":true,\"generateReport\":\"false\",\"settings\":{\"sortOn\":{\"name\":\"Name\"},\"sortOrder\":\"Descending\",\"batchSize\":\"10\"},"
				+ "\"inputFields\":{\"general\":[{\"fieldValue\":\"*\"},{},{},{},{},{},{},{}],\"dataClass\":{\"dataClassName\":\"Invoice" + TAG + "\",\"dataClassId\":\""
				+ dataClass + "\",\"sortDDTField\":\"N\",\"dataClassFields\":[{\"name\":\"Invoice No\",\"id\":\"" + invoiceNo + "\",\"dataType\":\"S\",\"operator\":\"contains\","
				+ "\"fieldValue\":\"R-\",\"logicalOperator\":\"AND\"}]}}}");
		// The literal leaves general entries 1 to 7 as empty objects. The loop gives each of them
		// an empty fieldValue, so only entry 0 carries "*".
		for (int i = 1; i < 8; i++)
			query.getJSONObject("inputFields").getJSONArray("general").getJSONObject(i).put("fieldValue", "");
		// Element 0 of the reply holds the total, here "2", and the hits follow in sort order,
		// South before North, each with its field values.
		JSONArray found = new JSONArray(call("SearchConfiguration.SearchFolder", query));
		assertEquals(List.of("2", "South", "North", "R-South"), List.of(found.getJSONObject(0).getString("TotalNoOfRecords"), found.getJSONObject(1).getString("FolderName"),
				found.getJSONObject(2).getString("FolderName"), found.getJSONObject(1).getJSONArray("FieldArray").getJSONObject(0).getString("FieldValue")));
		// With generateReport on, element 0 names the report file, which is opened as a path on
		// the test's own file system, so the server and the test must share it. Column 0 holds the
		// folder name and column 5 the data class, and the report lists North before South under a
		// header row.
		String report = new JSONArray(call("SearchConfiguration.SearchFolder", query.put("generateReport", "true"))).getJSONObject(0).getString("ReportFileName");
		try (XSSFWorkbook book = new XSSFWorkbook(new FileInputStream(report)))
		{
			List<String> rows = new ArrayList<>();
			for (Row row : book.getSheetAt(0))
				rows.add(row.getCell(0).getStringCellValue() + "/" + row.getCell(5).getStringCellValue());
			assertEquals(List.of("Folder Name/Data Class", "North/Invoice" + TAG, "South/Invoice" + TAG), rows);
		}
		// query.put changes the same object, so this last request keeps generateReport "true" and
		// only swaps the look-in folder for 987654, which yields -50017.
		assertEquals(-50017, new JSONObject(call("SearchConfiguration.SearchFolder", query.put("lookinfolderid", "987654"))).getInt("ErrorCode"));
	}

	@Test
	void recordsManagementConfigurationsAreDraftedPublishedAndListed() throws Exception
	{
		// HR is type A and searches records and fileparts, while Fin is type B and searches
		// fileparts only; the listings show them with the different suffixes "- A - X" and "- B".
		JSONObject hr = new JSONObject("{\"rmsConfiguration\":{\"configurationName\":\"HR" + TAG + "\",\"type\":\"A\",\"searchOn\":[{\"value\":\"Record\",\"checked\":true},{\"value\":\"Filepart\",\"checked\":true}]}}");
		JSONObject fin = new JSONObject("{\"rmsConfiguration\":{\"configurationName\":\"Fin" + TAG + "\",\"type\":\"B\",\"searchOn\":[{\"value\":\"Filepart\",\"checked\":true}]}}");
		String hrFolder = reload(call("rms.api.AddConfigurationRMSDraft", hr))[1];
		String finFolder = reload(call("rms.api.AddConfigurationRMSDraft", fin))[1];
		// its quotes go to the server as &quot;: the configuration reads back as it was saved
		assertTrue(fin.similar(new JSONObject(call("omniProcessWizard.configDetailsOPWizard", new JSONObject().put("FolderIndex", finFolder)))));
		// The drafted HR is listed in the admin family with a draft type, and a second draft with
		// the same name returns -90006.
		assertEquals("RMSProcessFileDraft - A - X", list("RMSProcessConfigurationAdminSortByName", "HR" + TAG).getString("HR" + TAG));
		assertEquals(-90006, new JSONObject(call("rms.api.AddConfigurationRMSDraft", hr)).getInt("ErrorCode"));
		// The flags name each draft's folder. HR with isDraft false is published into the web
		// family, while Fin with isDraft true stays a draft in the admin family, so the web
		// listing of "*" + TAG holds only HR.
		hr.getJSONObject("rmsConfiguration").put("flags", new JSONObject().put("folderId", hrFolder).put("isDraft", false));
		fin.getJSONObject("rmsConfiguration").put("flags", new JSONObject().put("folderId", finFolder).put("isDraft", true));
		assertEquals("HR" + TAG, reload(call("rms.api.AddConfigurationRMS", hr))[0]);
		call("rms.api.AddConfigurationRMS", fin);
		assertEquals(Map.of("HR" + TAG, "RMSProcessFile - A - X"), list("RMSProcessConfigurationWebSortByName", "*" + TAG).toMap());
		assertEquals("RMSProcessFileDraft - B", list("RMSProcessConfigurationAdminSortByName", "Fin" + TAG).getString("Fin" + TAG));
		// Publishing Fin against folder 987654 returns -50017.
		fin.getJSONObject("rmsConfiguration").getJSONObject("flags").put("folderId", "987654");
		assertEquals(-50017, new JSONObject(call("rms.api.AddConfigurationRMS", fin)).getInt("ErrorCode"));
	}

	@Test
	void fileDocumentToFilePlanFilesTheDocumentsOrSaysWhyNot() throws Exception
	{
		// The filing names two documents by the indexes "1" and "2", a destination under
		// System_Criteria and the Invoice No value. A successful reply is exactly {"Status":0}.
		JSONObject filing = new JSONObject("{\"DestinationFolderId\":\"" + id("F", "System_Criteria", "0") + "\",\"DataDefIndex\":\"" + dataClass
				+ "\",\"DataDefName\":\"Invoice" + TAG + "\",\"PhysicalCopy\":\"Does not exist\",\"documents\":[{\"DocumentIndex\":\"1\"},{\"DocumentIndex\":\"2\"}],"
				+ "\"fieldList\":[{\"IndexId\":\"" + invoiceNo + "\",\"IndexType\":\"S\",\"IndexValue\":\"INV-1\",\"IndexName\":\"Invoice No\",\"IndexLength\":\"50\",\"IndexAttribute\":\"0\"}]}");
		assertEquals("{\"Status\":0}", call("rms.api.FileDocumentToFilePlan", filing));
		// With destination "0", both Status and ErrorCode carry -1302.
		JSONObject refused = new JSONObject(call("rms.api.FileDocumentToFilePlan", filing.put("DestinationFolderId", "0")));
		assertEquals(List.of(-1302, -1302), List.of(refused.getInt("Status"), refused.getInt("ErrorCode")));
	}

	@Test
	void downloadSummaryDrawsTheProcessAsAPdf() throws Exception
	{
		// A new user is made so that the summary is fetched under a login other than the
		// supervisor's. Its own HttpClient and CookieManager keep that user's cookies apart from
		// the shared client.
		admin("<NGOAddUser_Input><Option>NGOAddUser</Option><CabinetName>dmscab</CabinetName><UserDBId>" + c.session.getString("UserDbId")
				+ "</UserDBId><UserName>planner" + TAG + "</UserName><Password>plan123</Password></NGOAddUser_Input>");
		HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
		String base = Harness.get().baseUrl + "/servlet/";
		// Element 1 of the login reply carries the omnidocsUID, which the download request passes
		// as OD_UID.
		JSONArray login = new JSONArray(http.send(HttpRequest.newBuilder(URI.create(base + "LoginServlet?newFilter=1")).header("Content-Type", "application/json")
				.POST(HttpRequest.BodyPublishers.ofString(Client.loginJson("planner" + TAG, "plan123").toString())).build(), HttpResponse.BodyHandlers.ofString()).body());
		String steps = "[{\"stepName\":\"Check\",\"stepGroups\":\"Checkers\",\"stepActions\":[{\"actionName\":\"Accept\",\"actionPath\":\"//dmscab/Accepted\"}]}]";
		// Describes a folder process with one Check step whose Accept action moves to
		// //dmscab/Accepted. steps is JSON text and is URL-encoded like the process name and the
		// look-in folder.
		String form = "processType=Folder&processName=" + Client.enc("Invoice QC") + "&lookinfolder=" + Client.enc("//dmscab") + "&dataclass=Invoice&objectName=Invoice"
				+ "&uploadMethods=CSV&uploadGroups=Everyone&steps=" + Client.enc(steps);
		HttpResponse<byte[]> pdf = http.send(HttpRequest.newBuilder(URI.create(base + "DownloadSummary?OD_UID=" + login.getJSONObject(1).getString("omnidocsUID")))
				.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form)).build(), HttpResponse.BodyHandlers.ofByteArray());
		// The file name in Content-Disposition comes from processName. Page 1 of the PDF, read
		// with iText, must name the step group and spell out the Accept move.
		assertEquals("attachment; filename=\"Invoice QC.pdf\"", pdf.headers().firstValue("Content-Disposition").orElse(""));
		String text = PdfTextExtractor.getTextFromPage(new PdfReader(pdf.body()), 1);
		assertTrue(text.contains("Checkers") && text.contains("If action is Accept then move to location //dmscab/Accepted"), text);
		// The same form cut just before &steps=, so with no steps field, makes the supervisor's
		// request fail with status 500.
		assertEquals(500, c.postForm("/servlet/DownloadSummary?" + c.uid(), form.substring(0, form.indexOf("&steps="))).statusCode());
	}

	/** A web-API component as those who deploy the web app supply them: it answers the user and the application configuration. */
	public static class EchoComponent extends WebApiComponentBase
	{
		/**
		 * Set by initializeObject and read by generateOutputParameterlist; the request and the
		 * session are not kept.
		 */
		private EWSessionBean sessionBean;
		private String configuration;

		/**
		 * Must be called before generateOutputParameterlist, which reads both stored fields.
		 */
		public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session, String configuration)
		{
			this.sessionBean = sessionBean;
			this.configuration = configuration;
		}

		/**
		 * Has nothing to prepare, since the reply is built straight from the stored fields.
		 */
		public void generateInputXml()
		{
		}

		/**
		 * Joins the logged-in user's name and the configuration text with a space. The test sees
		 * "supervisor <?xml...", so the configuration arrives as XML holding
		 * ApplicationConfiguration.
		 */
		public String generateOutputParameterlist() throws Exception
		{
			return sessionBean.getLoggedInUser().getUserName() + " " + configuration;
		}
	}

	@Test
	void webApiControllerRunsOnlyWebApiComponents() throws Exception
	{
		// The nested class is named by Class.getName, so requestCall carries its binary name with
		// "$". The controller loads that class and runs it for the supervisor.
		String echo = c.get("/servlet/WebApiControllerServlet?" + c.uid() + "&requestCall=" + EchoComponent.class.getName()).body();
		assertTrue(echo.startsWith("supervisor <?xml") && echo.contains("<ApplicationConfiguration>"), echo);
		// A component that is not a WebApiComponentBase is refused with a Status naming both
		// classes. A name that is no class comes back in Status with "<" and ">" escaped as &lt;
		// and &gt;.
		assertEquals("{\"Status\":\"Component.PingServerJSON is not a cyneRel.WebApiComponentBase\"}",
				c.get("/servlet/WebApiControllerServlet?" + c.uid() + "&requestCall=Component.PingServerJSON").body());
		assertEquals("{\"Status\":\"java.util.List&lt;String&gt;\"}",
				c.get("/servlet/WebApiControllerServlet?" + c.uid() + "&requestCall=" + Client.enc("java.util.List<String>")).body());
	}
}
