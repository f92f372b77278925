/*
 * Exercises stamp handling on the running server: registering uploaded images as stamps, listing
 * them, serving a stamp image as stored or as PDF, building the combined stamp file, and deleting
 * stamps. Each test checks the server's answers and the ini and image files it leaves under
 * STAMPS. The test images are built once in memory and compared byte for byte with what comes
 * back. Before each test the supervisor's own stamp ini is deleted, so every test starts with no
 * user stamps and its numbering begins at one.
 */
package com.garlevel.test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.itextpdf.text.pdf.PdfReader;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Area 7: stamps, kept as files in dmscab's stamp folders of the test configuration. */
class StampJobsTest
{
	/**
	 * Stamp storage of the dmscab cabinet; the tests read ini files from its conf folder and
	 * uploaded images from its AllImages folder.
	 */
	private static final Path STAMPS = Harness.get().config.resolve("ngdbini/Custom/dmscab/stamps");
	/**
	 * Built once and reused, so stored or served bytes can be compared exactly with what was
	 * uploaded.
	 */
	private static final byte[] PNG = image("png");
	private static final byte[] TIFF = image("tiff");

	/**
	 * Without this, stamps from earlier tests would remain, and counts such as NoOfBmpStamps=2 or
	 * list positions 0 and 1 would depend on test order; deleteIfExists also copes with the file
	 * never having been written.
	 */
	@BeforeEach
	void noUserStamps() throws Exception
	{
		Files.deleteIfExists(STAMPS.resolve("conf/supervisor.ini"));
	}

	@Test
	void registerStoresEachUploadedImageAsAStamp() throws Exception
	{
		Client client = Client.supervisor();
		// Both title/image pairs go in one request and become two stamps in upload order.
		assertEquals("Stamp Registered Successfully", new JSONObject(register(client, "Paid", PNG, "Seal", TIFF)).getString("Status"));
		String ini = userIni();
		// Paid comes first, so it is section BmpStamp1, and the count line comes directly before
		// it.
		assertTrue(ini.contains("NoOfBmpStamps=2\n[BmpStamp1]\nTitle=Paid\n"), ini);
		assertTrue(ini.contains("[BmpStamp2]\nTitle=Seal\nFileName=http://"), ini);
		// The second list entry names the stored file of Seal; matching the TIFF bytes shows the
		// upload is stored unchanged rather than converted.
		assertArrayEquals(TIFF, Files.readAllBytes(STAMPS.resolve("AllImages/" + imageName(list(client).getJSONObject(1)))));
		// a request without an upload registers nothing and says so
		assertFalse(client.component("Component.Stamp.RegisterStamp", "{}").contains("Registered Successfully"));
	}

	@Test
	void listGivesEachStampWithItsImageAddress() throws Exception
	{
		Client client = Client.supervisor();
		// With the user ini removed in noUserStamps the list starts empty.
		assertEquals(0, list(client).length());
		register(client, "Paid", PNG, "Seal", TIFF);
		JSONArray list = list(client);
		assertEquals(2, list.length());
		// stampId keeps the bracketed section name, the same form DeleteStamps takes.
		assertEquals("[BmpStamp2]", list.getJSONObject(1).getString("stampId"));
		assertEquals("Seal", list.getJSONObject(1).getString("stampTitle"));
		assertTrue(list.getJSONObject(1).getString("stampURL").contains("/omnidocs/servlet/GetStampImage?stampFileName=stm"));
	}

	@Test
	void stampImageIsServedAsStoredOrAsPdf() throws Exception
	{
		Client client = Client.supervisor();
		register(client, "Paid", PNG, "Seal", TIFF);
		String url = list(client).getJSONObject(0).getString("stampURL");
		// The address is cut to start at /servlet/, and the session id from client.uid() is added,
		// as the other requests in this class are written.
		String path = url.substring(url.indexOf("/servlet/")) + "&" + client.uid();
		HttpResponse<byte[]> image = client.getBytes(path);
		assertEquals("application/octet-stream", image.headers().firstValue("Content-Type").get());
		assertArrayEquals(PNG, image.body());
		// The same address with enableOpalViewer=Y is answered as a one-page PDF instead of the
		// raw image.
		HttpResponse<byte[]> pdf = client.getBytes(path + "&enableOpalViewer=Y");
		assertEquals("application/pdf", pdf.headers().firstValue("Content-Type").get());
		assertEquals(1, new PdfReader(pdf.body()).getNumberOfPages());
		// a name that leads out of the image folder is refused with an empty answer
		assertEquals(0, client.getBytes("/servlet/GetStampImage?iniPath=&cabinetName=dmscab&stampFileName=../conf/stamp.ini&" + client.uid()).body().length);
	}

