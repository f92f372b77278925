// Stand-in for the image-server client (ISPack): instead of talking to an image server it keeps
// each document's content as a file <volume folder>/<cabinet>/<volume index>/<image index>, where
// the volume folder is the ini setting ImageVolumePath (a relative path is taken from the
// configuration folder, the parent of ngdbini). What AddDocument_MT stores is what the Get calls
// return. The connection, address and site arguments are accepted and not needed.
package ISPack;

import ISPack.ISUtil.JPISException;

import Jdts.DataObject.JPDBString;

import com.garlevel.eworkstyle.supportbeans.EWContext;
import com.garlevel.eworkstyle.supportbeans.EWSuperSessionBean;

import com.garlevel.niplj.fileformat.Tif6;
import com.garlevel.niplj.io.RandomInputStream;
import com.itextpdf.text.pdf.PdfReader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class CPISDocumentTxn
{
	/** The folder of one volume of a cabinet. */
	static File volume(String cabinetName, short volumeId)
	{
		File root = new File(EWSuperSessionBean.getIniValue("ImageVolumePath", "volume"));
		if (!root.isAbsolute())
			root = new File(new File(EWContext.getIniConfigurationPath()).getParentFile().getParentFile(), root.getPath());
		return new File(new File(root, cabinetName), String.valueOf(volumeId));
	}

	/** The stored content of an image, or JPISException -1 when the volume has no such image. */
	static File image(String cabinetName, short volumeId, int imageId) throws JPISException
	{
		File file = new File(volume(cabinetName, volumeId), String.valueOf(imageId));
		if (!file.isFile())
			throw new JPISException(-1, "Image " + imageId + " does not exist in volume " + volumeId + ".");
		return file;
	}

	/** Stores a copy of the file as a new image of the volume and returns its image index. */
	public static synchronized int AddDocument_MT(Object connection, String serverIp, short serverPort,
			String cabinetName, short siteId, short volumeId, String filePath) throws JPISException
	{
		File folder = volume(cabinetName, volumeId);
		try
		{
			Files.createDirectories(folder.toPath());
			int imageId = 1;
			for (String name : folder.list())
				if (name.matches("\\d+"))
					imageId = Math.max(imageId, Integer.parseInt(name) + 1);
			Files.copy(new File(filePath).toPath(), new File(folder, String.valueOf(imageId)).toPath(), StandardCopyOption.REPLACE_EXISTING);
			return imageId;
		}
		catch (IOException e)
		{
			throw new JPISException(-2, "Could not store " + filePath + ": " + e.getMessage());
		}
	}

	/** Writes the whole content of the image to the file named. */
	public static void GetDocInFile_MT(Object connection, String serverIp, short serverPort, String cabinetName,
			short siteId, short volumeId, int imageId, Object cache, String fileName, JPDBString siteName)
			throws JPISException
	{
		try
		{
			Files.copy(image(cabinetName, volumeId, imageId).toPath(), new File(fileName).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		catch (IOException e)
		{
			throw new JPISException(-2, "Could not write " + fileName + ": " + e.getMessage());
		}
	}

	/** Writes the whole content of the image to the stream. */
	public static void GetDocInFile_MT(Object connection, String serverIp, short serverPort, String cabinetName,
			short siteId, short volumeId, int imageId, Object cache, OutputStream out, JPDBString siteName)
			throws JPISException, IOException
	{
		Files.copy(image(cabinetName, volumeId, imageId).toPath(), out);
	}

	/** One page (from 1) of the image: a page of a TIFF or PDF, the whole file for other formats. */
	public static void GetPage_MT(Object connection, String serverIp, short serverPort, String cabinetName, short siteId,
			short volumeId, int imageId, Object cache, int pageNo, String docExt, OutputStream out)
			throws JPISException, IOException
	{
		GetPage_MT(connection, serverIp, serverPort, cabinetName, siteId, volumeId, imageId, cache, pageNo, pageNo, out);
	}

	/**
	 * Pages startPage to endPage of the image, as one TIFF or PDF of those pages; a file of another
	 * format has page 1 only. A page outside the document is JPISException -3.
	 */
	public static void GetPage_MT(Object connection, String serverIp, short serverPort, String cabinetName, short siteId,
			short volumeId, int imageId, Object cache, int startPage, int endPage, OutputStream out)
			throws JPISException, IOException
	{
		byte[] content = Files.readAllBytes(image(cabinetName, volumeId, imageId).toPath());
		int pages = 1;
		boolean pdf = content.length > 4 && new String(content, 0, 5, "ISO-8859-1").equals("%PDF-");
		PdfReader reader = pdf ? new PdfReader(content) : null;
		if (pdf)
			pages = reader.getNumberOfPages();
		else if (Tif6.isTiff(content))
			pages = Tif6.getPageCount(new RandomInputStream(content));
		if (startPage < 1 || endPage < startPage || endPage > pages)
			throw new JPISException(-3, "Image " + imageId + " has no pages " + startPage + " to " + endPage + ".");
		if (pdf)
		{
			reader.selectPages(startPage + "-" + endPage);
			ByteArrayOutputStream selected = new ByteArrayOutputStream();
			try
			{
				new com.itextpdf.text.pdf.PdfStamper(reader, selected).close();
			}
			catch (com.itextpdf.text.DocumentException e)
			{
				throw new IOException(e);
			}
			selected.writeTo(out);
		}
		else if (pages > 1)
			Tif6.retrievePages(new RandomInputStream(content), startPage, endPage, out);
		else
			out.write(content);
	}

	/** The image's file name and the volume's label (its folder's name). */
	public static void GetFileName_MT(Object connection, String serverIp, short serverPort, String cabinetName,
			Short siteId, Short volumeId, Integer imageId, String version, JPDBString siteName, JPDBString fileName,
			JPDBString label) throws JPISException
	{
		File image = image(cabinetName, volumeId, imageId);
		fileName.value = image.getName();
		label.value = image.getParentFile().getName();
	}
}
