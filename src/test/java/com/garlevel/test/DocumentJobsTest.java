/*
 * Runs the document jobs of the web component end to end over HTTP against the server that Harness
 * provides. A GreenMail SMTP server is started once for the whole class, so that forwarded mail
 * can be read back. Each test builds a Browser, which logs in as supervisor and keeps the session
 * cookie in its own cookie store. The test then uploads documents through the Browser, finds them
 * again by name through the document list, and runs the job under test on their indexes. All tests
 * share the cabinet and the mail server, so document names carry a per-test marker such as U1 or
 * Copy5, and mail is counted from a total taken just before the send.
 */
package com.garlevel.test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeMessage;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.CookieManager;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Area 3: documents: upload, list, copy, shortcuts, delete, index values, notes, forward by mail. */
class DocumentJobsTest
{
	/** The mail server the ini names (127.0.0.1:2525), with the account the ini logs in as. */
	static GreenMail mail;

	/**
	 * Runs once before any test, so every forward job in the class talks to this one server;
	 * setUser registers the login the server's mail settings use, so its authentication is
	 * accepted.
	 */
	@BeforeAll
	static void startMail()
	{
		mail = new GreenMail(new ServerSetup(2525, "127.0.0.1", "smtp"));
		mail.setUser("omnidocs@localhost", "omnidocs", "mailpass");
		mail.start();
	}

	/**
	 * Runs after the last test and releases port 2525, so a later run in the same machine can bind
	 * it again.
	 */
	@AfterAll
	static void stopMail()
	{
		mail.stop();
	}

	/** A logged-in browser that can also send multipart uploads. */
	static class Browser
	{
		/**
		 * Each Browser has its own cookie store, so the session cookie set by the login is sent
		 * again with every later job; uploadHead reads this same store to copy the cookie into a
		 * raw request.
		 */
		final HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
		/**
		 * Ends with the component prefix; job and upload append a component name such as
		 * "Document.documentList" to complete the requestCall value.
		 */
		final String base = Harness.get().baseUrl + "/servlet/ControllerServlet?requestCall=Component.OmniDocsWeb.";
		final JSONObject session;

		/**
		 * Posts the supervisor login JSON and keeps element 1 of the reply array as the session;
		 * UserInbox, UserSentItem and UserTrash are read from it later, and a reply without that
		 * element makes getJSONObject throw, failing the test at construction.
		 */
		Browser() throws Exception
		{
			String login = Client.loginJson("supervisor", Client.SUPERVISOR_PASSWORD).toString();
			session = new JSONArray(send(HttpRequest.newBuilder(URI.create(Harness.get().baseUrl + "/servlet/LoginServlet?newFilter=1"))
					.header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(login)))).getJSONObject(1);
		}

		String send(HttpRequest.Builder request) throws Exception
		{
			// Blocks until the reply arrives and returns its body as text whatever the HTTP
			// status, so callers decide from the JSON alone.
			return http.send(request.build(), HttpResponse.BodyHandlers.ofString()).body();
		}

		String job(String component, String json) throws Exception
		{
			// Returns the raw text rather than parsed JSON, so tests can compare exact replies
			// such as {"Status":"0"} or parse them when needed.
			return send(HttpRequest.newBuilder(URI.create(base + component)).header("Content-Type", "application/json")
					.POST(HttpRequest.BodyPublishers.ofString(json)));
		}

		JSONObject upload(String folder, String docName, byte[] content, String more) throws Exception
		{
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// Writes the two parts of a single document, then upload(body) closes the multipart
			// body and sends it.
			parts(body, folder, docName, content, more);
			return upload(body);
		}

