package com.garlevel.eworkstyle.supportbeans;

import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.http.HttpSession;

/**
 * Helpers shared by the servlets and components. Server dates are "yyyy-MM-dd HH:mm:ss" with
 * optional milliseconds; display dates follow the cabinet's DateFormat setting (e.g. DD/MM/YYYY).
 */
public class EWUtility
{
	static final String SERVER_DATE = "yyyy-MM-dd";
	static final String SERVER_DATE_TIME = "yyyy-MM-dd HH:mm:ss";

	public EWUtility()
	{
	}

	public static boolean isNullOrBlankString(String value)
	{
		return value == null || value.trim().length() == 0;
	}

	/** A value that is null, empty, or the text "null" or "undefined". */
	public static boolean isNullOrUndefinedConstant(String value)
	{
		return isNullOrBlankString(value) || "null".equalsIgnoreCase(value) || "undefined".equalsIgnoreCase(value);
	}

	public static String escapeHtml(String value)
	{
		if (value == null)
			return null;
		StringBuilder escaped = new StringBuilder(value.length());
		for (char c : value.toCharArray())
		{
			switch (c)
			{
				case '&': escaped.append("&amp;"); break;
				case '<': escaped.append("&lt;"); break;
				case '>': escaped.append("&gt;"); break;
				case '"': escaped.append("&quot;"); break;
				case '\'': escaped.append("&#39;"); break;
				default: escaped.append(c);
			}
		}
		return escaped.toString();
	}

	public static String Replace(String text, String find, String replacement)
	{
		return text == null ? null : text.replace(find, replacement);
	}

	/** UTF-8 percent encoding, as a Content-Disposition file name wants it. */
	public static String encode(String value)
	{
		try
		{
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
		}
		catch (UnsupportedEncodingException e)
		{
			return value;
		}
	}

