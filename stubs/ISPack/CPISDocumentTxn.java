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
}