		/** Adds the props and file parts of one document to a multipart body. */
		static void parts(ByteArrayOutputStream body, String folder, String docName, byte[] content, String more) throws IOException
		{
			// Built by concatenation with no escaping, so folder, docName and more must hold no
			// quotes; more is inserted inside the object as it stands and must start with a comma,
			// e.g. ",\"fieldList\":[]", or be empty.
			String props = "{\"FolderIndex\":\"" + folder + "\",\"ImageVolumeIndex\":\"1\",\"docName\":\"" + docName + "\"" + more + "}";
			// The props part ends with the boundary line that opens the file part; a blank line
			// (CRLF CRLF) separates each part's headers from its content.
			body.write(("--XyZ\r\nContent-Disposition: form-data; name=\"props\"\r\n\r\n" + props + "\r\n--XyZ\r\n"
					+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + docName + "\"\r\n"
					+ "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			body.write(content);
			// Ends the file content; the next boundary, written by another parts call or by
			// upload(body), follows directly, so several documents can share one body.
			body.write("\r\n".getBytes(StandardCharsets.UTF_8));
		}

		JSONObject upload(ByteArrayOutputStream body) throws Exception
		{
			// Appends the closing boundary, so the body must already hold at least one document's
			// parts and cannot take more afterwards.
			body.write("--XyZ--\r\n".getBytes(StandardCharsets.UTF_8));
			return new JSONObject(send(HttpRequest.newBuilder(URI.create(base + "UploadDocument"))
					.header("Content-Type", "multipart/form-data; boundary=XyZ").POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray()))));
		}

		/**
		 * Sends only the head of an upload of that many bytes, asking to continue as a browser may, so
		 * a request refused unread gets its reply; returns the reply's JSON.
		 */
		JSONObject uploadHead(long length) throws Exception
		{
			// Speaks HTTP over a plain socket because the body is never sent; the reply must come
			// from the headers alone.
			URI uri = URI.create(base + "UploadDocument");
			try (Socket socket = new Socket(uri.getHost(), uri.getPort()))
			{
				// A 20 s read timeout makes the test fail with a SocketTimeoutException instead of
				// hanging if the server waits for the promised body.
				socket.setSoTimeout(20000);
				// The raw socket bypasses the HttpClient, so the session cookies for this URI are
				// copied from its store and joined with "; " into one Cookie header.
				String cookies = ((CookieManager) http.cookieHandler().get()).getCookieStore().get(uri).stream().map(Object::toString).collect(Collectors.joining("; "));
				// Content-Length announces length bytes that never follow; Expect: 100-continue
				// lets the server answer before reading them, and Connection: close makes the
				// server end the stream after its reply.
				socket.getOutputStream().write(("POST " + uri.getRawPath() + "?" + uri.getRawQuery() + " HTTP/1.1\r\nHost: " + uri.getAuthority() + "\r\nCookie: " + cookies
						+ "\r\nContent-Type: multipart/form-data; boundary=XyZ\r\nContent-Length: " + length + "\r\nExpect: 100-continue\r\nConnection: close\r\n\r\n")
						.getBytes(StandardCharsets.UTF_8));
				// Reads until the server closes the connection, which Connection: close above asks
				// for.
				String reply = new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
				// Drops the status line, the headers and any chunk-size lines by keeping the text
				// from the first '{' to the last '}'.
				return new JSONObject(reply.substring(reply.indexOf('{'), reply.lastIndexOf('}') + 1));
			}
		}

		JSONObject list(String folder, String more) throws Exception
		{
			// more is inserted inside the request object as it stands, like in parts, so it starts
			// with a comma.
			return new JSONObject(job("Document.documentList", "{\"FolderIndex\":\"" + folder + "\"" + more + "}"));
		}

		/** The folder's document of that name, or null. */
		JSONObject find(String folder, String name) throws Exception
		{
			// Only the documents that the default listing returns are scanned, and the first exact
			// name match wins if names repeat.
			for (Object document : list(folder, "").getJSONArray("Documents"))
				if (((JSONObject) document).getString("DocumentName").equals(name))
					return (JSONObject) document;
			return null;
		}

		String uploaded(String folder, String docName, byte[] content) throws Exception
		{
			// Fails the test at once when the upload is not accepted, rather than leaving find to
			// return null.
			assertEquals("0", upload(folder, docName, content, "").getString("Status"));
			// The listed name drops the extension: "Scan U1.tif" is looked up as "Scan U1".
			// docName must contain a dot, and a document that is not found makes getString throw a
			// NullPointerException.
			return find(folder, docName.substring(0, docName.lastIndexOf('.'))).getString("DocumentIndex");
		}