	public static String decode(String value)
	{
		try
		{
			return URLDecoder.decode(value, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			return value;
		}
	}

	public static String getMimeType(String extension)
	{
		String type = URLConnection.guessContentTypeFromName("file." + String.valueOf(extension).toLowerCase(Locale.ENGLISH));
		return type == null ? "application/octet-stream" : type;
	}

	/** Bytes as a readable size: "512 Bytes", "1.5 KB", "2.0 MB". */
	public static String size(String bytes)
	{
		double value = Double.parseDouble(bytes);
		String[] units = {"Bytes", "KB", "MB", "GB"};
		int unit = 0;
		while (value >= 1024 && unit < units.length - 1)
		{
			value /= 1024;
			unit++;
		}
		return unit == 0 ? (long) value + " Bytes" : String.format(Locale.ENGLISH, "%.1f %s", value, units[unit]);
	}

	/** The locale bundle SetContext keeps in the servlet context, else the default one. */
	public static ResourceBundle getResourceBundle(HttpSession session, String baseName)
	{
		Object bundle = session.getServletContext().getAttribute(baseName + "_" + session.getAttribute("resourceLocale"));
		if (bundle == null)
			bundle = session.getServletContext().getAttribute(baseName + "_");
		return (ResourceBundle) bundle;
	}

	/** A server date-time shown as a date in the display format. */
	public static String dateWithOutTime(String serverDateTime, String dateFormat)
	{
		return reformat(serverDateTime, SERVER_DATE, javaPattern(dateFormat));
	}

	/** A server date-time shown in the display format, to the second. */
	public static String dateAndTimeWithOutMilliSec(String serverDateTime, String dateFormat)
	{
		return reformat(serverDateTime, SERVER_DATE_TIME, javaPattern(dateFormat) + " HH:mm:ss");
	}

	/** A date typed in the display format, as the server's date. */
	public static String convertDate(String date, String dateFormat)
	{
		return reformat(date, javaPattern(dateFormat), SERVER_DATE);
	}

	private static String reformat(String value, String fromPattern, String toPattern)
	{
		if (isNullOrBlankString(value))
			return "";
		try
		{
			Date date = new SimpleDateFormat(fromPattern).parse(value.trim());
			return new SimpleDateFormat(toPattern).format(date);
		}
		catch (ParseException e)
		{
			return value;
		}
	}

	private static String javaPattern(String dateFormat)
	{
		return dateFormat.replace("DD", "dd").replace("YYYY", "yyyy").replace("YY", "yy");
	}

	/**
	 * Moves the folder folderIndex from fromParentIndex into toFolderIndex. A folder named
	 * folderName already in toFolderIndex stops the move with code -50124.
	 */
	public static void moveInstrumentFolder(EWSessionBean sessionBean, String fromParentIndex, String toFolderIndex,
			String folderIndex, String folderName) throws EWException, java.io.IOException
	{
		com.garlevel.dmsapi.DMSInputXml inputXml = new com.garlevel.dmsapi.DMSInputXml();
		boolean exists = true;
		try
		{
			sessionBean.execute(inputXml.getGetIDFromNameXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "F",
					folderName, toFolderIndex));
		}
		catch (EWException e)
		{
			if (e.getErrorCode() != -50017)
				throw e;
			exists = false;
		}
		if (exists)
			throw new EWException(folderName + " already exists in the destination folder.", -50124);
		sessionBean.execute(inputXml.getMoveFolderXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),
				sessionBean.getCurrentDateTime(), folderIndex, toFolderIndex, fromParentIndex, null, null, null));
	}

	/**
	 * The upload rules of the cabinet: MimeUploadType.ini from the cabinet's Custom folder, else
	 * from the ini folder. Keys are lower-case extensions, or "default" for the rest; "true" allows
	 * the upload.
	 */
	public static java.util.Properties getMimeUploadTypeObject(String cabinetName) throws java.io.IOException
	{
		java.io.File file = new java.io.File(EWContext.getCustomNgdbConfigurationPath() + cabinetName, "MimeUploadType.ini");
		if (!file.isFile())
			file = new java.io.File(EWContext.getIniConfigurationPath(), "MimeUploadType.ini");
		java.util.Properties types = new java.util.Properties();
		try (java.io.FileInputStream in = new java.io.FileInputStream(file))
		{
			types.load(in);
		}
		return types;
	}

	/**
	 * What the JDK can tell of an audio or video file ("U" or "V"): for the audio formats Java
	 * Sound reads (WAV, AIFF, AU), Duration in seconds and the Codec; for others nothing.
	 */
	public static java.util.HashMap<String, String> fetchMediaMetaData(String path, String docType)
	{
		java.util.HashMap<String, String> metaData = new java.util.HashMap<String, String>();
		try
		{
			javax.sound.sampled.AudioFileFormat format = javax.sound.sampled.AudioSystem.getAudioFileFormat(new java.io.File(path));
			metaData.put("Codec", format.getFormat().getEncoding().toString());
			if (format.getFrameLength() != javax.sound.sampled.AudioSystem.NOT_SPECIFIED)
				metaData.put("Duration", String.valueOf(Math.round(format.getFrameLength() / format.getFormat().getFrameRate())));
		}
		catch (javax.sound.sampled.UnsupportedAudioFileException | java.io.IOException e)
		{
			EWLogger.getLogger("exceptionlog").debug("No media metadata for " + path, e);
		}
		return metaData;
	}

	/** A duration in seconds as hh:mm:ss; any other text is kept. */
	public static String convertDuration(String seconds)
	{
		if (seconds == null || !seconds.trim().matches("\\d+"))
			return seconds;
		long s = Long.parseLong(seconds.trim());
		return String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
	}

	/** The stream type a media server files a video or audio extension under: flv, mp3 or mp4. */
	public static String getDocExtension(String extension)
	{
		String ext = String.valueOf(extension).toLowerCase(Locale.ENGLISH);
		return "flv".equals(ext) || "mp3".equals(ext) ? ext : "mp4";
	}

	/** The flag at position (from 0) of the provisioning string, "1" when on; "" past its end. */
	public static String getProvisioningFlag(int position, String provisioningString)
	{
		return provisioningString == null || position >= provisioningString.length() ? ""
				: provisioningString.substring(position, position + 1);
	}

	/**
	 * Stops with code -50124 when the folder parentFolderIndex already holds a folder (objectType
	 * F) or a document (D, of extension docExt) named name.
	 */
	public static void isInstrumentExistWithSameName(EWSessionBean sessionBean, String parentFolderIndex, String name,
			String objectType, String docExt) throws EWException, java.io.IOException
	{
		try
		{
			sessionBean.execute(new com.garlevel.dmsapi.DMSInputXml().getGetIDFromNameXml(sessionBean.getCabinetName(),
					sessionBean.getUserDbId(), objectType, name, parentFolderIndex, null, docExt));
		}
		catch (EWException e)
		{
			if (e.getErrorCode() == -50017)
				return;
			throw e;
		}
		throw new EWException(name + " already exists in the folder.", -50124);
	}

	/** A value as one CSV field: quoted, with its quotes doubled, when it holds a comma, a quote or a line break. */
	public static String csvValue(String value)
	{
		if (value == null || !(value.contains(",") || value.contains("\"") || value.contains("\n") || value.contains("\r")))
			return value;
		return "\"" + value.replace("\"", "\"\"") + "\"";
	}

	/** Whether file, links and ".." resolved, lies inside the folder base. */
	public static boolean isWithin(java.io.File base, java.io.File file) throws java.io.IOException
	{
		String basePath = base.getCanonicalPath();
		if (!basePath.endsWith(java.io.File.separator))
			basePath = basePath + java.io.File.separator;
		return file.getCanonicalPath().startsWith(basePath);
	}

	/** Requests and responses in UTF-8. */
	public void setCharcaterEncoding(javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response)
		throws UnsupportedEncodingException
	{
		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");
	}

	/** The response as a download named fileName.fileFormat, typed by its extension. */
	public void setResponseContentDispositionHeader(javax.servlet.http.HttpServletRequest request,
			javax.servlet.http.HttpServletResponse response, String fileName, String fileFormat)
	{
		response.setContentType(getMimeType(fileFormat));
		response.setHeader("Content-Disposition", "attachment; filename=\"" + encode(fileName + "." + fileFormat) + "\"");
	}
}
