/*
 * Takes a multipart upload and adds each file in it to a folder, then returns a JSON status.
 * initializeObject must set the request, session bean and session first. Parts are read in arrival
 * order. A parameter part carries JSON properties (folder, volume, name, data class fields,
 * keywords) that are checked by a filter. Each later file part is written to a per-user directory,
 * checked and optionally converted to TIFF, then added with those properties. Its temporary files
 * are removed afterwards. Every failure ends as a numeric code that the final switch turns into a
 * status and message.
 */
package Component.OmniDocsWeb;

import Component.ComponentBase;

import JSON.JSONArray;
import JSON.JSONException;
import JSON.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.docupload.DocValidate;
import com.garlevel.eworkstyle.supportbeans.EWContext;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWSuperSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;
import com.garlevel.filters.ParameterEvaluateFilter;
import com.garlevel.niplj.NIPLJ;
import com.garlevel.niplj.codec.DecodeParam;
import com.garlevel.niplj.codec.tif6.Tif6EncodeParam;
import com.garlevel.niplj.io.RandomInputStream;
import com.garlevel.niplj.io.RandomInputStreamSource;
import com.oreilly.servlet.multipart.FilePart;
import com.oreilly.servlet.multipart.MultipartParser;
import com.oreilly.servlet.multipart.ParamPart;
import com.oreilly.servlet.multipart.Part;

import java.awt.Canvas;
import java.awt.Image;
import java.awt.MediaTracker;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.io.FilenameUtils;

import util.DocumentSecurityChecks;