		String inbox()
		{
			// Index of the logged-in user's inbox folder, taken from the login reply.
			return session.getString("UserInbox");
		}
	}

	static byte[] tiff(int pages) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Takes the first TIFF writer that ImageIO offers; the standard library has one built in.
		ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
		try (ImageOutputStream out = ImageIO.createImageOutputStream(bytes))
		{
			writer.setOutput(out);
			writer.prepareWriteSequence(null);
			// One page per loop; widths 20, 21, 22 … make each page differ, so tiff(3) yields a
			// three-page file.
			for (int i = 0; i < pages; i++)
				writer.writeToSequence(new IIOImage(new BufferedImage(20 + i, 10, BufferedImage.TYPE_INT_RGB), null, null), null);
			writer.endWriteSequence();
		}
		return bytes.toByteArray();
	}

	static byte[] image(String format) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// One black 30×20 image; the tests pass "bmp" and "jpg".
		ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), format, bytes);
		return bytes.toByteArray();
	}

	/** Two seconds of silence as WAVE. */
	static byte[] wav() throws IOException
	{
		// 8000 frames a second, 8-bit signed mono little-endian, so each frame is one byte.
		javax.sound.sampled.AudioFormat format = new javax.sound.sampled.AudioFormat(8000, 8, 1, true, false);
		ByteArrayOutputStream wav = new ByteArrayOutputStream();
		// 16000 zero bytes make 16000 frames; at 8000 frames a second that is 16000 / 8000 = 2
		// seconds.
		javax.sound.sampled.AudioSystem.write(new javax.sound.sampled.AudioInputStream(new java.io.ByteArrayInputStream(new byte[16000]), format, 16000),
				javax.sound.sampled.AudioFileFormat.Type.WAVE, wav);
		return wav.toByteArray();
	}

	static byte[] text(String text)
	{
		return text.getBytes(StandardCharsets.UTF_8);
	}

	@Test
	void uploadAddsTheFileAsADocumentOfTheFolder() throws Exception
	{
		Browser browser = new Browser();
		assertEquals("0", browser.upload(browser.inbox(), "Scan U1.tif", tiff(3), "").getString("Status"));
		JSONObject scan = browser.find(browser.inbox(), "Scan U1");
		assertEquals("3", scan.getString("NoOfPages"));
		assertEquals("I", scan.getString("DocumentType"));
		assertEquals("tif", scan.getString("CreatedByAppName"));
		assertEquals("supervisor", scan.getString("Owner"));
		assertTrue(scan.getString("ISIndex").endsWith("#1"), scan.toString());
		// a bitmap is stored converted to TIFF
		browser.upload(browser.inbox(), "Drawing U1.bmp", image("bmp"), "");
		assertEquals("tif", browser.find(browser.inbox(), "Drawing U1").getString("CreatedByAppName"));
	}

	@Test
	void uploadSkipsFilesItsRulesRefuse() throws Exception
	{
		Browser browser = new Browser();
		String folder = browser.inbox();
		// the type table refuses .exe and HTML needs EnableHtml: refused as unsupported; an empty
		// file is skipped; a bitmap that cannot be converted fails; none is added
		for (String[] file : new String[][] {{"Tool U2.exe", "MZ", "4"}, {"Empty U2.txt", "", "0"}, {"Page U2.txt", "<html><body>x</body></html>", "4"},
				{"Broken U2.bmp", "BM not a bitmap", "2"}})
		{
			// file[2] is the expected Status; the name without its extension must then be absent
			// from the folder.
			assertEquals(file[2], browser.upload(folder, file[0], text(file[1]), "").getString("Status"));
			assertNull(browser.find(folder, file[0].substring(0, file[0].lastIndexOf('.'))));
		}
		// content that is not what its extension says is refused as such
		assertEquals("4", browser.upload(folder, "Fake U2.pdf", text("not a pdf"), "").getString("Status"));
		assertNull(browser.find(folder, "Fake U2"));
		// a folder that does not exist
		assertEquals("2", browser.upload("9999", "Lost U2.txt", text("x"), "").getString("Status"));
		// a request over FileSizeMB (10)
		assertEquals("3", browser.uploadHead(11 * 1024 * 1024).getString("Status"));
	}

	@Test
	void uploadOfAudioKeepsItsMediaMetadata() throws Exception
	{
		Browser browser = new Browser();
		String index = browser.uploaded(browser.inbox(), "Tone U3.wav", wav());
		// Filtering by DocumentIndex returns just this document, and MetaDataAlsoFlag Y adds its
		// media metadata fields.
		JSONObject tone = browser.list(browser.inbox(), ",\"DocumentIndex\":\"" + index + "\",\"MetaDataAlsoFlag\":\"Y\"").getJSONArray("Documents").getJSONObject(0);
		assertEquals("U", tone.getString("DocumentType"));
		assertEquals(2, tone.getInt("MediaMetadataCount"));
		// The test does not rely on the order of the two metadata slots: it reads slot 0 when slot
		// 0 is named Duration, otherwise slot 1.
		String duration = tone.getString("metaDataFieldName_0").equals("Duration") ? tone.getString("MetadataValue_0") : tone.getString("MetadataValue_1");
		// The two-second WAVE from wav() is expected to show as 00:00:02.
		assertEquals("00:00:02", duration);
	}

	@Test
	void uploadOfSeveralFilesGivesEachOnlyItsOwnFields() throws Exception
	{
		Browser browser = new Browser();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// Both documents go in one body to folder "0"; only the first carries a field for index 7.
		Browser.parts(body, "0", "Tone U13.wav", wav(), ",\"fieldList\":[{\"IndexId\":\"7\",\"IndexType\":\"S\",\"IndexValue\":\"u13\"}]");
		Browser.parts(body, "0", "Text U13.txt", text("plain"), ",\"fieldList\":[]");
		assertEquals("0", browser.upload(body).getString("Status"));
		// Linked Y on the first and N on the second shows that the first document's fields were
		// not applied to the second.
		assertEquals("Y", browser.find("0", "Tone U13").getString("Linked"));
		assertEquals("N", browser.find("0", "Text U13").getString("Linked"));
	}

	@Test
	void documentListPagesForwardAndBack() throws Exception
	{
		Browser browser = new Browser();
		String folder = browser.session.getString("UserSentItem");
		// Uploaded out of order (D, B, E, A, C), so the pages below show the server's sort and not
		// the upload order.
		for (String name : new String[] {"D", "B", "E", "A", "C"})
			browser.uploaded(folder, "P4 " + name + ".txt", text(name));
		String page = ",\"NoOfRecordsToFetch\":\"2\",\"OrderBy\":\"Name\",\"SortOrder\":\"A\"";
		JSONObject first = browser.list(folder, page);
		assertEquals("5", first.getJSONObject("DocumentListData").getString("TotalNoOfRecords"));
		assertEquals("2", first.getJSONObject("DocumentListData").getString("noOfRecordsFetched"));
		// Two per page in name order, ascending: the first page is A, B.
		assertEquals(List.of("P4 A", "P4 B"), names(first));
		JSONObject b = first.getJSONArray("Documents").getJSONObject(1);
		// Next continues after the last row shown, given by both its DocumentIndex and its sort
		// value "P4 B", which gives C, D.
		JSONObject second = browser.list(folder, page + ",\"BatchOption\":\"Next\",\"PreviousIndex\":\"" + b.getString("DocumentIndex") + "\",\"LastSortField\":\"P4 B\"");
		assertEquals(List.of("P4 C", "P4 D"), names(second));
		JSONObject c = second.getJSONArray("Documents").getJSONObject(0);
		// Prev goes back from the first row of the second page (C) and yields A, B again, still in
		// ascending order.
		JSONObject back = browser.list(folder, page + ",\"BatchOption\":\"Prev\",\"PreviousIndex\":\"" + c.getString("DocumentIndex") + "\",\"LastSortField\":\"P4 C\"");
		assertEquals(List.of("P4 A", "P4 B"), names(back));
		assertEquals(List.of("P4 E", "P4 D", "P4 C"), names(browser.list(folder, ",\"NoOfRecordsToFetch\":\"3\",\"OrderBy\":\"Name\",\"SortOrder\":\"D\"")));
		// Read with get().toString() so it matches whether the reply holds the code as a number or
		// as a string.
		assertEquals("-50017", new JSONObject(browser.job("Document.documentList", "{\"FolderIndex\":\"9999\"}")).get("ErrorCode").toString());
		assertTrue(browser.list(folder, ",\"IncludeReference\":\"Y\"").has("ReferenceFolders"));
	}

	static List<String> names(JSONObject list)
	{
		List<String> names = new ArrayList<>();
		// Keeps the server's order, so the assertions above check the sort as well as the content.
		for (Object document : list.getJSONArray("Documents"))
			names.add(((JSONObject) document).getString("DocumentName"));
		return names;
	}

	@Test
	void copyDocumentCopiesEachListedDocument() throws Exception
	{
		Browser browser = new Browser();
		String one = browser.uploaded("0", "Copy5 One.txt", text("one"));
		String two = browser.uploaded("0", "Copy5 Two.txt", text("two"));
		// documentId joins several indexes with '#'; both are copied into the inbox in one call.
		assertEquals("{\"Status\":\"0\"}", browser.job("Document.CopyDocument", "{\"CopyDocument\":{\"documentId\":\"" + one + "#" + two + "\",\"toId\":\"" + browser.inbox() + "\",\"parentId\":\"0\"}}"));
		JSONObject copy = browser.find(browser.inbox(), "Copy5 Two");
		// The copy gets a new index while the original stays in folder "0".
		assertTrue(!copy.getString("DocumentIndex").equals(two) && browser.find("0", "Copy5 Two") != null);
		// some of the list missing: the server's warning 50015; all missing: refused
		assertEquals("50015", new JSONObject(browser.job("Document.CopyDocument", "{\"CopyDocument\":{\"documentId\":\"" + one + "#99999\",\"toId\":\"" + browser.inbox() + "\",\"parentId\":\"0\"}}")).getString("ErrorCode"));
		assertEquals("-50018", new JSONObject(browser.job("Document.CopyDocument", "{\"CopyDocument\":{\"documentId\":\"99999\",\"toId\":\"" + browser.inbox() + "\",\"parentId\":\"0\"}}")).get("ErrorCode").toString());
	}

	@Test
	void createShortcutListsTheDocumentInTheFolder() throws Exception
	{
		Browser browser = new Browser();
		String one = browser.uploaded("0", "Short6 One.txt", text("one"));
		String two = browser.uploaded("0", "Short6 Two.txt", text("two"));
		String three = browser.uploaded("0", "Short6 Three.txt", text("three"));
		String both = one + "#" + two;
		// The reply counts the shortcuts made: 2 for the two ids given.
		assertEquals("{\"Status\":\"0\",\"success\":2}", browser.job("Document.CreateShortcut", "{\"CreateShortcut\":{\"documentId\":\"" + both + "\",\"toId\":\"" + browser.inbox() + "\"}}"));
		JSONObject shortcut = browser.find(browser.inbox(), "Short6 Two");
		assertEquals("Y", shortcut.getString("ReferenceFlag"));
		// A shortcut keeps the original's DocumentIndex and ParentFolderIndex "0", and
		// ReferenceFlag marks it as a reference.
		assertEquals(two, shortcut.getString("DocumentIndex"));
		assertEquals("0", shortcut.getString("ParentFolderIndex"));
		// Three is new and one already has a shortcut in the inbox, so one of the two fails with
		// -50019.
		JSONObject again = new JSONObject(browser.job("Document.CreateShortcut", "{\"CreateShortcut\":{\"documentId\":\"" + three + "#" + one + "\",\"toId\":\"" + browser.inbox() + "\"}}"));
		assertEquals(1, again.getInt("failure"));
		assertEquals("-50019", again.getString("Status"));
		assertTrue(again.getString("ErrorCode").contains("already in folder"), again.toString());
	}

	@Test
	void deleteReferencesRemovesOnlyTheShortcuts() throws Exception
	{
		Browser browser = new Browser();
		String one = browser.uploaded("0", "Ref7 One.txt", text("one"));
		String two = browser.uploaded("0", "Ref7 Two.txt", text("two"));
		browser.job("Document.CreateShortcut", "{\"CreateShortcut\":{\"documentId\":\"" + one + "#" + two + "\",\"toId\":\"" + browser.inbox() + "\"}}");
		String delete = "{\"DeleteReferecne\":{\"documentId\":\"" + one + "#" + two + "\",\"parentId\":\"" + browser.inbox() + "\"}}";
		// Removes both shortcuts from the inbox; the documents themselves stay in folder "0" with
		// their indexes.
		assertEquals("{\"Status\":\"0\"}", browser.job("Document.DeleteReferences", delete));
		assertNull(browser.find(browser.inbox(), "Ref7 One"));
		assertEquals(one, browser.find("0", "Ref7 One").getString("DocumentIndex"));
		// only the first still has a shortcut: the second's refusal is reported, not a success
		browser.job("Document.CreateShortcut", "{\"CreateShortcut\":{\"documentId\":\"" + one + "\",\"toId\":\"" + browser.inbox() + "\"}}");
		assertEquals("{\"Status\":\"-50020\"}", browser.job("Document.DeleteReferences", delete));
	}

	@Test
	void deleteDocumentMovesTheDocumentsToTheTrash() throws Exception
	{
		Browser browser = new Browser();
		String one = browser.uploaded("0", "Del8 One.txt", text("one"));
		String two = browser.uploaded("0", "Del8 Two.txt", text("two"));
		// Both ids go in one call with parentId "0", the folder they are taken from.
		assertEquals("{\"Status\":\"0\"}", browser.job("Document.DeleteDocument", "{\"DeleteDocument\":{\"documentId\":\"" + one + "#" + two + "\",\"parentId\":\"0\"}}"));
		assertNull(browser.find("0", "Del8 One"));
		// The deleted document is expected in the user's Trash folder under its old index.
		assertEquals(two, browser.find(browser.session.getString("UserTrash"), "Del8 Two").getString("DocumentIndex"));
		JSONObject missing = new JSONObject(browser.job("Document.DeleteDocument", "{\"DeleteDocument\":{\"documentId\":\"99999\",\"parentId\":\"0\"}}"));
		assertTrue(missing.getString("ErrorCode").contains("Document does not exist."), missing.toString());
		// one of two missing: the server's warning 50015
		String three = browser.uploaded("0", "Del8 Three.txt", text("three"));
		// Here the warning is read from Status, whereas the copy test reads it from ErrorCode.
		assertEquals("50015", new JSONObject(browser.job("Document.DeleteDocument", "{\"DeleteDocument\":{\"documentId\":\"" + three + "#99999\",\"parentId\":\"0\"}}")).getString("Status"));
	}

	@Test
	void deleteLinkedDocumentClearsTheIndexValueInBothDirections() throws Exception
	{
		Browser browser = new Browser();
		String field = ",\"fieldList\":[{\"IndexId\":\"7\",\"IndexType\":\"S\",\"IndexValue\":\"win1234\"}]";
		// Index 7 with value win1234 is set at upload, which makes the document Linked.
		assertEquals("0", browser.upload("0", "Link9.txt", text("linked"), field).getString("Status"));
		JSONObject linked = browser.find("0", "Link9");
		assertEquals("Y", linked.getString("Linked"));
		String unlink = "{\"DocumentIndex\":\"" + linked.getString("DocumentIndex") + "\",\"Fields\":[{\"IndexID\":\"7\",\"IndexValue\":\"win1234\",\"IndexType\":\"S\"}]}";
		// the reverse link (object win1234) does not exist: the server's -50132 counts as done
		assertEquals("{\"Status\":\"Success\"}", browser.job("Document.DeleteLinkedDocument", unlink));
		assertEquals("N", browser.find("0", "Link9").getString("Linked"));
		// A field without IndexValue and IndexType is rejected with a parse error status.
		assertEquals("{\"Status\":\"Error parsing JSON request string\"}", browser.job("Document.DeleteLinkedDocument", "{\"DocumentIndex\":\"1\",\"Fields\":[{\"IndexID\":\"7\"}]}"));
	}

	@Test
	void notesAreAddedToPagesAndListedByPage() throws Exception
	{
		Browser browser = new Browser();
		// Two pages, so notes can be added to pages 1 and 2, and page 3 does not exist.
		String index = browser.uploaded(browser.inbox(), "Notes10.tif", tiff(2));
		// Filled by String.format with page number, note text and group-name suffix.
		String note = "{\"DocumentIndex\":\"" + index + "\",\"AccessType\":\"S\",\"PageNo\":\"%s\",\"NotesBuffer\":\"%s\",\"LoginRights\":\"111\",\"StepName\":\"Review\",\"AnnotGroupName\":\"N%s\"}";
		assertEquals("{\"Status\":\"Successful\"}", browser.job("Annotation.AddNotes", String.format(note, "1", "first", "1")));
		assertEquals("{\"Status\":\"Successful\"}", browser.job("Annotation.AddNotes", String.format(note, "2", "second", "2")));
		// Page 3 of a two-page document is expected to be refused with -50022.
		assertEquals("-50022", new JSONObject(browser.job("Annotation.AddNotes", String.format(note, "3", "none", "3"))).get("ErrorCode").toString());
		String view = "{\"DocumentIndex\":\"" + index + "\",\"PageNo\":\"%s\",\"PrevAnnotIndex\":\"0\",\"VersionNo\":\"1.0\",\"NoOfRecordsToFetch\":\"10\",\"SortOrder\":\"%s\",\"AnnotationType\":\"N\"}";
		// PageNo 0 lists the notes of all pages; descending order puts the page-2 note first.
		JSONArray all = new JSONObject(browser.job("Annotation.ViewNotes", String.format(view, "0", "D"))).getJSONArray("AnnotationsList");
		assertEquals(2, all.length());
		// The stored group name is "StepName-user " followed by the name given: "Review-supervisor
		// N2".
		assertEquals("Review-supervisor N2", all.getJSONObject(0).getString("AnnotGroupName"));
		// Page 2 in ascending order returns only the note added to page 2.
		JSONArray second = new JSONObject(browser.job("Annotation.ViewNotes", String.format(view, "2", "A"))).getJSONArray("AnnotationsList");
		assertEquals(1, second.length());
		assertEquals("second", second.getJSONObject(0).getString("AnnotationBuffer"));
		assertEquals("Y", browser.find(browser.inbox(), "Notes10").getString("Annotated"));
	}

	@Test
	void forwardDocMailsTheStoredContentAsAttachments() throws Exception
	{
		Browser browser = new Browser();
		byte[] jpeg = image("jpg");
		String photo = browser.uploaded("0", "Photo11.jpg", jpeg);
		String notes = browser.uploaded("0", "Notes11.txt", text("some notes"));
		// The image id of each document is the part of its ISIndex before '#'; it is given in the
		// same order as DocIdList.
		String[] images = {browser.find("0", "Photo11").getString("ISIndex").split("#")[0], browser.find("0", "Notes11").getString("ISIndex").split("#")[0]};
		// Lists are comma-separated except DocNameList, which uses '$'; the subject is sent
		// URL-encoded and is expected back decoded as "Two documents".
		JSONObject forward = new JSONObject().put("ForwardDocument", new JSONObject().put("DocIdList", photo + "," + notes)
				.put("DocNameList", "Photo11$Notes11").put("ExtensionList", "jpg,txt").put("ImageId", images[0] + "," + images[1])
				.put("VolId", "1,1").put("DocSizeList", "5").put("txtToAddress", "bob@example.com").put("txtCcList", "")
				.put("txtBCCList", "").put("txtMessage", "FYI").put("notifyURL", "").put("linkurl", "").put("LinkCheck", "N")
				.put("txtSubject", "Two%20documents"));
		// Messages from earlier tests stay in GreenMail, so only those after this count belong to
		// this test.
		int before = mail.getReceivedMessages().length;
		// Anything printed in this JVM while the job runs is captured, so the check below can scan
		// it.
		java.io.PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new java.io.PrintStream(printed, true));
		try
		{
			assertEquals("Successfull", browser.job("Document.ForwardDoc", forward.toString()));
		}
		finally
		{
			// Restored in finally, so a failing job does not leave standard output redirected for
			// later tests.
			System.setOut(out);
		}
		// the mail server dialogue, with the login, is not printed
		assertTrue(!printed.toString().contains("AUTH"), printed.toString());
		MimeMessage message = mail.getReceivedMessages()[before];
		assertEquals("Two documents", message.getSubject());
		// Part 0 is the message text; the attachments follow in DocIdList order, so three parts in
		// all.
		Multipart parts = (Multipart) message.getContent();
		assertEquals(3, parts.getCount());
		assertEquals("Photo11.jpg", parts.getBodyPart(1).getFileName());
		assertTrue(parts.getBodyPart(1).getContentType().startsWith("image/jpeg"), parts.getBodyPart(1).getContentType());
		// The attachment must match the uploaded JPEG byte for byte.
		assertArrayEquals(jpeg, parts.getBodyPart(1).getInputStream().readAllBytes());
		assertEquals("some notes", new String(parts.getBodyPart(2).getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		// content the image server does not have: nothing is sent
		forward.getJSONObject("ForwardDocument").put("ImageId", "99999,99998");
		assertTrue(browser.job("Document.ForwardDoc", forward.toString()).contains("could not be sent"));
		// Only the one message from the first send is new.
		assertEquals(before + 1, mail.getReceivedMessages().length);
	}

	@Test
	void forwardDocWithLinksFillsTheTemplatesAndRespectsTheLimits() throws Exception
	{
		Browser browser = new Browser();
		String index = browser.uploaded("0", "Link12.txt", text("x"));
		String image = browser.find("0", "Link12").getString("ISIndex").split("#")[0];
		// Both entries point to the same document; "A&B" checks that names are HTML-escaped in the
		// links.
		JSONObject links = new JSONObject().put("DocIdList", index + "," + index).put("DocNameList", "A&B$Second").put("ExtensionList", "txt,txt")
				.put("ImageId", image + "," + image).put("VolId", "1,1").put("DocSizeList", "1").put("txtToAddress", "bob@example.com,ann@example.com")
				.put("txtCcList", "").put("txtBCCList", "").put("txtMessage", "See").put("LinkCheck", "Y").put("txtSubject", "Links")
				.put("notifyURL", "http://a/x?Doc=1###http://a/x?Doc=2").put("linkurl", "http://host/omnidocs/web");
		int before = mail.getReceivedMessages().length;
		assertEquals("Successfull", browser.job("Document.ForwardDoc", new JSONObject().put("ForwardDocument", links).toString()));
		MimeMessage message = mail.getReceivedMessages()[before];
		assertEquals(2, message.getAllRecipients().length);
		// Body part 1 holds the HTML text with the links.
		String html = (String) ((Multipart) message.getContent()).getBodyPart(1).getContent();
		assertTrue(html.contains("<a href=\"http://host/omnidocs/web?Doc=1\">A&amp;B</a>") && html.contains("?Doc=2\">Second</a>"), html);
		// over MaxNumberOfDocumentsInEmail (5): the job reports the failure and sends nothing
		links.put("DocIdList", "1,2,3,4,5,6");
		assertTrue(browser.job("Document.ForwardDoc", new JSONObject().put("ForwardDocument", links).toString()).contains("could not be sent"));
		// before + 2 is the one send above delivered to its two recipients, each kept as a message
		// by GreenMail.
		assertEquals(before + 2, mail.getReceivedMessages().length);
	}
}
