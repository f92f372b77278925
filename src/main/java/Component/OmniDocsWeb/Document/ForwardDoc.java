/*
 * Forwards stored documents by e-mail, either as attachments or as HTML links, and records an
 * audit entry for each one. initializeObject must run first, because it sets the request, session
 * bean and session that generateInputXml reads. generateInputXml takes its lists from the
 * ForwardDocument object of the JSONRequest attribute and splits them by position. It checks the
 * count and size limits from the cabinet settings, downloads each document to a local file, builds
 * and sends the message through SMTP_Client, writes the audit entries and deletes the local files.
 * Any exception it meets reaches the caller as the MAIL_ADDRESSES_ERROR text.
 */
package Component.OmniDocsWeb.Document;

import Component.ComponentBase;

import ISPack.CPISDocumentTxn;
import ISPack.ISUtil.JPISException;

import JSON.JSONObject;

import Jdts.DataObject.JPDBString;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.encryption.DataEncryption;
import com.garlevel.eworkstyle.supportbeans.EWContext;
import com.garlevel.eworkstyle.supportbeans.EWLogger;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;
import com.garlevel.eworkstyle.utilbeans.SMTP_Client;

import java.io.File;
import java.io.FileInputStream;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.mail.MessagingException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class ForwardDoc extends ComponentBase {
	/**
	 * This method is to have a generating input XML for ForwardDoc
	 *  
	 * @throws Exception
	 */
	@Override
	public void generateInputXml() throws Exception {

		JPDBString dataContentHtml = null;
		JPDBString headerContentHtml = null;
		JPDBString footerContentHtml = null;
		ResourceBundle genRSB = EWUtility.getResourceBundle(session, "odwebgen");
		boolean tooManyDocuments = false;
		boolean attachmentTooLarge = false;
		Logger exLog = EWLogger.getLogger(
				"exceptionlog");

		try {

			JSONObject inputJson = new JSONObject(request.getAttribute("JSONRequest").toString());
			SMTP_Client smtpClient = new SMTP_Client();
			String docIdList = inputJson.getJSONObject("ForwardDocument").getString("DocIdList");
			String docNameList = inputJson.getJSONObject("ForwardDocument").getString("DocNameList");
			String docExtList = inputJson.getJSONObject("ForwardDocument").getString("ExtensionList");
			String docImageId = inputJson.getJSONObject("ForwardDocument").getString("ImageId");
			String docVolId = inputJson.getJSONObject("ForwardDocument").getString("VolId");
			String docSizeList = inputJson.getJSONObject("ForwardDocument").getString("DocSizeList");
			// The five selection arrays are filled in parallel from separate delimited lists, so
			// index i in each refers to the same document and the lists must match in order. Names
			// are split on '$' and the other lists on ','.
			String[] selIdArray = new String[20];
			String[] selNameArray = new String[20];
			String[] selExtArray = new String[20];
			String[] selImgArray = new String[20];
			String[] selVolArray = new String[20];
			double SizeKB = 0.0;
			// DocSizeList is parsed as a single number in KB, not as a list, and a non-numeric
			// value throws NumberFormatException before any mail work begins.
			SizeKB = Double.parseDouble(docSizeList);

			int i = 0;
			int k = 0;
			int j = 0;
			int t = 0;
			int noofDocsSel = 0;

			// The first pass over the id list only counts tokens, and that count drives every
			// later per-document loop. Empty tokens are skipped by StringTokenizer, so "1,,2"
			// counts as 2.
			StringTokenizer listTokens = new StringTokenizer(docIdList, ",");
			while (listTokens.hasMoreTokens()) {
				noofDocsSel++;
				listTokens.nextElement();
			}
			listTokens = new StringTokenizer(docIdList, ",");
			for (i = 0; listTokens.hasMoreTokens(); i++) {
				selIdArray[i] = listTokens.nextToken();
			}
			listTokens = new StringTokenizer(docNameList, "$");

			for (i = 0; listTokens.hasMoreTokens(); i++) {
				selNameArray[i] = listTokens.nextToken();
			}
			listTokens = new StringTokenizer(docExtList, ",");
			for (i = 0; listTokens.hasMoreTokens(); i++) {
				selExtArray[i] = listTokens.nextToken();
			}
			listTokens = new StringTokenizer(docImageId, ",");
			for (i = 0; listTokens.hasMoreTokens(); i++) {
				selImgArray[i] = listTokens.nextToken();
			}
			listTokens = new StringTokenizer(docVolId, ",");
			for (i = 0; listTokens.hasMoreTokens(); i++) {
				selVolArray[i] = listTokens.nextToken();
			}

			double maxAttachmentSizeMB = Double
					.parseDouble(EWSessionBean.getIniValue(sessionBean.getCabinetName(),
							"MaxAttachmentSizeInEmailMB", "2"));
			// The MB limit is converted to KB to match SizeKB. With the default of 2, the limit is
			// 2048, so a size of 3000 fails the check. A size of 0 is never treated as too large.
			if (SizeKB != 0.0 && SizeKB > (maxAttachmentSizeMB * 1024)) {
				attachmentTooLarge = true;
			}
			// With the default limit of 5, selecting 6 ids sets tooManyDocuments.
			if (noofDocsSel > Integer
					.parseInt(EWSessionBean.getIniValue(sessionBean.getCabinetName(), "MaxNumberOfDocumentsInEmail", "5"))) {
				tooManyDocuments = true;
			}

			// When either limit is exceeded, nothing is fetched or sent and the failure is reported.
			if (tooManyDocuments || attachmentTooLarge) {
				throw new Exception(genRSB.getString("MAIL_ADDRESSES_ERROR"));
			} else {

				String strToAddress = inputJson.getJSONObject("ForwardDocument").getString("txtToAddress");
				String strCcList = inputJson.getJSONObject("ForwardDocument").getString("txtCcList");
				String strBCCList = inputJson.getJSONObject("ForwardDocument").getString("txtBCCList");
				String strMessage = inputJson.getJSONObject("ForwardDocument").getString("txtMessage");
				String notifyURL = inputJson.getJSONObject("ForwardDocument").getString("notifyURL");
				String linkCheck = inputJson.getJSONObject("ForwardDocument").getString("LinkCheck");
				String strSubject = inputJson.getJSONObject("ForwardDocument").getString("txtSubject");
				String linkurl = inputJson.getJSONObject("ForwardDocument").getString("linkurl");
				strSubject = strSubject.trim();
				// The subject arrives URL-encoded and is decoded as UTF-8 after trimming.
				strSubject = URLDecoder.decode(strSubject,"UTF-8");
				
				String imgCabinetName = sessionBean.getImgSrvrCabName();
				String jtsIpAdd = sessionBean.getJtsIpAddress();
				String jtsPort = sessionBean.getJtsPort();
				int iSiteId = sessionBean.getPrefSiteId();
				// A preferred site id of zero or below falls back to site 1 for the download call.
				if (iSiteId <= 0) {
					iSiteId = 1;
				}

				String[] tempDocNameArray = new String[20];
				String[] strDocFileArray = new String[20];

				JPDBString siteName = new JPDBString();
				int downloadFileNo = 1;

				// Each document is written to a local file named after the session's current
				// download number. Extensions img and tif map to .tif and tmp maps to .txt, so
				// extension "img" with number 7 gives "7.tif". The display name is always name.ext
				// as given.
				for (i = 0; i < noofDocsSel; i++) {
					downloadFileNo = sessionBean.getDownloadFileNo();

					tempDocNameArray[i] = selNameArray[i] + "." + selExtArray[i];
					if ((selExtArray[i].equals("img")) || (selExtArray[i].equals("tif")))
						strDocFileArray[i] = downloadFileNo + ".tif";
					else if (selExtArray[i].equals("tmp"))
						strDocFileArray[i] = downloadFileNo + ".txt";
					else
						strDocFileArray[i] = downloadFileNo + "." + selExtArray[i];


					try {
						// The volume id must fit in a short and the image id in an int, otherwise
						// parsing throws before the download is attempted.
						CPISDocumentTxn.GetDocInFile_MT(null, jtsIpAdd, Short.parseShort(jtsPort),
								imgCabinetName, (short) iSiteId,
								Short.parseShort(selVolArray[i]), Integer.parseInt(selImgArray[i]), null,
								strDocFileArray[i], siteName);
					} catch (JPISException ex) {

						exLog.debug("", ex);
						// This message is replaced by the outer catch, so the caller sees
						// MAIL_ADDRESSES_ERROR.
						throw new Exception(
								EWUtility.getResourceBundle(session, "odwebgen").getString("ERROR_GETTING_FILE")
										+ ex.getMessage());

					}
					String strContentType = "application/unknown";
					if (selExtArray[i].equals("img")) {
						strContentType = "image/tiff";
					} else if (selExtArray[i].equals("tif")) {
						strContentType = "image/tiff";
					} else if (selExtArray[i].equals("gif")) {
						strContentType = "image/gif";
					} else if ((selExtArray[i].equals("jpeg")) || (selExtArray[i].equals("jpg"))
							|| (selExtArray[i].equals("jpe"))) {
						strContentType = "image/jpeg";
					} else if (selExtArray[i].equals("Doc")) {
						strContentType = "application/msword";
					} else if (selExtArray[i].equals("xls")) {
						strContentType = "application/vnd.ms-excel";
					} else if (selExtArray[i].equals("txt")) {
						strContentType = "text/plain";
					} else if (selExtArray[i].equals("Exe")) {
						strContentType = "application/x-msdownload";
					} else if ((selExtArray[i].equals("html")) || (selExtArray[i].equals("htm"))) {
						strContentType = "message/rfc822";
					} else if (selExtArray[i].equals("js")) {
						strContentType = "application/x-javascript";
					}
				}

				try {
					String strFromAddress = sessionBean.getInviteeEMailId();

					// The sender comes from the user's invitee address and falls back to the
					// cabinet's AdminMailId. A blank result after trimming aborts with
					// MAIL_SENDERS_ERROR before any SMTP connection is made.
					if (strFromAddress == null || strFromAddress.equalsIgnoreCase("null") || strFromAddress.equals(""))
						strFromAddress = EWSessionBean.getIniValue(sessionBean.getCabinetName(), "AdminMailId", "");
					strFromAddress = strFromAddress.trim();
					if (strFromAddress.equalsIgnoreCase(""))
						throw new Exception(genRSB.getString("MAIL_SENDERS_ERROR"));

					String strMailServIP = EWSessionBean.getIniValue(sessionBean.getCabinetName(),
							"MailServerIpAddress", "");
					strMailServIP = strMailServIP.trim();
					String strUserName = EWSessionBean.getIniValue(sessionBean.getCabinetName(), "UserName", "");
					String strPassword = EWSessionBean.getIniValue(sessionBean.getCabinetName(), "Password", "");
					String SSLenable = EWSessionBean.getIniValue(sessionBean.getCabinetName(), "SSLenabled", "N");
					// The stored Password setting is decrypted before use.
					strPassword = DataEncryption.decrypt(strPassword);
					String strMailPort = EWSessionBean.getIniValue(sessionBean.getCabinetName(), "MailServerPort",
							"25");
					// The connect overload is chosen from the settings. An empty user name or
					// password uses the server and port only. Otherwise the credentials are
					// passed, with an extra "false" argument when SSLenabled is N.
					if (strUserName == null || strPassword == null || strUserName.equals("")
							|| strPassword.equals("")) {
						smtpClient.connect(strMailServIP, strMailPort);
					} else {
						if (SSLenable.equalsIgnoreCase("N")) {
							smtpClient.connect(strMailServIP, strMailPort, strPassword, strUserName, "false");
						} else {
							smtpClient.connect(strMailServIP, strMailPort, strPassword, strUserName);
						}
					}

					StringTokenizer toAdd = new StringTokenizer(strToAddress, ",");
					int count = 0;
					while (toAdd.hasMoreTokens()) {

						// The first To address opens the multipart message with sender and
						// subject, and later To addresses are added to it. This is why the To list
						// is processed before CC, BCC, body or attachments are added.
						if (count++ == 0) {
							smtpClient.startMultiPartMimeMixed(strFromAddress, toAdd.nextToken(), strSubject);
						} else {
							smtpClient.addTo(toAdd.nextToken());
						}
					}
					StringTokenizer toCc = new StringTokenizer(strCcList, ",");
					while (toCc.hasMoreTokens()) {
						smtpClient.addCC(toCc.nextToken());
					}
					StringTokenizer toBcc = new StringTokenizer(strBCCList, ",");
					while (toBcc.hasMoreTokens()) {
						smtpClient.addBCC(toBcc.nextToken());
					}
					smtpClient.addMessageBody(strMessage);

					// In link mode, three templates are read from the mailtemplates folder under
					// the customized path. If any one is not a regular file, the method returns at
					// that point and no further mail steps run.
					if (linkCheck.equalsIgnoreCase("Y")) {
						String mailHtmFile = EWContext.getContextPath() + "mailtemplates" + sessionBean.getCustomizedPath() + "/forwardBody.htm";
						String mailHeaderFile = EWContext.getContextPath() + "mailtemplates"
								+ sessionBean.getCustomizedPath() + "/forwardHeader.htm";
						String mailFooterFile = EWContext.getContextPath() + "mailtemplates"
								+ sessionBean.getCustomizedPath() + "/forwardFooter.htm";

						File bodyFile = new File(mailHtmFile);
						if (!bodyFile.isFile() || !bodyFile.exists())
							return;
						FileInputStream bodyStream = new FileInputStream(bodyFile);
						// Each template is read in a single read sized by available(), and the
						// bytes are decoded with the platform default charset.
						byte[] bodyBytes = new byte[bodyStream.available()];
						bodyStream.read(bodyBytes);
						File headerFile = new File(mailHeaderFile);
						if (!headerFile.isFile() || !headerFile.exists())
							return;
						FileInputStream headerStream = new FileInputStream(headerFile);
						byte[] headerBytes = new byte[headerStream.available()];
						headerStream.read(headerBytes);
						File footerFile = new File(mailFooterFile);
						if (!footerFile.isFile() || !footerFile.exists())
							return;
						FileInputStream footerStream = new FileInputStream(footerFile);
						byte[] footerBytes = new byte[footerStream.available()];
						footerStream.read(footerBytes);

						String tempDataContentHtml = new String(bodyBytes);
						String tempHeaderContentHtml = new String(headerBytes);
						String tempFooterContentHtml = new String(footerBytes);
						dataContentHtml = new JPDBString(tempDataContentHtml);
						headerContentHtml = new JPDBString(tempHeaderContentHtml);
						footerContentHtml = new JPDBString(tempFooterContentHtml);

						// StringTokenizer treats each '#' in "###" as a separate delimiter, so
						// URLs are split at any '#' character. Document names are taken from
						// docNameList in the same order, pairing each URL with a name by position.
						StringTokenizer notifyUrlTokens = new StringTokenizer(notifyURL, "###");
						StringTokenizer docNameTokens = new StringTokenizer(docNameList, "$");
						i = 0;
						dataContentHtml.value = "";
						headerContentHtml.value = "";
						footerContentHtml.value = "";
			    		
						// one copy of the body template per notify URL, with the link rebased onto linkurl
						while (notifyUrlTokens.hasMoreTokens()) {
			    			
							j = 0;
							// The raw body template is appended once per URL before its
							// placeholders are filled, so each document gets its own copy of the
							// block.
							dataContentHtml.value = dataContentHtml.value + tempDataContentHtml;
							String documentUrl = notifyUrlTokens.nextToken();
							selNameArray[i] = docNameTokens.nextToken();
							// The loop replaces every <DOCUMENTNAME>. It ends because escapeHtml
							// turns '<' into &lt;, so the inserted text cannot contain the
							// placeholder again.
							while (replaceValue(dataContentHtml, "<DOCUMENTNAME>", escapeHtml(selNameArray[i]))) {
							}
							// k is set to the index of the first '?'. Before any '?' is found, k
							// is 0, so a first URL without '?' is appended whole.
							for (t = 0; t < documentUrl.length(); t++) {
								if (documentUrl.charAt(t) == '?')

								{
									k = t;
									break;
								}
							}
							char[] queryChars = new char[documentUrl.length() - k];
							for (t = k; t < documentUrl.length(); t++) {
								char ch = documentUrl.charAt(t);
								queryChars[j++] = ch;
							}
							// Only the query part is kept and placed after linkurl. For the token
							// p?id=5, documentUrl becomes linkurl followed by "?id=5".
							documentUrl = linkurl + new String(queryChars);
							while (replaceValue(dataContentHtml, "<URL>", escapeHtml(documentUrl))) {
							}

							i++;
						}
						smtpClient.addMessageBodyAsHtml(dataContentHtml.value);
						footerContentHtml.value = footerContentHtml.value + tempFooterContentHtml;
						while (replaceValue(footerContentHtml, "<COPYRIGHT>",
								"Copyright @2018 Omnidocs All rights reserved.")) {
						}
						smtpClient.addMessageBodyAsHtml(footerContentHtml.value);
					}
					// Attachments are added only when LinkCheck is N. Any value other than Y or N
					// sends the message body with no links and no files.
					if (linkCheck.equalsIgnoreCase("N")) {
						for (i = 0; i < noofDocsSel; i++) {
							smtpClient.addFileAsAttachment(strDocFileArray[i], tempDocNameArray[i]);
						}
					}
					// The message is closed with endMultiPartMime only after all recipients,
					// bodies and attachments have been added.
					smtpClient.endMultiPartMime();

					DMSInputXml ipXml = new DMSInputXml();
					String opXml = "";
					// One audit trail request is executed per forwarded document, using its id and
					// name. Only the last response is kept in opXml.
					for (i = 0; i < noofDocsSel; i++) {
						String inputXml = ipXml.getGenerateAuditTrailXml(imgCabinetName, sessionBean.getUserDbId(),
								"322", "D", selIdArray[i], "D", "-1", "", selNameArray[i]);
						opXml = sessionBean.execute(inputXml);
					}
				} catch (MessagingException e) {
					e.printStackTrace();
					throw new Exception(EWUtility.getResourceBundle(session, "odwebgen")
							.getString("MAIL_ADDRESSES_ERROR"));
				}

				File oFile = null;
				for (i = 0; i < noofDocsSel; i++) {

					// The local download files are deleted only after a successful send and audit.
					// An exception before this point leaves them on disk.
					oFile = new File(strDocFileArray[i]);

					oFile.delete();

				}
			}
		} catch (Exception e) {
			exLog.debug("", e);
			e.printStackTrace();
			// Both branches throw the same MAIL_ADDRESSES_ERROR text, so every failure, including
			// the limit checks, reaches the caller with one message.
			if (e.getMessage() != null && e.getMessage().indexOf(
					"The Mail could not be sent, please check the senders email address and retry.") != -1)
				throw new Exception(
						EWUtility.getResourceBundle(session, "odwebgen").getString("MAIL_ADDRESSES_ERROR"));
			throw new Exception(EWUtility.getResourceBundle(session, "odwebgen").getString("MAIL_ADDRESSES_ERROR"));
		}
	}

	/**
	 * This method is to have an output JSON
	 * 
	 * @return String
	 * @throws Exception
	 */
	@Override
	public String generateOutputParameterlist() throws Exception {
		// The same literal is returned whatever the input was.
		return "Successfull";
	}

	/**
	 * This method is to initialize the component
	 * 
	 * @param request
	 *            HttpServletRequest request object from servlet
	 * @param sessionBean
	 *            Session bean like db info, user details etc
	 * @param session
	 *            HttpSession session object
	 * @throws Exception
	 */

	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session)
			throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		String optionalParam = this.request.getParameter("OptionalParameters");
		// A null, "null" or empty OptionalParameters leaves requiredParameters unchanged.
		// Otherwise each comma-separated name is appended to it.
		if ((optionalParam == null) || ("null".equalsIgnoreCase(optionalParam)) || ("".equals(optionalParam))) {
			return;
		} else {
			StringTokenizer paramTokens = new StringTokenizer(optionalParam, ",");
			while (paramTokens.hasMoreElements()) {
				this.requiredParameters.add((String) paramTokens.nextElement());
			}
		}
	}

	

	/**
	 * Replaces only the first occurrence of strFind in place and returns true when a replacement
	 * was made, so callers loop until false to replace them all. Returning false when strFind
	 * equals strReplace, ignoring case, stops that loop from running forever. The replacement is
	 * trimmed, and a null replacement deletes the token, so replacing "<URL>" with " a " in
	 * "x<URL>y" gives "xay".
	 */
	private boolean replaceValue(JPDBString strInString, String strFind, String strReplace) {
		int pos = strInString.value.indexOf(strFind);
		if (pos == -1 || strFind.equalsIgnoreCase(strReplace))
			return false;

		String strLdata = strInString.value.substring(0, pos);
		String strRdata = strInString.value.substring(pos + strFind.length());
		if (strReplace != null) {
			strReplace = strReplace.trim();
			strInString.value = strLdata + strReplace + strRdata;
		} else
			strInString.value = strLdata + strRdata;
		return true;
	}

	/**
	 * Escapes the five HTML-special characters so document names and URLs cannot alter the
	 * template markup. Example: a&"b" becomes a&amp;&quot;b&quot;.
	 */
	private String escapeHtml(String value) {
		if (value == null)
			return null;
		StringBuilder sb = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Converts a byte count to KB rounded to at most two decimals through a DecimalFormat round
	 * trip, so 1536 becomes "1.5" and 0 becomes "0". The value is first narrowed to float
	 * precision.
	 */
	private String getSizeInKB(double docSize) {
		String strDocSize = "";
		double lSize = new Double(docSize).floatValue();

		if (lSize == 0)
			strDocSize = "0";
		else {
			double lTempSize = lSize / 1024;
			DecimalFormat df = new DecimalFormat("#.##");
			lTempSize = Double.valueOf(df.format(lTempSize));
			strDocSize = String.valueOf(lTempSize);
		}

		return strDocSize;
	}
}
