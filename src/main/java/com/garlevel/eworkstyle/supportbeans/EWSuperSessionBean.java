/*
 * Holds one logged-in session's state: the server address, the cabinet, the user's database id,
 * the user's properties and preferences, and the counters and flags the pages read. A subclass
 * supplies connectToServer and execute, and every request here goes through execute as input XML
 * built by DMSInputXml. connectCabinet or initializeSessionBean_Ex must run first, because later
 * requests send the cabinetName and userDbId that they set. The ini lookups and message helpers
 * are static and need no session. strEncoding is static, so one session changing it changes it for
 * all of them.
 */
package com.garlevel.eworkstyle.supportbeans;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.net.Socket;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * The state of one logged-in session: the cabinet and server it talks to, the logged-in user and
 * the user's preferences, and the ini settings. EWSessionBean adds the routes that send requests.
 */
public abstract class EWSuperSessionBean implements Serializable
{
	private static final long serialVersionUID = 1L;
	/**
	 * One generator is shared by all instances and is used only by MakeUniqueNumber.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * Being transient, the socket is null after the bean is deserialized; initializeSessionBean_Ex
	 * connects again when it finds it null.
	 */
	protected transient Socket sockJtsConnect;
	protected boolean isConnected;
	protected String jtsIpAddress = "";
	protected String jtsPort = "";
	/**
	 * Shared by every session in the JVM: connectCabinet, initializeSessionBean_Ex and setEncoding
	 * each overwrite it for all beans.
	 */
	protected static String strEncoding = "UTF-8";

	private String cabinetName = "";
	private String dataBaseType = "";
	private String userDbId = "";
	private String currUserPass = "";
	private String omnidocsUID = "";
	private String protocol = "http";
	private int prefSiteId = 1;
	private int loginMode = 1;
	private boolean isLoggedIn;
	private boolean pciDss;
	private String permissionToCreateFolders = "N";
	private String provisioningString = "";
	private String customizedPath = "";
	private String resellerPath = "";
	private String jsessionId = "";
	private String locale = "";
	private String loginUserRights = "";
	private String privileges = "";
	/**
	 * Starts at 0 and getDownloadFileNo pre-increments it, so the first number handed out is 1.
	 */
	private int downloadFileNo;

	private EWUser loggedInUser;
	private String startFolderId = "0";
	private String cabinetId = "";
	private String imageVolId = "";

	/**
	 * These defaults stand until initializeSessionBean_Ex finds a non-empty PreferenceXML and
	 * replaces them.
	 */
	private String folderBatchSize = "10";
	private String docBatchSize = "10";
	private String searchBatchSize = "10";
	private String pickListBatchSize = "10";
	private String ftsBatchSize = "10";
	private String userBatchSize = "10";
	private String preferedGroup = "1";
	private String preferedGroupName = "Everyone";
	private String preferredFilter = "0";
	private String nativeAppDocTypes = "";
	private String docListSortField = "";
	private String docListSortOrder = "A";

	/**
	 * Callers treat 0 as connected; any other value makes them throw error -1005.
	 */
	public abstract int connectToServer(String srvrip, int port) throws EWException;

	/**
	 * Sends one input XML over the session's connection and returns the reply text.
	 */
	public abstract String execute(String strInputXML) throws EWException, IOException;

	/**
	 * Logs in: cabinetSpec is "host$port$...~dbtype~cabinet". Opens the socket to the server named
	 * there and sends NGOConnectCabinet. A wrong password comes back as Status -50127 in the reply;
	 * other refusals are thrown with the server's code.
	 */
	public DMSXmlResponse connectCabinet(String userName, String password, String cabinetSpec, String isForcefully,
			String encoding, String userLocale, String clientIp, String appName) throws EWException, IOException
	{
		// For "host$3333$x~mssql~Sales", parts is ["host$3333$x", "mssql", "Sales"], server is
		// ["host", "3333", "x"], the cabinet is "Sales" and the database type is "mssql". With no
		// "~", the whole spec becomes the cabinet name.
		String[] parts = cabinetSpec.split("~");
		String[] server = parts[0].split("\\$");
		cabinetName = parts[parts.length - 1];
		if (parts.length > 1)
			dataBaseType = parts[1];
		jtsIpAddress = server[0];
		// Without a "$" the previous port is kept; if that is still "", parseInt below throws
		// NumberFormatException.
		jtsPort = server.length > 1 ? server[1] : jtsPort;
		strEncoding = encoding;
		locale = userLocale;
		if (connectToServer(jtsIpAddress, Integer.parseInt(jtsPort)) != 0)
			throw new EWException(getMessage(-1005), -1005);
		String inXml = new DMSInputXml().getConnectCabinetXml(cabinetName, userName, password, "",
				"Y".equalsIgnoreCase(isForcefully) ? "Y" : "N", "0", "U", userLocale, clientIp, appName, "No");
		DMSXmlResponse reply = new DMSXmlResponse(execute(inXml));
		// The db id, password and rights are recorded only on Status 0; any other reply is
		// returned unchanged so the caller can read its Status, such as -50127.
		if ("0".equals(reply.getVal("Status")))
		{
			userDbId = reply.getVal("UserDBId");
			currUserPass = password;
			loginUserRights = reply.getVal("LoginUserRights");
		}
		return reply;
	}

