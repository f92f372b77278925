// Stand-in for the imaging library (com.garlevel.niplj): decodes and encodes images by handing on
// to the JDK's ImageIO, which reads and writes TIFF (since Java 9), JPEG, PNG, GIF and BMP.
package com.garlevel.niplj;

import com.garlevel.niplj.codec.DecodeParam;
import com.garlevel.niplj.codec.tif6.Tif6EncodeParam;
import com.garlevel.niplj.io.RandomInputStreamSource;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

public class NIPLJ
{
	/** The page the parameters name, as an image; IOException when no reader knows the format. */
	public static Image decodeToImage(RandomInputStreamSource source, DecodeParam param) throws IOException
	{
		try (ImageInputStream in = ImageIO.createImageInputStream(source.getStream()))
		{
			Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
			if (!readers.hasNext())
				throw new IOException("Unsupported image format");
			ImageReader reader = readers.next();
			try
			{
				reader.setInput(in);
				return reader.read(Math.max(param.getPageNo(), 1) - 1);
			}
			finally
			{
				reader.dispose();
			}
		}
	}

	/** Writes the image as a one-page TIFF file with the parameters' compression. */
	public static void encodeFromImage(Image image, String path, Tif6EncodeParam param) throws IOException
	{
		BufferedImage rgb;
		if (image instanceof BufferedImage && ((BufferedImage) image).getType() != BufferedImage.TYPE_CUSTOM)
			rgb = (BufferedImage) image;
		else
		{
			rgb = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_RGB);
			rgb.getGraphics().drawImage(image, 0, 0, null);
		}
		ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
		File file = new File(path);
		file.delete();
		try (ImageOutputStream out = ImageIO.createImageOutputStream(file))
		{
			writer.setOutput(out);
			ImageWriteParam writeParam = writer.getDefaultWriteParam();
			if (param.getCompressionType() != null)
			{
				writeParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
				writeParam.setCompressionType(param.getCompressionType());
			}
			writer.write(null, new IIOImage(rgb, null, null), writeParam);
		}
		finally
		{
			writer.dispose();
		}
	}

	/** The format of the source: 1 TIFF, 2 JPEG, 3 PNG, 4 GIF, 5 BMP, 9 PDF, 0 anything else. */
	public static int getFileFormat(RandomInputStreamSource source)
	{
		byte[] head = java.util.Arrays.copyOf(source.getStream().getByteSource(), 8);
		String text = new String(head, java.nio.charset.StandardCharsets.ISO_8859_1);
		if (com.garlevel.niplj.fileformat.Tif6.isTiff(head))
			return 1;
		if ((head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xD8)
			return 2;
		if (text.startsWith("\u0089PNG"))
			return 3;
		if (text.startsWith("GIF8"))
			return 4;
		if (text.startsWith("BM"))
			return 5;
		if (text.startsWith("%PDF"))
			return 9;
		return 0;
	}
}
