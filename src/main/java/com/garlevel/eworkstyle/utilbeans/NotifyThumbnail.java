package com.garlevel.eworkstyle.utilbeans;

import com.garlevel.dmsapi.DMSCallBroker;

import java.io.IOException;

/**
 * Tells the thumbnail server that a document was added, so that it makes the document's
 * thumbnail: one request, framed as the document server's are, naming the cabinet and its
 * servers, the document and the user whose session may fetch it.
 */
public class NotifyThumbnail
{
	/** Nothing is sent when no thumbnail server is set (thumbnailServerIp empty). */
	public void notify(String cabinetName, String jtsIpAddress, String jtsPort, String imgSrvrIP, String imgSrvrPort,
			String documentIndex, String isIndex, String createdByAppName, String documentType, String documentName,
			String noOfPages, String userName, String userPassword, String thumbnailServerIp, int thumbnailServerPort)
			throws IOException
	{
		if (thumbnailServerIp == null || thumbnailServerIp.trim().isEmpty())
			return;
		String[][] values = { { "CabinetName", cabinetName }, { "JTSIP", jtsIpAddress }, { "JTSPort", jtsPort },
				{ "ImageServerIP", imgSrvrIP }, { "ImageServerPort", imgSrvrPort }, { "DocumentIndex", documentIndex },
				{ "ISIndex", isIndex }, { "CreatedByAppName", createdByAppName }, { "DocumentType", documentType },
				{ "DocumentName", documentName }, { "NoOfPages", noOfPages }, { "UserName", userName },
				{ "UserPassword", userPassword } };
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><NotifyThumbnail_Input><Option>NotifyThumbnail</Option>");
		for (String[] value : values)
			xml.append('<').append(value[0]).append('>').append(value[1] == null ? "" : value[1]).append("</").append(value[0]).append('>');
		DMSCallBroker.execute(xml.append("</NotifyThumbnail_Input>").toString(), thumbnailServerIp.trim(), thumbnailServerPort, "UTF-8", 0);
	}
}