	/** Logs out of the cabinet and closes the socket. */
	public DMSXmlResponse disconnectCabinet() throws EWException, IOException
	{
		// The logout request is sent first, while the socket is still open, and the socket is
		// closed only afterwards.
		DMSXmlResponse reply = new DMSXmlResponse(execute(new DMSInputXml().getDisconnectCabinetXml(cabinetName, userDbId)));
		if (sockJtsConnect != null)
		{
			sockJtsConnect.close();
			sockJtsConnect = null;
		}
		// The session counts as logged out whatever Status the reply carries.
		isLoggedIn = false;
		return reply;
	}

	/**
	 * Takes over a server session and loads what the getters return: the user, the cabinet and the
	 * user's preferences.
	 */
	public void initializeSessionBean_Ex(String cabinet, String dbId, String jtsIp, String port, String dbType,
			String encoding, String userLocale) throws EWException, IOException
	{
		cabinetName = cabinet;
		userDbId = dbId;
		jtsIpAddress = jtsIp;
		jtsPort = port;
		dataBaseType = dbType;
		strEncoding = encoding;
		locale = userLocale;
		// An existing socket is reused; a new connection is opened only for a fresh or
		// deserialized bean.
		if (sockJtsConnect == null && connectToServer(jtsIp, Integer.parseInt(port)) != 0)
			throw new EWException(getMessage(-1005), -1005);
		DMSInputXml ipXml = new DMSInputXml();
		DMSXmlResponse user = new DMSXmlResponse(execute(ipXml.getUserPropertyXml(cabinet, dbId, null, "Y")));
		loggedInUser = new EWUser(user);
		privileges = user.getVal("Privileges");
		// Rights recorded by connectCabinet are kept; the privileges stand in only when the
		// session was taken over without it.
		if ("".equals(loginUserRights))
			loginUserRights = privileges;
		// The start folder stays "0" when the reply has no StartFolderIndex.
		if (!"".equals(user.getVal("StartFolderIndex")))
			startFolderId = user.getVal("StartFolderIndex");
		DMSXmlResponse cabinetProperty = new DMSXmlResponse(execute(ipXml.getGetCabinetPropertyXml(cabinet, dbId)));
		cabinetId = cabinetProperty.getVal("CabinetIndex");
		imageVolId = cabinetProperty.getVal("ImageVolumeIndex");
		DMSXmlResponse preference = new DMSXmlResponse(execute(ipXml.getUserSqlInputXml(cabinet, dbId)));
		// Preferences are copied only when the reply carries PreferenceXML; otherwise every batch
		// size and the group keep their defaults.
		if (!"".equals(preference.getVal("PreferenceXML")))
		{
			folderBatchSize = preference.getVal("FolderBatchSize");
			docBatchSize = preference.getVal("DocumentBatchSize");
			searchBatchSize = preference.getVal("DocSearchBatchSize");
			pickListBatchSize = preference.getVal("PickListBatchSize");
			preferredFilter = preference.getVal("PreferedFilter");
			nativeAppDocTypes = preference.getVal("NativeAppDocTypes");
			String group = preference.getVal("PreferedGroup");
			// "2#Sales" gives group "2" named "Sales"; without a '#' both keep their previous
			// values.
			if (group.indexOf('#') != -1)
			{
				preferedGroup = group.substring(0, group.indexOf('#'));
				preferedGroupName = group.substring(group.indexOf('#') + 1);
			}
		}
		// Set only after all three requests return, so an exception on the way leaves the flag as
		// it was.
		isLoggedIn = true;
	}

