// Stand-in for the imaging library's (com.garlevel.niplj) TIFF 6 codec: pages of a TIFF file, read
// and written with the JDK's ImageIO.
package com.garlevel.niplj.fileformat;

import com.garlevel.niplj.io.RandomInputStream;
import com.garlevel.niplj.io.RandomOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

import org.w3c.dom.NodeList;

public class Tif6
{
	/** True when the bytes begin with a TIFF header. */
	public static boolean isTiff(byte[] data)
	{
		return data.length > 3 && (data[0] == 'I' && data[1] == 'I' && data[2] == 42 && data[3] == 0
				|| data[0] == 'M' && data[1] == 'M' && data[2] == 0 && data[3] == 42);
	}

	private static ImageReader reader(RandomInputStream in) throws IOException
	{
		ImageInputStream stream = ImageIO.createImageInputStream(new ByteArrayInputStream(in.getByteSource()));
		ImageReader reader = ImageIO.getImageReadersByFormatName("tiff").next();
		reader.setInput(stream);
		return reader;
	}

	public static int getPageCount(RandomInputStream in) throws IOException
	{
		return reader(in).getNumImages(true);
	}

	/** Writes pages first to last (from 1) as one TIFF file, each with its own compression. */
	public static void retrievePages(RandomInputStream in, int first, int last, OutputStream out) throws IOException
	{
		ImageReader reader = reader(in);
		ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ImageOutputStream stream = ImageIO.createImageOutputStream(bytes))
		{
			writer.setOutput(stream);
			writer.prepareWriteSequence(null);
			for (int page = first; page <= last; page++)
				writer.writeToSequence(reader.readAll(page - 1, null), null);
			writer.endWriteSequence();
		}
		out.write(bytes.toByteArray());
	}

	/** Writes one page (from 1) as a one-page TIFF file. */
	public static void retrieveTif6Page(RandomInputStream in, int pageNo, RandomOutputStream out) throws IOException
	{
		retrievePages(in, pageNo, pageNo, out);
	}

	/**
	 * The page (from 1) as a JPEG file when the TIFF keeps it JPEG-compressed (compression 6 or 7),
	 * else null.
	 */
	public static byte[] isTifJpegCompressed(RandomInputStream in, int pageNo) throws IOException
	{
		ImageReader reader = reader(in);
		IIOMetadataNode root = (IIOMetadataNode) reader.getImageMetadata(pageNo - 1).getAsTree("javax_imageio_tiff_image_1.0");
		NodeList fields = root.getElementsByTagName("TIFFField");
		for (int i = 0; i < fields.getLength(); i++)
		{
			IIOMetadataNode field = (IIOMetadataNode) fields.item(i);
			if ("259".equals(field.getAttribute("number")))
			{
				String compression = ((IIOMetadataNode) field.getElementsByTagName("TIFFShort").item(0)).getAttribute("value");
				if (!"6".equals(compression) && !"7".equals(compression))
					return null;
				ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
				ImageIO.write(reader.read(pageNo - 1), "jpeg", jpeg);
				return jpeg.toByteArray();
			}
		}
		return null;
	}
}