public class UploadDocument extends ComponentBase {

	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean,
			HttpSession session) throws Exception {
		this.sessionBean = sessionBean;
		this.request = request;
		this.session = session;
	}

	public void generateInputXml() throws Exception {

	}

	/**
	 * Deletes recursively: a plain file is deleted at once, and a directory is deleted only if its
	 * listing is empty after its children are deleted, so one child that cannot be deleted keeps
	 * its parents in place.
	 */
	private void delete(File file) throws IOException {
		if (file.isDirectory()) {
			// directory is empty, then delete it
			if (file.list().length == 0) {
				file.delete();
			} else {
				// list all the directory contents
				String files[] = file.list();
				for (int i = 0; i < files.length; i++) {
					// construct the file structure
					File fileDelete = new File(file, files[i]);
					// recursive delete
					delete(fileDelete);
				}
				// check the directory again, if empty then delete it
				if (file.list().length == 0) {
					file.delete();
				}
			}
		} else {
			file.delete();
		}
	}

	public String generateOutputParameterlist() throws Exception {
		String docType = "";
		String retXml = "";

		// Holds the result code: 0 success, 2 add failure, 3 size limit, 4 rejected type. The
		// catches only overwrite it when it is still 0, so the first specific code set is the one
		// reported.
		int code = 0;
		try {

			String fileName = null;
			String folderIndex = null;
			String imageVolumeIndex = null;
			DMSInputXml dmsInputXml = new DMSInputXml();
			ResourceBundle genRSB = EWUtility.getResourceBundle(session, "odwebgen");
			try {
				JSONObject properties = null;
				JSONArray fieldsArr = new JSONArray();
				String dataDefName = "";
				String keywords = "";
				String fieldList = "";

				String docName = "";
				// FileSizeMB defaults to 10, which gives a limit of 10 * 1024 * 1024 = 10485760
				// bytes.
				int fileSizeMB = Integer.parseInt(EWSessionBean.getIniValue(sessionBean.getCabinetName(), "FileSizeMB", "10"));
				// the parser refuses a request longer than the limit
				if (request.getContentLength() > fileSizeMB * 1024 * 1024)
					code = 3;
				MultipartParser multiReq = new MultipartParser(request, fileSizeMB * 1024 * 1024, true, true);
				Part part = null;
				// A file part takes its name and properties from the parameter part read before
				// it, so the JSON part has to come first in the request.
				while ((part = multiReq.readNextPart()) != null) {
					if (part.isParam()) { //case 1: JSON Object
						ParamPart pPart = (ParamPart) part;
						properties = new JSONObject(pPart.getStringValue());
						//JSON filter
						ParameterEvaluateFilter evalFilter = new ParameterEvaluateFilter();
						// A failed check throws an EWException with ErrorCode 5001. The inner
						// catch wraps it, and the outer catch then reports Status 2, not 5001.
						if (!evalFilter.validateJSONObject(properties, request)){
							JSONObject json = new JSONObject();
							try {
								json.put("ErrorCode", "5001");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							throw new EWException(json.toString());
						}

						folderIndex = properties.getString("FolderIndex");
						imageVolumeIndex = properties.getString("ImageVolumeIndex");
						docName = properties.getString("docName");
						// Angle brackets are turned into entities, so "a<b>" becomes "a&lt;b&gt;";
						// keywords below also have parentheses escaped.
						docName = EWUtility.Replace(docName, "<", "&lt;");
						docName = EWUtility.Replace(docName, ">", "&gt;");
						if(properties.has("fieldList"))
							fieldsArr = properties.getJSONArray("fieldList");
						if(properties.has("dataDefName"))
							dataDefName = properties.getString("dataDefName");
						if(properties.has("keywords_tosave")){
							keywords = properties.getString("keywords_tosave");
							keywords = EWUtility.Replace(keywords, "<", "&lt;");
							keywords = EWUtility.Replace(keywords, ">", "&gt;");
							keywords = EWUtility.Replace(keywords, "(", "&#40;");
							keywords = EWUtility.Replace(keywords, ")", "&#41;");
						}
					} else { // case 2: File Object
						// The extension comes from the docName in the JSON, not from the uploaded
						// part, so docName "report.pdf" gives extension "pdf".
						fileName = docName;
						File uploadedFile = null;
						String docExt = FilenameUtils.getExtension(fileName);
						boolean dirFlag = false;
						// The per-user directory is the ini configuration path plus the UserDbId;
						// mkdir creates only that last level.
						File fileDir = new File(EWContext.getIniConfigurationPath() + File.separator + sessionBean.getUserDbId());
						try {
							if (fileDir.exists() && fileDir.isDirectory()) {
								dirFlag = true;
							} else {
								dirFlag = fileDir.mkdir();
							}
						} catch (SecurityException Se) {
							System.err.println("Error while creating directory in Java:" + Se);
						}
						if (dirFlag) {
							Date dt = new Date();
							FilePart filepart = (FilePart) part;
							// The stored name is "abc", then the current time in milliseconds,
							// then the extension, for example abc123456.pdf. If the directory was
							// not available, uploadedFile stays null and later steps on it end the
							// request with an error status.
							uploadedFile = new File(fileDir, "abc" + dt.getTime() + "." + docExt);
							filepart.writeTo(uploadedFile);
						} else {
							System.err.println("Directory was not created successfully");
						}
						String optimizePerformance = EWSessionBean.getIniValue(sessionBean.getCabinetName(), "OptimizePerformance", "N");
						// With OptimizePerformance set to y, the content is checked by
						// DocValidate; a failure deletes the file and sets code 4, which survives
						// both catches.
						if ("y".equalsIgnoreCase(optimizePerformance)) {
							 DocValidate docVal = new DocValidate(uploadedFile);
							 boolean validDocument = docVal.getStatus();
							 if (!validDocument) {
								 uploadedFile.delete();
								 code = 4;
								 throw new EWException("Invalid File Type");
							 }
						 }
						// The allow list is keyed by the lowercased extension, so "PDF" looks up
						// "pdf"; an extension that is not listed falls back to the "default"
						// entry.
						Properties prop = EWUtility.getMimeUploadTypeObject(sessionBean.getCabinetName());
						String uploadAllowed = prop.getProperty(docExt.toLowerCase());
						if (uploadAllowed == null) {
							uploadAllowed = prop.getProperty("default");
						}
						try {
							if (!uploadAllowed.equalsIgnoreCase("true")) {
								String excep = genRSB.getString("CANOT_UPLOAD") + "\"" + docExt + "\" " + genRSB.getString("File");
								throw new EWException(excep);
							}
							// HTML content is detected from the file itself using the bundle's
							// Encoding, and it is refused when EnableHtml is "N".
							boolean isdocHtmType = DocumentSecurityChecks.isDocumentHtmType(uploadedFile.getAbsolutePath(),
									genRSB.getString("Encoding"));
							String enableHtmlCheck = EWSessionBean.getIniValue(sessionBean.getCabinetName(), "EnableHtml", "N");
							if (isdocHtmType) {
								if (enableHtmlCheck.equalsIgnoreCase("N")) {
									String excep = genRSB.getString("Html_NOT_Allowed");
									throw new EWException(excep);
								}
							} else if (docExt.equalsIgnoreCase(docType)) {
							}
						} catch (EWException e) {
							// A rejected file sets code 4 and removes the file and the user
							// directory. The loop then goes on to the next part, so later files
							// are still added but the reply stays Status 4.
							code = 4;
							uploadedFile.delete();
							if (fileDir != null && fileDir.isDirectory()) {
								delete(fileDir);
							}
							continue;
						}
						String path = "";
						// An empty upload is deleted and skipped without changing the code.
						if (uploadedFile.length() <= 0) {
							uploadedFile.delete();
							if (fileDir != null && fileDir.isDirectory()) {
								delete(fileDir);
							}
							continue;
						}
						String strConvertToTif = sessionBean.getConvertToTif();
						// A null, blank or "null" ConvertToTif setting is treated as "1", which
						// turns conversion on.
						strConvertToTif = (strConvertToTif != null && !"".equalsIgnoreCase(strConvertToTif.trim()) && !"null".equalsIgnoreCase(strConvertToTif
								.trim())) ? strConvertToTif : "1";
						String strDocExt = "";
						docType = "";
						try {
							path = uploadedFile.getAbsolutePath();
							strDocExt = path.substring(path.lastIndexOf(".") + 1);
							String audioExtensions = EWSuperSessionBean.getIniValue(sessionBean.getCabinetNameCustom(),"audio", "N");
							String videoExtensions = EWSuperSessionBean.getIniValue(sessionBean.getCabinetNameCustom(),"video", "N");
							// A gif, dcx, pcx or bmp file is decoded and re-encoded as a temporary
							// od_..._web.tif. The MediaTracker waits for the decoded image to
							// finish loading. The original is then deleted and replaced by the
							// TIFF for the add and cleanup steps.
							if ((strDocExt.equalsIgnoreCase("gif") || strDocExt.equalsIgnoreCase("dcx")
									|| strDocExt.equalsIgnoreCase("pcx") || strDocExt.equalsIgnoreCase("bmp"))
									&& strConvertToTif.equalsIgnoreCase("1")) {
								/* to be converted into tiff format */
								Image img = null;
								RandomInputStreamSource rs = null;
								DecodeParam decodeParameter = new DecodeParam(1, 128);
								rs = new RandomInputStreamSource(path);
								img = NIPLJ.decodeToImage(rs, decodeParameter);
								Tif6EncodeParam tif6EncodeParam = new Tif6EncodeParam();
								tif6EncodeParam.setCompression(5);
								tif6EncodeParam.setWritingFormat(true);
								File fImage = File.createTempFile("od_", "_web.tif");
								NIPLJ.encodeFromImage(img, fImage.getAbsolutePath(), tif6EncodeParam);
								Canvas c = new Canvas ();
							    MediaTracker mt = new MediaTracker (c);
							    mt.addImage (img, 1); // track the decoded image
							    mt.waitForID (1);//wait until the image is fully loaded
								if (rs != null) {
									RandomInputStream rIptStrm = rs.getStream();
									rIptStrm.close();
								}
								uploadedFile.delete();
								uploadedFile = fImage;
							}
							// End of multi format conversion process
							else if (audioExtensions.toUpperCase().contains(strDocExt.toUpperCase())) {
								docType = "U";
							} else if (videoExtensions.toUpperCase().contains(strDocExt.toUpperCase())) {
								docType = "V";
							}
						} catch (Exception exp) {
							// Any conversion or type-detection failure is replaced by a generic
							// message and ends as code 2.
							throw new Exception(genRSB.getString("Exception_while_conversion"));
						}

						String dataclassName = dataDefName;
						String datadefXml = "";
						// The data class value has the form name#index, and only the part after #
						// is sent, so "Invoice#12" gives <DataDefIndex>12</DataDefIndex>. "None#0"
						// and "Select#0" mean no data class.
						if (dataclassName != null && !dataclassName.equals("None#0") && !dataclassName.equals("Select#0")) {
							StringBuffer buf = new StringBuffer();
							for(int i=0;i<fieldsArr.length();i++){
								JSONObject field = fieldsArr.getJSONObject(i);
								// Non-empty date fields are split on "/" and written in reverse
								// order with "-", so "a/b/c" becomes "c-b-a".
								if(field.getString("IndexType").equalsIgnoreCase("D") && !field.getString("IndexValue").equalsIgnoreCase("") ){
									String[] date = field.getString("IndexValue").split("/");
									field.put("IndexValue", date[2]+"-"+date[1]+"-"+date[0]);
								}
								buf.append(dmsInputXml.getChangeDocPropFieldXml(field.getString("IndexId"), field.getString("IndexType"),
										field.getString("IndexValue")));
							}
							fieldList = buf.toString();
							dataclassName = dataclassName.substring(dataclassName.indexOf("#") + 1);
							datadefXml = "<DataDefIndex>"	+ dataclassName+ "</DataDefIndex>" + fieldList;
						}
						retXml = "";
						// The document title comes from the JSON docName without its extension;
						// docName is then reset to the stored file's base name.
						String docNameWithoutExt = FilenameUtils.removeExtension(docName);
						docName = FilenameUtils.removeExtension(uploadedFile.getName());
						try {
							HashMap<String, String> metaDataList = null;
							// Audio and video documents also get media metadata read from the
							// stored path, passed as an extra argument.
							if (docType.equals("U") || docType.equals("V")) {
								metaDataList = EWUtility.fetchMediaMetaData(path, docType);
								retXml = sessionBean.addDocumentToFolder(
										sessionBean.getImgSrvrCabName(),
										docNameWithoutExt, keywords, uploadedFile,
										folderIndex, "N", "", datadefXml, "1",
										null, null, null, imageVolumeIndex, metaDataList);
							} else {
								retXml = sessionBean.addDocumentToFolder(
										sessionBean.getImgSrvrCabName(),
										docNameWithoutExt, keywords, uploadedFile,
										folderIndex, "N", "", datadefXml, "1",
										null, null, null, imageVolumeIndex);
							}
						} catch (EWException ex) {
							// A failed add sets code 2 and rethrows; the finally block deletes the
							// stored or converted file whether or not the add succeeded.
							code = 2;
							throw new EWException(ex.getMessage());
						} finally {
							if (uploadedFile != null) {
								try {
									uploadedFile.delete();
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						}
						DMSXmlResponse docXmlResponse = new DMSXmlResponse(retXml);
						docXmlResponse.getVal("Document");

						// The user directory is removed after each file and created again for the
						// next file part.
						if (fileDir != null && fileDir.isDirectory()) {
							delete(fileDir);
						}
					}
				}
			} catch (Exception e) {
				// Every failure inside the loop is wrapped here. The outer catch logs it and sets
				// code 2 only if no code was set yet, so the method returns JSON and does not
				// throw.
				throw new ServletException("Error while adding Document", e);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (code == 0)
				code = 2;
		}
		JSONObject resultObj = new JSONObject();
		// Each code maps to a Status of the same number and a fixed message; any other value
		// leaves the object empty.
		switch (code) {
			case 0: resultObj.put("Status", "0");
					resultObj.put("Message", "Document(s) saved successfully.");
					break;
			case 1: resultObj.put("Status", "1");
					resultObj.put("Message", "Server could not parse request. Contact Administrator.");
					break;
			case 2: resultObj.put("Status", "2");
					resultObj.put("Message", "Error occured while adding document. Contact Administrator.");
					break;
			case 3: resultObj.put("Status", "3");
					resultObj.put("Message", "File Size exceeded maximum limit.");
					break;
			case 4: resultObj.put("Status", "4");
					resultObj.put("Message", "File type is not supported");
					break;
			case 5: resultObj.put("Status", "5");
					resultObj.put("Message", "Data Class could not applied to the document(s). Contact Administrator.");
					break;
			default: break;
		}
		return resultObj.toString();
	}
}