	/** Records an action of this user in the cabinet's audit trail. */
	public void generateAuditTrail(String actionId, String category, String activeObjectId, String activeObjectType,
			String subsidiaryObjectId, String subsidiaryObjectType, String comment) throws EWException, IOException
	{
		execute(new DMSInputXml().getGenerateAuditTrailXml(cabinetName, userDbId, actionId, category, activeObjectId,
				activeObjectType, subsidiaryObjectId, subsidiaryObjectType, comment));
	}

	/**
	 * Reads only the global eworkstyle.ini and returns "" when the key is absent.
	 */
	public static String getIniValue(String key) throws EWException
	{
		return getIniValue("", key, "");
	}

	public static String getIniValue(String key, String defaultValue)
	{
		return getIniValue("", key, defaultValue);
	}

	/**
	 * A setting from &lt;Custom&gt;/&lt;cabinet&gt;/eworkstyle.ini, else from the global
	 * eworkstyle.ini, else the default. Never null.
	 */
	public static String getIniValue(String cabinet, String key, String defaultValue)
	{
		String value = null;
		// The cabinet's own file is tried first; a key present there, even with an empty value,
		// wins over the global file.
		if (cabinet != null && !"".equals(cabinet))
			value = readIni(EWContext.getCustomNgdbConfigurationPath() + cabinet + File.separator + "eworkstyle.ini").getProperty(key);
		if (value == null)
			value = readIni(EWContext.getIniConfigurationPath() + "eworkstyle.ini").getProperty(key);
		// Only a value that was found is trimmed; the default is returned as given, and a null
		// default becomes "".
		return value == null ? (defaultValue == null ? "" : defaultValue) : value.trim();
	}

	private static Properties readIni(String path)
	{
		Properties props = new Properties();
		File file = new File(path);
		// A missing file yields empty properties, so the lookup falls through; a read error is
		// logged at debug level to "exceptionlog".
		if (file.isFile())
		{
			try (FileInputStream in = new FileInputStream(file))
			{
				props.load(in);
			}
			catch (IOException e)
			{
				EWLogger.getLogger("exceptionlog").debug("", e);
			}
		}
		return props;
	}

	/** The text for an error code, or "Message not found". */
	public static String getMessage(int errorCode)
	{
		try
		{
			// The key is the code as text, for example "-1005", looked up in the odwebgen bundle
			// through UTF8Control.
			return ResourceBundle.getBundle("odwebgen", new UTF8Control()).getString(String.valueOf(errorCode));
		}
		catch (MissingResourceException e)
		{
			return "Message not found";
		}
	}

	/** A page that shows the message. */
	public static String getErrorPage(String message)
	{
		// The message is HTML-escaped before it is placed in the page.
		return "<html><head><title>Error</title></head><body><p>" + EWUtility.escapeHtml(message) + "</p></body></html>";
	}

	public static void setEncoding(String encoding)
	{
		strEncoding = encoding;
	}

	/** A fresh random number as text; it may be negative. */
	public String MakeUniqueNumber()
	{
		// nextLong covers the whole long range, so roughly half the results start with '-'.
		return String.valueOf(RANDOM.nextLong());
	}

	public String getCurrentDateTime()
	{
		// A new formatter is made on each call, so no formatter instance is shared between
		// threads.
		return new SimpleDateFormat(EWUtility.SERVER_DATE_TIME).format(new Date());
	}