	@Test
	void combinedStampFileJoinsTheCabinetAndTheUserStamps() throws Exception
	{
		Client client = Client.supervisor();
		register(client, "Paid", PNG, "Seal", TIFF);
		// The server names the combined file it wrote, and the test then reads it from the conf
		// folder.
		String name = new JSONObject(client.component("Component.OmniDocsWeb.Stamp.GetCombinedStampFileName", "{}")).getString("stampFileName");
		String combined = Files.readString(STAMPS.resolve("conf/" + name));
		// The user's image stamps come first, under a StampHeader, and the cabinet's text stamp
		// Received is last.
		assertTrue(combined.startsWith("[StampHeader]\nNoOfBmpStamps=2\n[BmpStamp1]\nTitle=Paid\n"), combined);
		// Each image stamp's line ends with enableOpalViewer=N before the next section begins.
		assertTrue(combined.contains("&enableOpalViewer=N\n[BmpStamp2]\nTitle=Seal\n"), combined);
		assertTrue(combined.endsWith("[TextStamp1]\nTitle=Received\n"), combined);
	}

	@Test
	void stampIniSendsTheCombinedDefinition() throws Exception
	{
		Client client = Client.supervisor();
		register(client, "Paid", PNG);
		// Counted before the request so the count afterwards shows that the temporary combined
		// file was removed.
		int files = STAMPS.resolve("conf").toFile().list().length;
		HttpResponse<String> ini = client.get("/servlet/GetStampIni?cabinetName=dmscab&" + client.uid());
		// the combined file made for the request is gone again
		assertEquals(files, STAMPS.resolve("conf").toFile().list().length);
		assertEquals("attachment;filename=\"stamp.ini\"", ini.headers().firstValue("Content-Disposition").get());
		assertTrue(ini.body().startsWith("[StampHeader]\nNoOfBmpStamps=1\n[BmpStamp1]\nTitle=Paid\n"), ini.body());
		assertTrue(ini.body().endsWith("[TextStamp1]\nTitle=Received\n"), ini.body());
		// a cabinet without stamps of its own keeps the user's in the common folder
		Path away = Files.move(STAMPS, STAMPS.resolveSibling("stamps-away"));
		try
		{
			register(client, "Seal", PNG);
			assertTrue(client.get("/servlet/GetStampIni?cabinetName=dmscab&" + client.uid()).body().contains("Title=Seal\n"));
		}
		finally
		{
			Files.move(away, STAMPS);
		}
	}

	@Test
	void imageSourceReadsEachNamedSvg() throws Exception
	{
		Client client = Client.supervisor();
		// svgName holds several file names joined by '#', and the answer lists them in the same
		// order.
		JSONArray images = new JSONArray(client.component("Component.OmniDocsWeb.Stamp.getImageSource", "{\"ImageElement\":{\"svgName\":\"Approved.svg#Rejected.svg\"}}"));
		assertEquals("Rejected.svg", images.getJSONObject(1).getString("imagename"));
		assertTrue(images.getJSONObject(1).getString("imagesrc").startsWith("<svg") && images.getJSONObject(1).getString("imagesrc").contains("REJECTED"));
		assertTrue(images.getJSONObject(0).getString("imagesrc").contains("APPROVED"));
		// a missing file is an IOException, which the controller reports under Status
		assertTrue(new JSONObject(client.component("Component.OmniDocsWeb.Stamp.getImageSource", "{\"ImageElement\":{\"svgName\":\"None.svg\"}}")).has("Status"));
		// a path to a file outside the image folder is refused
		assertEquals("Invalid File Name", new JSONObject(client.component("Component.OmniDocsWeb.Stamp.getImageSource",
				new JSONObject().put("ImageElement", new JSONObject().put("svgName", STAMPS.resolve("conf/stamp.ini").toString())).toString())).getString("Status"));
	}

