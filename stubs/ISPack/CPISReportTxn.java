// Stand-in for the image-server client's report calls (ISPack): where an image is kept. Images live
// as files of the volume folder CPISDocumentTxn describes.
package ISPack;

import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISIsIndex;

import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBString;

import java.io.File;

public class CPISReportTxn
{
	/** The image's volume folder, file name, size and offset (0: one file per image). */
	public static void GetDocForRemoteAccess_MT(Object connection, String serverIp, short serverPort, String cabinetName,
			JPISIsIndex isIndex, JPDBString volBlockPath, JPDBString diskVolBlockPath, JPDBString imageFileName,
			JPDBInteger docSize, JPDBInteger docOffset) throws JPISException
	{
		File volume = CPISDocumentTxn.volume(cabinetName, isIndex.m_sVolumeId);
		File image = new File(volume, String.valueOf(isIndex.m_nDocIndex));
		volBlockPath.value = volume.getPath();
		diskVolBlockPath.value = volume.getAbsolutePath();
		imageFileName.value = image.getName();
		docSize.value = (int) image.length();
		docOffset.value = 0;
		if (!image.isFile())
			throw new JPISException(-1, "File was not found: " + image.getAbsolutePath());
	}
}
