// Stand-in for the client library of a DRM (rights-management) service: it protects a file with the
// policy of a hot folder, and opens sessions on the service's policy server. That service cannot be
// had here. This stand-in lets the code run and APPLIES NO PROTECTION: protectX checks its input and
// leaves the file exactly as it was, and logs that it did so (logger com.seclore, which
// com.garlevel.secloreIntegration.LoggerUtil sends to a file). A policy-server connection is a
// session id made up here; nothing is contacted.
package com.seclore.fs.helper.library;

import com.seclore.fs.helper.enums.ProtectionType;
import com.seclore.fs.helper.exception.FSHelperException;
import com.seclore.fs.ws.client.pscp.PSConnection;

import java.io.File;
import java.io.StringReader;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class FSHelperLibrary
{
	private static final Logger log = Logger.getLogger(FSHelperLibrary.class);
	/** The file types the library protects, by extension. */
	private static final List<String> SUPPORTED = Arrays.asList("doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "rtf", "txt", "csv");
	/** The configuration initialize accepted; null until then. */
	private static Document configuration;

	/**
	 * Takes the library's configuration: XML naming the policy server (server, port, app-name).
	 * Refused when it is missing, not XML or lacks one of those.
	 */
	public static synchronized void initialize(String configXml) throws FSHelperException
	{
		if (configXml == null || configXml.trim().isEmpty())
			throw new FSHelperException("No configuration was given.");
		Document config = parse(configXml);
		for (String tag : new String[] {"server", "port", "app-name"})
			if (value(config, tag).isEmpty())
				throw new FSHelperException("The configuration names no " + tag + ".");
		configuration = config;
		log.info("Initialised for the policy server " + value(config, "server") + ":" + value(config, "port") + "/" + value(config, "app-name")
				+ " (stand-in: no protection is applied).");
	}

	/** Whether the library protects files of this name's type. */
	public static boolean isSupportedFile(String fileName)
	{
		int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
		return dot >= 0 && SUPPORTED.contains(fileName.substring(dot + 1).toLowerCase(Locale.ENGLISH));
	}

	/**
	 * Would protect the file at filePath, named fileName, as the protection details say (for
	 * PROTECT_WITH_HF_EXT_REF: a hot-folder-extn-reference and a file-extn-reference, each with an
	 * extn-reference/extn-ref-id), owned as ownerDetails says (null: the connection's user), on the
	 * connection (null: one of the library's own). The stand-in checks the same and leaves the file
	 * as it is.
	 */
	public static void protectX(PSConnection connection, String filePath, String fileName, ProtectionType type,
			String protectionDetails, String ownerDetails, String comment) throws FSHelperException
	{
		initialised();
		if (filePath == null || !new File(filePath).isFile())
			throw new FSHelperException("The file " + filePath + " does not exist.");
		if (!isSupportedFile(fileName))
			throw new FSHelperException("Files of the type of " + fileName + " cannot be protected.");
		Document details = parse("<protection-details>" + protectionDetails + "</protection-details>");
		String hotFolder = reference(details, "hot-folder-extn-reference");
		String file = reference(details, "file-extn-reference");
		if (type == ProtectionType.PROTECT_WITH_HF_EXT_REF && (hotFolder.isEmpty() || file.isEmpty()))
			throw new FSHelperException("The protection details name no hot folder or no file reference.");
		log.warn("NOT protected: " + fileName + " (hot folder reference " + hotFolder + ", file reference " + file + ", comment \""
				+ comment + "\") is left as it was: this stand-in for the DRM library applies no protection.");
	}

	/** A session on the policy server. */
	public static PSConnection getPSConnection() throws FSHelperException
	{
		initialised();
		PSConnection connection = new PSConnection();
		log.info("Policy-server session " + connection.getSessionId() + " (stand-in: nothing was contacted).");
		return connection;
	}

	/** Ends a session getPSConnection opened. */
	public static void releasePSConnection(PSConnection connection)
	{
		if (connection != null)
			log.info("Policy-server session " + connection.getSessionId() + " released.");
	}

	private static void initialised() throws FSHelperException
	{
		if (configuration == null)
			throw new FSHelperException("The library is not initialised.");
	}

	private static Document parse(String xml) throws FSHelperException
	{
		try
		{
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		}
		catch (Exception e)
		{
			throw new FSHelperException("Not well-formed XML: " + e.getMessage());
		}
	}

	/** The text of the first element of that name, trimmed; "" when there is none. */
	private static String value(Document xml, String tag)
	{
		NodeList nodes = xml.getElementsByTagName(tag);
		return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
	}

	/** The extn-ref-id inside the element of that name; "" when there is none. */
	private static String reference(Document xml, String tag)
	{
		NodeList nodes = xml.getElementsByTagName(tag);
		if (nodes.getLength() == 0)
			return "";
		NodeList ids = ((org.w3c.dom.Element) nodes.item(0)).getElementsByTagName("extn-ref-id");
		return ids.getLength() == 0 ? "" : ids.item(0).getTextContent().trim();
	}
}