	@Test
	void deleteRemovesTheStampAndItsImageAndRenumbersTheRest() throws Exception
	{
		Client client = Client.supervisor();
		register(client, "Paid", PNG, "Seal", TIFF);
		// Resolved before deleting, because after deletion the list no longer holds the stamp's
		// URL.
		Path paid = STAMPS.resolve("AllImages/" + imageName(list(client).getJSONObject(0)));
		assertEquals("Stamp UnRegistered Successfully", new JSONObject(delete(client, "{\"StampId\":\"[BmpStamp1]\"}")).getString("Status"));
		assertFalse(Files.exists(paid));
		// The remaining stamp is renumbered from BmpStamp2 to BmpStamp1 and the count drops to
		// one.
		assertTrue(userIni().contains("NoOfBmpStamps=1\n[BmpStamp1]\nTitle=Seal\n"), userIni());
		// without StampId nothing is removed
		delete(client, "{\"Stamp\":\"[BmpStamp1]\"}");
		// The request used the key Stamp instead of StampId, so Seal is still listed.
		assertEquals("Seal", list(client).getJSONObject(0).getString("stampTitle"));
	}

	@Test
	void laterRegistrationsAppendAndDeletionTakesTheIdsInAnyOrder() throws Exception
	{
		Client client = Client.supervisor();
		// Two stamps in one upload, then a third in another, which is appended as BmpStamp3 rather
		// than starting again at one.
		register(client, "One", PNG, "Two", PNG);
		register(client, "Three", TIFF);
		assertTrue(userIni().contains("NoOfBmpStamps=3\n"), userIni());
		assertEquals("[BmpStamp3]", list(client).getJSONObject(2).getString("stampId"));
		// The ids are given highest first, joined by '#', and all three are removed.
		delete(client, "{\"StampId\":\"[BmpStamp3]#[BmpStamp2]#[BmpStamp1]\"}");
		assertEquals(0, list(client).length());
		assertFalse(userIni().contains("[BmpStamp"), userIni());
	}

	private static JSONArray list(Client client) throws Exception
	{
		return new JSONArray(client.component("Component.Stamp.RegisteredStampList", "{}"));
	}

	private static String delete(Client client, String json) throws Exception
	{
		return client.component("Component.Stamp.DeleteStamps", json);
	}

	private static String userIni() throws Exception
	{
		// A leading byte order mark is removed so the contains and startsWith checks on the text
		// match.
		return Files.readString(STAMPS.resolve("conf/supervisor.ini")).replace("\uFEFF", "");
	}

	private static String imageName(JSONObject stamp)
	{
		String url = stamp.getString("stampURL");
		// Skips the 14 characters of "stampFileName=" and stops at the first '&'; for a URL ending
		// "GetStampImage?stampFileName=stmABC&..." this gives "stmABC".
		return url.substring(url.indexOf("stampFileName=") + 14, url.indexOf('&'));
	}

	/** Uploads title/image pairs as a multipart form, as the stamp page does. */
	private static String register(Client client, Object... titlesAndImages) throws Exception
	{
		// Each title/image pair becomes three parts: title, the field name "stamp", and the image
		// bytes; four arguments give six parts, so the arguments must come in pairs.
		Object[] parts = new Object[titlesAndImages.length / 2 * 3];
		for (int i = 0, p = 0; i < titlesAndImages.length; i += 2)
		{
			parts[p++] = titlesAndImages[i];
			parts[p++] = "stamp";
			parts[p++] = titlesAndImages[i + 1];
		}
		return client.postMultipart("/servlet/ControllerServlet?requestCall=Component.Stamp.RegisterStamp", parts).body();
	}

	private static byte[] image(String format)
	{
		try
		{
			// A 40 by 20 image with one red pixel, encoded in the format named.
			BufferedImage image = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
			image.setRGB(5, 5, 0xFF0000);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ImageIO.write(image, format, bytes);
			return bytes.toByteArray();
		}
		catch (Exception e)
		{
			// The checked exception is wrapped so the static field initialisers can call this
			// method.
			throw new IllegalStateException(e);
		}
	}
}