	public String getCabinetName() throws EWException { return cabinetName; }
	public void setCabinetName(String cabinetName) { this.cabinetName = cabinetName; }
	/** The cabinet's folder under Custom holds its own settings. */
	public String getCabinetNameCustom() { return cabinetName; }
	public String getDataBaseType() { return dataBaseType; }
	public void setDataBaseType(String dataBaseType) { this.dataBaseType = dataBaseType; }
	public String getUserDbId() throws EWException { return userDbId; }
	public String getJtsIpAddress() { return jtsIpAddress; }
	public void setJtsIpAddress(String jtsIpAddress) { this.jtsIpAddress = jtsIpAddress; }
	public String getJtsPort() { return jtsPort; }
	public void setJtsPort(String jtsPort) { this.jtsPort = jtsPort; }
	/** Documents are kept by the same server, under the same cabinet name. */
	public String getImgSrvrIP() { return jtsIpAddress; }
	/**
	 * An empty port gives 0 rather than a NumberFormatException.
	 */
	public int getImgSrvrPort() { return "".equals(jtsPort) ? 0 : Integer.parseInt(jtsPort); }
	public String getImgSrvrCabName() { return cabinetName; }
	public String getomnidocsUID() { return omnidocsUID; }
	public void setomnidocsUID(String omnidocsUID) { this.omnidocsUID = omnidocsUID; }
	public String getProtocol() { return protocol; }
	public void setProtocol(String protocol) { this.protocol = protocol; }
	public int getPrefSiteId() { return prefSiteId; }
	public void setPrefSiteId(int prefSiteId) { this.prefSiteId = prefSiteId; }
	public void setLoginMode(int loginMode) { this.loginMode = loginMode; }
	public void setIsLoggedIn(boolean isLoggedIn) { this.isLoggedIn = isLoggedIn; }
	public void setPciDss(boolean pciDss) { this.pciDss = pciDss; }
	public void setPermissionToCreateFolders(String permission) { this.permissionToCreateFolders = permission; }
	public String getProvisioningString() { return provisioningString; }
	public void setProvisioningString(String provisioningString) { this.provisioningString = provisioningString; }
	/**
	 * Always the text of EWProvision.ALL, whatever provisioningString holds.
	 */
	public String getProvision() { return EWProvision.ALL.toString(); }
	public String getCustomizedPath() { return customizedPath; }
	public void setCustomizedPath(String customizedPath) { this.customizedPath = customizedPath; }
	public void setResellerPath(String resellerPath) { this.resellerPath = resellerPath; }
	public void setJSESSIONID(String jsessionId) { this.jsessionId = jsessionId; }
	public EWUser getLoggedInUser() throws EWException { return loggedInUser; }
	public String getFirstName() throws EWException { return loggedInUser.getFirstName(); }
	/**
	 * Needs initializeSessionBean_Ex to have loaded loggedInUser, and a non-numeric group id
	 * throws NumberFormatException.
	 */
	public int getMainGroupId() throws EWException { return Integer.parseInt(loggedInUser.getMainGroupId()); }
	public String getInviteeEMailId() throws EWException { return loggedInUser.getEmail(); }
	public String getCurrUserPass() { return currUserPass; }
	public String getLoginUserPrivileges() { return loginUserRights; }
	/** Admin when the user's privileges grant anything. */
	public boolean getIsAdmin() { return privileges.indexOf('1') != -1; }
	public int getStartFolderId() { return Integer.parseInt(startFolderId); }
	public String getCabinetId() { return cabinetId; }
	public String getImageVolId() { return imageVolId; }
	public String getConvertToTif() { return "1"; }
	/**
	 * Each call returns a new number: 1, 2, 3 and so on for this session.
	 */
	public int getDownloadFileNo() { return ++downloadFileNo; }
	public String getFolderBatchSize() { return folderBatchSize; }
	public String getDocBatchSize() { return docBatchSize; }
	public String getSearchBatchSize() { return searchBatchSize; }
	public String getPickListBatchSize() { return pickListBatchSize; }
	public String getFtsBatchSize() { return ftsBatchSize; }
	public String getUserBatchSize() { return userBatchSize; }
	public String getPreferedGroup() { return preferedGroup; }
	public String getPreferedGroupName() { return preferedGroupName; }
	public String getPreferredFilter() { return preferredFilter; }
	public String getNativeAppDocTypes() { return nativeAppDocTypes; }
	public String getDocListSortField() { return docListSortField; }
	public String getDocListSortOrder() { return docListSortOrder; }

	public String addDocumentToFolder(String imgCabinetName, String docName, String keywords, File file,
			String folderIndex, String versionFlag, String comment, String dataDefinition, String siteId,
			String ownerIndex, String expiryDateTime, String documentType, String volumeIndex)
			throws EWException, IOException
	{
		// With null metadata the request carries no Fields element.
		return addDocumentToFolder(imgCabinetName, docName, keywords, file, folderIndex, versionFlag, comment,
				dataDefinition, siteId, ownerIndex, expiryDateTime, documentType, volumeIndex, null);
	}

