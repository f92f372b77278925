// Stand-in for the imaging library's (com.garlevel.niplj) PDF codec: turns an image file (every page
// of a TIFF, or a JPEG, PNG, GIF or BMP) into a PDF with one page per image page, each page the size
// of its image, by handing on to ImageIO and iText 5.
package com.garlevel.niplj.codec.pdf;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class NGIP_PDFImplementation
{
	/** The PDF, or null when the bytes are no image ImageIO can read. */
	public ByteArrayOutputStream convertImageToPDF(ByteArrayOutputStream imageBytes) throws IOException
	{
		try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(imageBytes.toByteArray())))
		{
			Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
			if (!readers.hasNext())
				return null;
			ImageReader reader = readers.next();
			reader.setInput(in);
			ByteArrayOutputStream pdf = new ByteArrayOutputStream();
			Document document = new Document();
			PdfWriter.getInstance(document, pdf);
			for (int page = 0; page < reader.getNumImages(true); page++)
			{
				Image image = Image.getInstance(reader.read(page), null);
				document.setPageSize(new Rectangle(image.getWidth(), image.getHeight()));
				document.setMargins(0, 0, 0, 0);
				if (page == 0)
					document.open();
				else
					document.newPage();
				image.setAbsolutePosition(0, 0);
				document.add(image);
			}
			document.close();
			reader.dispose();
			return pdf;
		}
		catch (DocumentException e)
		{
			throw new IOException(e);
		}
	}
}
