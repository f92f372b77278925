// Stand-in for the imaging library's image-to-PDF converter: reads the image (every page of a
// TIFF) with the JDK's ImageIO and writes one PDF page per image with iText 5.
package com.garlevel.niplj.codec.pdf;

import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class NGIP_PDFImplementation
{
	/** The image bytes as a PDF, or null when they are no image ImageIO can read (callers test for null). */
	public ByteArrayOutputStream convertImageToPDF(ByteArrayOutputStream imageStream)
	{
		try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(imageStream.toByteArray())))
		{
			Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
			if (!readers.hasNext())
				return null;
			ImageReader reader = readers.next();
			reader.setInput(in);
			ByteArrayOutputStream pdf = new ByteArrayOutputStream();
			Document document = new Document();
			PdfWriter.getInstance(document, pdf);
			int pages = reader.getNumImages(true);
			for (int i = 0; i < pages; i++)
			{
				Image page = Image.getInstance(reader.read(i), null);
				document.setPageSize(new Rectangle(page.getWidth(), page.getHeight()));
				document.setMargins(0, 0, 0, 0);
				if (i == 0)
					document.open();
				else
					document.newPage();
				page.setAbsolutePosition(0, 0);
				document.add(page);
			}
			document.close();
			reader.dispose();
			return pdf;
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