	/**
	 * Stores the file's content on the image server of the cabinet, then adds it as a document of
	 * the folder: name, extension, size, page count, type (I image, U audio, V video by the ini's
	 * audio and video lists, else N) and the given data-class fields and media metadata. Returns
	 * the server's reply, which holds the new Document.
	 */
	public String addDocumentToFolder(String imgCabinetName, String docName, String keywords, File file,
			String folderIndex, String versionFlag, String comment, String dataDefinition, String siteId,
			String ownerIndex, String expiryDateTime, String documentType, String volumeIndex,
			java.util.HashMap<String, String> mediaMetaData) throws EWException, IOException
	{
		String name = file.getName();
		// The extension is lowercased, and a name without a dot gives "", which then counts as one
		// page and type N unless a type is passed.
		String ext = name.lastIndexOf('.') == -1 ? "" : name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		// A blank volume falls back to the cabinet's image volume recorded by
		// initializeSessionBean_Ex.
		if (EWUtility.isNullOrBlankString(volumeIndex))
			volumeIndex = imageVolId;
		int imageId;
		int pages;
		try
		{
			// Pages are counted before the upload; a count, upload or short-parsing failure
			// becomes an EWException carrying only the message, with error code 0.
			pages = pageCount(file, ext);
			imageId = ISPack.CPISDocumentTxn.AddDocument_MT(null, getImgSrvrIP(), (short) getImgSrvrPort(), imgCabinetName,
					Short.parseShort(siteId), Short.parseShort(volumeIndex), file.getAbsolutePath());
		}
		catch (ISPack.ISUtil.JPISException | IOException | NumberFormatException e)
		{
			throw new EWException(e.getMessage());
		}
		// A type is derived only when the caller passes null. Image readers are checked first,
		// then the audio list, then the video list. With audio=MP3,wav and ext "mp3", ",mp3,wav,"
		// contains ",mp3,", so the type is U.
		if (documentType == null)
		{
			if (javax.imageio.ImageIO.getImageReadersBySuffix(ext).hasNext())
				documentType = "I";
			else if (!"".equals(ext) && ("," + getIniValue(getCabinetNameCustom(), "audio", "") + ",").toLowerCase().contains("," + ext + ","))
				documentType = "U";
			else if (!"".equals(ext) && ("," + getIniValue(getCabinetNameCustom(), "video", "") + ",").toLowerCase().contains("," + ext + ","))
				documentType = "V";
			else
				documentType = "N";
		}
		String metaData = null;
		// Each entry becomes one Field whose key serves as both Name and DisplayName, typed S,
		// with its value as given.
		if (mediaMetaData != null)
		{
			StringBuilder fields = new StringBuilder("<Fields>");
			for (java.util.Map.Entry<String, String> field : mediaMetaData.entrySet())
				fields.append("<Field><Name>").append(field.getKey()).append("</Name><DisplayName>").append(field.getKey())
						.append("</DisplayName><DataType>S</DataType><Value>").append(field.getValue()).append("</Value></Field>");
			metaData = fields.append("</Fields>").toString();
		}
		// The stored content is referred to as image id and volume joined by '#', for example
		// "57#1", and the size is the file's length in bytes.
		return execute(new DMSInputXml().getAddDocumentXml(cabinetName, userDbId, folderIndex, docName, ext, comment,
				volumeIndex, imageId + "#" + volumeIndex, String.valueOf(pages), documentType,
				String.valueOf(file.length()), keywords, versionFlag, ownerIndex, expiryDateTime, dataDefinition, metaData));
	}

	/** The pages of a TIFF or PDF file; any other file is one page. */
	private static int pageCount(File file, String ext) throws IOException
	{
		// The reader is closed in the finally block even when counting fails.
		if ("pdf".equals(ext))
		{
			com.itextpdf.text.pdf.PdfReader reader = new com.itextpdf.text.pdf.PdfReader(file.getAbsolutePath());
			try
			{
				return reader.getNumberOfPages();
			}
			finally
			{
				reader.close();
			}
		}
		// getNumImages(true) scans the whole TIFF; when no reader accepts the stream, the count
		// falls through to 1.
		if ("tif".equals(ext) || "tiff".equals(ext))
		{
			try (javax.imageio.stream.ImageInputStream in = javax.imageio.ImageIO.createImageInputStream(file))
			{
				java.util.Iterator<javax.imageio.ImageReader> readers = javax.imageio.ImageIO.getImageReaders(in);
				if (readers.hasNext())
				{
					javax.imageio.ImageReader reader = readers.next();
					reader.setInput(in);
					return reader.getNumImages(true);
				}
			}
		}
		// Every other extension, and a TIFF that no reader accepts, counts as a single page.
		return 1;
	}
}
