/*
 * Exercises document streaming, printing, conversion to PDF, streaming by path, deletion of
 * temporary files and the media URL. The fixtures are built in memory: TIFFs whose pages are solid
 * red, green and blue, and PDFs with one paragraph of text per page. A served page is identified
 * by sampling a pixel with tiffColours or pdfColours, or by extracting its text. get() sends
 * requests in a Browser's session, and withSetting adds a line to the cabinet's eworkstyle.ini
 * only for the length of one call.
 */
package com.garlevel.test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.ImageRenderInfo;
import com.itextpdf.text.pdf.parser.PdfReaderContentParser;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.itextpdf.text.pdf.parser.RenderListener;
import com.itextpdf.text.pdf.parser.TextRenderInfo;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** Area 4: document streams, print, conversions to PDF, streams by path, temp files, the media URL. */
class ViewJobsTest
{
	/**
	 * Page n of a generated TIFF takes COLORS[n - 1], so at most three pages can be generated.
	 */
	static final Color[] COLORS = {Color.RED, Color.GREEN, Color.BLUE};

	static byte[] colouredTiff(int pages) throws IOException
	{
		// Uncompressed, because no compression is named.
		return colouredTiff(pages, null);
	}

	/** A TIFF whose page n is filled with COLORS[n - 1], in the compression named (null: none). */
	static byte[] colouredTiff(int pages, String compression) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The first TIFF writer ImageIO has registered; it writes every page into the same stream.
		ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
		try (ImageOutputStream out = ImageIO.createImageOutputStream(bytes))
		{
			writer.setOutput(out);
			// A write sequence puts several pages into one file; endWriteSequence finishes it
			// before the stream is closed.
			writer.prepareWriteSequence(null);
			for (int i = 0; i < pages; i++)
			{
				BufferedImage page = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
				// The whole page is filled, so any pixel shows the page's colour.
				java.awt.Graphics g = page.getGraphics();
				g.setColor(COLORS[i]);
				g.fillRect(0, 0, 40, 30);
				// Fresh default parameters for each page; compression is set explicitly only when
				// a type is named.
				ImageWriteParam param = writer.getDefaultWriteParam();
				if (compression != null)
				{
					param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
					param.setCompressionType(compression);
				}
				writer.writeToSequence(new IIOImage(page, null, null), param);
			}
			writer.endWriteSequence();
		}
		return bytes.toByteArray();
	}

	static byte[] pdf(String... pages) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		com.itextpdf.text.Document document = new com.itextpdf.text.Document();
		// The writer is bound to the document before it is opened, and the bytes are complete once
		// it is closed.
		com.itextpdf.text.pdf.PdfWriter.getInstance(document, bytes);
		document.open();
		for (String page : pages)
		{
			// iText skips newPage on a page that is still empty, so n strings give exactly n
			// pages.
			document.newPage();
			document.add(new com.itextpdf.text.Paragraph(page));
		}
		document.close();
		return bytes.toByteArray();
	}

	/** The colour of each page of a TIFF. */
	static Color[] tiffColours(byte[] tiff) throws IOException
	{
		try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(tiff)))
		{
			ImageReader reader = ImageIO.getImageReadersByFormatName("tiff").next();
			reader.setInput(in);
			// getNumImages(true) reads the whole file to count its pages.
			Color[] colours = new Color[reader.getNumImages(true)];
			for (int i = 0; i < colours.length; i++)
				colours[i] = new Color(reader.read(i).getRGB(5, 5));
			return colours;
		}
	}

	/** The colour of the image on each page of a PDF. */
	static Color[] pdfColours(byte[] pdf) throws Exception
	{
		PdfReader reader = new PdfReader(pdf);
		Color[] colours = new Color[reader.getNumberOfPages()];
		// PDF pages are numbered from 1, while the array starts at 0.
		for (int page = 1; page <= colours.length; page++)
		{
			// A final copy of the index for the anonymous listener to use.
			int index = page - 1;
			new PdfReaderContentParser(reader).processContent(page, new RenderListener()
			{
				public void renderImage(ImageRenderInfo info)
				{
					try
					{
						// If a page renders several images the last one decides; a page with no
						// image leaves null in the array.
						colours[index] = new Color(info.getImage().getBufferedImage().getRGB(5, 5));
					}
					catch (IOException e)
					{
						throw new IllegalStateException(e);
					}
				}
				public void beginTextBlock() { }
				public void renderText(TextRenderInfo info) { }
				public void endTextBlock() { }
			});
		}
		return colours;
	}

	static HttpResponse<byte[]> get(DocumentJobsTest.Browser browser, String path) throws Exception
	{
		// The path must already carry a query string, because the session id is appended with '&'.
		return browser.http.send(HttpRequest.newBuilder(URI.create(Harness.get().baseUrl + "/servlet/" + path
				+ "&OD_UID=" + browser.session.getString("omnidocsUID"))).GET().build(), HttpResponse.BodyHandlers.ofByteArray());
	}

	/** What the call gives while the cabinet's eworkstyle.ini holds the setting too. */
	static <T> T withSetting(String setting, Callable<T> call) throws Exception
	{
		Path ini = Harness.get().config.resolve("ngdbini/Custom/dmscab/eworkstyle.ini");
		// The original text is kept so the finally block can restore it even if the call fails,
		// and later tests see the unchanged file.
		String saved = Files.readString(ini);
		Files.writeString(ini, saved + "\n" + setting + "\n");
		try
		{
			return call.call();
		}
		finally
		{
			Files.writeString(ini, saved);
		}
	}

	static String text(HttpResponse<byte[]> response)
	{
		// Decodes the body as UTF-8, for answers that are text rather than images.
		return new String(response.body(), StandardCharsets.UTF_8);
	}

	@Test
	void getdocstreamServesTheAskedPagesOfATiff() throws Exception
	{
		DocumentJobsTest.Browser browser = new DocumentJobsTest.Browser();
		String doc = browser.uploaded("0", "View1.tif", colouredTiff(3));
		// Asking for page 2 of the three-page TIFF returns a one-page TIFF in green.
		assertArrayEquals(new Color[] {Color.GREEN}, tiffColours(get(browser, "getdocstream?DocId=" + doc + "&docExt=tif&PageNo=2&Option=DocView").body()));
		assertArrayEquals(new Color[] {Color.RED}, tiffColours(get(browser, "getdocstream?DocId=" + doc + "&docExt=tif&PageNo=1&Option=DocView").body()));
		// StartPageNo and EndPageNo are inclusive: 2 to 3 gives green and blue.
		HttpResponse<byte[]> range = get(browser, "getdocstream?DocId=" + doc + "&docExt=tif&StartPageNo=2&EndPageNo=3&Option=Download");
		assertArrayEquals(new Color[] {Color.GREEN, Color.BLUE}, tiffColours(range.body()));
		// Download is sent as an attachment under the document's name.
		assertEquals("attachment; filename=\"View1.tif\"", range.headers().firstValue("Content-Disposition").get());
		// pages the document does not have, a document that does not exist
		assertEquals("IVImage", text(get(browser, "getdocstream?DocId=" + doc + "&docExt=tif&PageNo=4&Option=DocView")).substring(0, 7));
		// An unknown document is answered with text, not a stream.
		assertTrue(text(get(browser, "getdocstream?DocId=99999&docExt=tif&PageNo=1&Option=DocView")).endsWith("Document 99999 does not exist."));
	}

	@Test
	void getdocstreamServesOtherDocumentsWholeOrByPageRange() throws Exception
	{
		DocumentJobsTest.Browser browser = new DocumentJobsTest.Browser();
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		String photo = browser.uploaded("0", "View2.jpg", jpeg.toByteArray());
		HttpResponse<byte[]> image = get(browser, "getdocstream?DocId=" + photo + "&docExt=jpg&PageNo=1&Option=DocView");
		// A JPEG is served unchanged, byte for byte.
		assertArrayEquals(jpeg.toByteArray(), image.body());
		assertEquals("image/jpeg;charset=UTF-8", image.headers().firstValue("Content-Type").get());
		byte[] report = pdf("First page", "Second page");
		String doc = browser.uploaded("0", "View2 Report.pdf", report);
		HttpResponse<byte[]> whole = get(browser, "getdocstream?DocId=" + doc + "&docExt=pdf&PageNo=1&Option=DocView");
		assertArrayEquals(report, whole.body());
		// The space in the name is sent as %20 in the inline file name.
		assertEquals("inline;filename=\"View2%20Report.pdf\"", whole.headers().firstValue("Content-Disposition").get());
		// Without PageNo the whole PDF is served as well.
		assertArrayEquals(report, get(browser, "getdocstream?DocId=" + doc + "&docExt=pdf&Option=DocView").body());
		// A page range on a PDF gives a new PDF holding just those pages.
		PdfReader second = new PdfReader(get(browser, "getdocstream?DocId=" + doc + "&docExt=pdf&StartPageNo=2&EndPageNo=2&Option=Download&optionSelected=0").body());
		assertEquals(1, second.getNumberOfPages());
		assertEquals("Second page", PdfTextExtractor.getTextFromPage(second, 1).trim());
	}

	@Test
	void getdocstreamGivesTheOpalViewerThePageAsPdf() throws Exception
	{
		DocumentJobsTest.Browser browser = new DocumentJobsTest.Browser();
		String doc = browser.uploaded("0", "Opal10.tif", colouredTiff(3));
		// With the setting on, the same page request without Option comes back as a one-page PDF
		// in green.
		byte[] pdf = withSetting("EnableDisableOpAllFlag=Y", () -> get(browser, "getdocstream?DocId=" + doc + "&docExt=tif&PageNo=2").body());
		assertArrayEquals(new Color[] {Color.GREEN}, pdfColours(pdf));
	}

	@Test
	void getdocstreamPrintServesAPageForPrinting() throws Exception
	{
		DocumentJobsTest.Browser browser = new DocumentJobsTest.Browser();
		String doc = browser.uploaded("0", "Print3.tif", colouredTiff(3));
		// The part of ISIndex before the first '#' is used as the ImageId.
		String image = browser.find("0", "Print3").getString("ISIndex").split("#")[0];
		HttpResponse<byte[]> page = get(browser, "getdocstreamPrint?DocId=" + doc + "&ImageId=" + image + "&VolId=1&docExt=tif&PageNo=3&Option=print");
		assertArrayEquals(new Color[] {Color.BLUE}, tiffColours(page.body()));
		// An uncompressed page is served as a TIFF holding the third page, in blue.
		assertEquals("image/tiff", page.headers().firstValue("Content-Type").get());
		// a JPEG-compressed page goes as a JPEG image
		String jpeg = browser.uploaded("0", "Print3 Jpeg.tif", colouredTiff(3, "JPEG"));
		String jpegImage = browser.find("0", "Print3 Jpeg").getString("ISIndex").split("#")[0];
		BufferedImage third = ImageIO.read(new ByteArrayInputStream(get(browser, "getdocstreamPrint?DocId=" + jpeg + "&ImageId=" + jpegImage
				+ "&VolId=1&docExt=tif&PageNo=3&Option=print").body()));
		// JPEG is lossy, so only a strong blue component is checked rather than exact colour.
		assertTrue(new Color(third.getRGB(5, 5)).getBlue() > 200);
		// An unknown ImageId gives an error text instead of an image.
		assertTrue(text(get(browser, "getdocstreamPrint?DocId=" + doc + "&ImageId=99999&VolId=1&docExt=tif&PageNo=1&Option=print")).contains("Some error occured"));
	}

	@Test
	void convertImagetoPdfMakesOnePdfPagePerImagePage() throws Exception
	{
		DocumentJobsTest.Browser browser = new DocumentJobsTest.Browser();
		String url = Harness.get().baseUrl + "/servlet/ConvertImagetoPdf?OD_UID=" + browser.session.getString("omnidocsUID");
		// The TIFF is posted as the raw request body, and each of its two pages becomes one PDF
		// page, red then green.
		byte[] pdf = browser.http.send(HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "application/octet-stream")
				.POST(HttpRequest.BodyPublishers.ofByteArray(colouredTiff(2))).build(), HttpResponse.BodyHandlers.ofByteArray()).body();
		assertArrayEquals(new Color[] {Color.RED, Color.GREEN}, pdfColours(pdf));
		// what is no image gives nothing
		assertEquals(0, browser.http.send(HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "application/octet-stream")
				.POST(HttpRequest.BodyPublishers.ofString("plain text")).build(), HttpResponse.BodyHandlers.ofByteArray()).body().length);
	}

	@Test
	void convertMultipageToPdfConvertsTheDocumentTheUrlServes() throws Exception
	{
		DocumentJobsTest.Browser browser = new DocumentJobsTest.Browser();
		String doc = browser.uploaded("0", "Multi5.tif", colouredTiff(3));
		// The inner URL asks for all three pages for download; the converter fetches it, and the
		// PDF shows all three colours in order.
		String inner = Harness.get().baseUrl + "/servlet/getdocstream?DocId=" + doc + "&docExt=tif&StartPageNo=1&EndPageNo=3&Option=Download&";
		byte[] pdf = browser.http.send(HttpRequest.newBuilder(URI.create(Harness.get().baseUrl + "/servlet/ConvertMultipageToPDF?OD_UID="
				+ browser.session.getString("omnidocsUID") + "&strImageURL=" + inner)).GET().build(), HttpResponse.BodyHandlers.ofByteArray()).body();
		assertArrayEquals(COLORS, pdfColours(pdf));
	}

	@Test
	void convertSinglePageToPdfConvertsTheFirstPageTheUrlServes() throws Exception
	{
		DocumentJobsTest.Browser browser = new DocumentJobsTest.Browser();
		String doc = browser.uploaded("0", "Single6.tif", colouredTiff(3));
		// The inner URL serves page 2 only, so the PDF has one green page.
		byte[] pdf = get(browser, "ConvertSinglePageToPDF?strImageURL=" + Harness.get().baseUrl + "/servlet/getdocstream?DocId=" + doc
				+ "&docExt=tif&PageNo=2&Option=DocView").body();
		assertArrayEquals(new Color[] {Color.GREEN}, pdfColours(pdf));
		// a PDF document: its first page, from the bytes fetched in the session
		String report = browser.uploaded("0", "Single6 Report.pdf", pdf("First page", "Second page", "Third page"));
		PdfReader first = new PdfReader(get(browser, "ConvertSinglePageToPDF?strImageURL=" + Harness.get().baseUrl + "/servlet/getdocstream?DocId="
				+ report + "&docExt=pdf&PageNo=1&Option=DocView").body());
		assertEquals(1, first.getNumberOfPages());
		assertEquals("First page", PdfTextExtractor.getTextFromPage(first, 1).trim());
		// a JPEG-compressed TIFF served whole: its first page alone
		String jpeg = browser.uploaded("0", "Single6 Jpeg.tif", colouredTiff(3, "JPEG"));
		// The whole JPEG-compressed TIFF is served, but only its first page is converted.
		assertEquals(1, new PdfReader(get(browser, "ConvertSinglePageToPDF?strImageURL=" + Harness.get().baseUrl + "/servlet/getdocstream?DocId="
				+ jpeg + "&docExt=tif&PageNo=1&Option=Download").body()).getNumberOfPages());
	}

	@Test
	void convertersFetchNoImageFromAnotherServer() throws Exception
	{
		DocumentJobsTest.Browser browser = new DocumentJobsTest.Browser();
		byte[] tiff = colouredTiff(1);
		// Port 0 lets the system pick a free port; this server answers every request with a valid
		// TIFF.
		Server other = new Server(new InetSocketAddress("127.0.0.1", 0));
		other.setHandler(new AbstractHandler()
		{
			public void handle(String target, Request base, javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response) throws IOException
			{
				response.getOutputStream().write(tiff);
				base.setHandled(true);
			}
		});
		other.start();
		try
		{
			// The port actually bound, read from the first connector.
			String image = "http://127.0.0.1:" + ((ServerConnector) other.getConnectors()[0]).getLocalPort() + "/scan.tif?";
			// Although a valid image is available at that address, both converters answer with an
			// empty body.
			assertEquals(0, get(browser, "ConvertSinglePageToPDF?strImageURL=" + image).body().length);
			assertEquals(0, get(browser, "ConvertMultipageToPDF?strImageURL=" + image).body().length);
		}
		finally
		{
			// Stopped in finally so the server does not outlive a failed test.
			other.stop();
		}
	}

	@Test
	void getDocStreamFromPathServesTheFileNamed() throws Exception
	{
		DocumentJobsTest.Browser browser = new DocumentJobsTest.Browser();
		// the cabinet's temporary folder (ThumbnailPath)
		Path file = Files.createTempFile(Files.createDirectories(Paths.get("target/thumbnails")), "view7", ".pdf");
		byte[] report = pdf("By path");
		Files.write(file, report);
		HttpResponse<byte[]> response = get(browser, "GetDocStreamFromPath?fileSystemPathURI=" + file);
		assertArrayEquals(report, response.body());
		// Lower-cased so the check does not depend on the case of the charset name.
		assertEquals("application/octet-stream;charset=utf-8", response.headers().firstValue("Content-Type").get().toLowerCase());
		Files.delete(file);
		HttpResponse<byte[]> missing = get(browser, "GetDocStreamFromPath?fileSystemPathURI=" + file);
		// A missing file still gives status 200, just with an empty body.
		assertEquals(200, missing.statusCode());
		assertEquals(0, missing.body().length);
		// a file outside that folder is not served
		Path outside = Files.write(Files.createTempFile("view7", ".pdf"), report);
		assertEquals(0, get(browser, "GetDocStreamFromPath?fileSystemPathURI=" + outside).body().length);
		Files.delete(outside);
	}

	@Test
	void deletetempFileRemovesOnlyTheNamedFileOfTheStampFolder() throws Exception
	{
		DocumentJobsTest.Browser browser = new DocumentJobsTest.Browser();
		Path conf = Harness.get().config.resolve("ngdbini/Custom/dmscab/stamps/conf");
		Files.createDirectories(conf);
		// One file inside conf, which may be deleted by name.
		Path temp = Files.writeString(conf.resolve("stamps8.ini"), "x");
		// One file in the stamps folder beside conf, reached from conf only through "../".
		Path outside = Files.writeString(conf.resolveSibling("keep8.ini"), "x");
		get(browser, "deletetempFile?fileName=stamps8.ini");
		get(browser, "deletetempFile?fileName=../keep8.ini");
		assertFalse(Files.exists(temp));
		// The name leading out of conf left the file in place.
		assertTrue(Files.exists(outside));
	}

	@Test
	void getWowzaUrlPointsAtTheDocumentStream() throws Exception
	{
		DocumentJobsTest.Browser browser = new DocumentJobsTest.Browser();
		String doc = browser.uploaded("0", "Wowza9.tif", colouredTiff(1));
		String image = browser.find("0", "Wowza9").getString("ISIndex").split("#")[0];
		// The request describes the document by name, extension, id, folder, type, volume and
		// image.
		JSONObject reply = new JSONObject(browser.job("Wowza.GetWowzaURL", new JSONObject().put("docName", "Wowza9").put("docExt", "tif")
				.put("docId", doc).put("folderId", "0").put("docType", "I").put("VolId", "1").put("ImageId", image).toString()));
		// EncodedURL is URL-encoded and is decoded before it is checked.
		String url = URLDecoder.decode(reply.getString("EncodedURL"), StandardCharsets.UTF_8);
		assertTrue(url.contains("/omnidocs/servlet/getdocstream;jsessionid=") && url.contains("&ImageId=" + image + "&DocId=" + doc + "&docExt=tif&"), url);
		// Keeps the part from getdocstream up to '#' and removes the jsessionid path parameter, so
		// get() can add /servlet/ before it and the session id after it.
		String path = url.substring(url.indexOf("getdocstream"), url.indexOf('#')).replaceAll(";jsessionid=[^?]*", "");
		assertArrayEquals(new Color[] {Color.RED}, tiffColours(get(browser, path).body()));
		// streaming on, a request without the volume: a failure status
		JSONObject failed = new JSONObject(withSetting("VideoStreaming=Y", () -> browser.job("Wowza.GetWowzaURL",
				new JSONObject().put("docExt", "mp4").put("docId", doc).put("ImageId", image).toString())));
		assertTrue(failed.getString("Status").startsWith("Error:"), failed.toString());
	}
}
