/*
 * Handles one multipart upload request from a process wizard and turns it into a sequence of DMS
 * calls sent through sessionBean.execute. generateInputXml first reads the form fields "Object" (a
 * JSON description) and "isSubmitButtonPressed", then collects the file parts as streams. It then
 * branches on instrumentType: a "Folder" instrument is created or updated under the draft folder
 * with its data class values and documents, and any other type is handled as a single document in
 * the draft folder. Each upload goes through uploadDocumentFromJSON, which writes the stream to a
 * temporary file, checks it and classifies it, then hands it to uploadDocument. initializeObject
 * must run first, since every step reads the request and session bean it stores.
 */
package Component.omniProcessWizard;

import Component.ComponentBase;

import JSON.JSONArray;
import JSON.JSONException;
import JSON.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWContext;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;
import com.garlevel.eworkstyle.utilbeans.NotifyThumbnail;
import com.garlevel.filters.ParameterEvaluateFilter;
import com.garlevel.niplj.NIPLJ;
import com.garlevel.niplj.codec.DecodeParam;
import com.garlevel.niplj.codec.tif6.Tif6EncodeParam;
import com.garlevel.niplj.generic.NGIMException;
import com.garlevel.niplj.io.RandomInputStream;
import com.garlevel.niplj.io.RandomInputStreamSource;

import java.awt.Canvas;
import java.awt.Image;
import java.awt.MediaTracker;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Keeps no state of its own beyond the request, session bean and session inherited from
 * ComponentBase, plus the shared inputXml field that several methods overwrite before each execute
 * call.
 */
public class UploadInstrument extends ComponentBase {

	/**
	 * Per-document upload failures in the folder branches are counted rather than thrown at once,
	 * so the other documents are still tried; the counts are reported together at the end. Name
	 * clashes and other DMS errors are rethrown as EWException with codes 20002 or 20000.
	 */
	@Override
	public void generateInputXml() throws Exception {

		
		// Stays empty here; fetchDocumentType decides the real type of each file from its
		// extension and settings.
		String docType = "";
		int noOfFilesUploaded = 0;
		int noOfFilesUploadFailed = 0;
		String foldIndex = "";
		String imageVolumeIndex = "";
		String instrumentDocID = "";
		// Form fields keyed by field name; a repeated field name keeps only its last value.
		HashMap<String, String> mapOfParameters = new HashMap<String, String>();
		// File streams, keyed by the same "name.ext" string that uploadDocumentFromJSON later
		// builds to look a stream up.
		HashMap<String, InputStream> mapOfFilesToBeUploaded = new HashMap<String, InputStream>();
		// Owner passed when a new instrument folder is created.
		final String ownerIndex = "" + this.sessionBean.getLoggedInUser().getUserIndex();

		DMSXmlResponse xmlResp = null;

		String strFieldXml = "";
		String strDataDefXml = "";

		DMSInputXml dmsInputxml = new DMSInputXml();

		String OPUploadVO = "";

		String dataClassIndex = "";
		String dataclassName = "";

		String draftFolderID = "";
		String draftFolderImageVolumeIndex = "";
		String instrumentType = "";
		String submitFolderID = "";
		String instrumentName = "";
		String isSubmitButtonPressed = "false";
		String isInstrumentNameChanged = "false";
		boolean isExisting = false;
		JSONArray dcFieldsArray = null;
		JSONArray documentsArray = null;
		JSONArray deletedDocumentsArray = null;
		FileItemFactory factory = new DiskFileItemFactory();
		ServletFileUpload upload = new ServletFileUpload(factory);
		// The per-file limit is the FileSizeMB ini value (default 10) times 1024*1024, so 10 gives
		// 10485760 bytes; parseRequest throws if any part is larger. A non-numeric ini value makes
		// parseLong throw before parsing.
		upload.setFileSizeMax(Long.parseLong(
				EWSessionBean.getIniValue(this.sessionBean.getCabinetName(), "FileSizeMB", "10").trim()) * 1024L * 1024L);
		// parseRequest consumes the request body, so this list is the only copy of the fields and
		// files and is walked twice below.
		List<FileItem> items = upload.parseRequest(this.request);

		try {
			// This first pass takes only form fields, because the JSON in "Object" is needed
			// before the file parts can be named.
			for (FileItem item : items) {
				if (item.isFormField()) {
					mapOfParameters.put(item.getFieldName(), item.getString());
				}
			}
		} catch (Exception e) {
			throw new ServletException("Cannot parse multipart request.", e);
		}

		String curdir = System.getProperty("user.dir");

		// Both fields must be present: a missing one makes get return null and toString throws
		// NullPointerException.
		OPUploadVO = mapOfParameters.get("Object").toString();
		isSubmitButtonPressed = mapOfParameters.get("isSubmitButtonPressed").toString();

		JSONObject jsonOPUploadVO = new JSONObject(OPUploadVO);


		ParameterEvaluateFilter evalFilter = new ParameterEvaluateFilter();
		// A failed check stops the request before any DMS call, with an EWException whose message
		// is a JSON body carrying ErrorCode 5001.
		if (!evalFilter.validateJSONObject(jsonOPUploadVO, this.request)) {

			JSONObject json = new JSONObject();
			try {
				json.put("ErrorCode", "5001");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			throw new EWException(json.toString());
		}

		// getString throws JSONException if any of these three keys is missing.
		draftFolderID = jsonOPUploadVO.getString("draftFolderID");
		submitFolderID = jsonOPUploadVO.getString("submitFolderID");
		instrumentType = jsonOPUploadVO.getString("instrumentType");
		

		try {
			// Index into the documents array, shared across file parts, so each part consumes the
			// next document entry that has no id.
			int newDocument = 0;
			for (FileItem item : items) {
				if (!item.isFormField()) {			
					
					// For a folder the map key comes from the JSON entry, not from the part's
					// field name. For example, documents
					// [{id:"12"},{id:null,name:"deed",ext:"pdf"}] and one file part give the key
					// "deed.pdf". More file parts than id-less entries runs past the array and
					// throws, which is wrapped as a ServletException.
					if("Folder".equals(instrumentType)) {
						
						JSONArray documents = ((JSONObject) jsonOPUploadVO.get("instrumentFolder"))
								.getJSONArray("documents");
						// The file parts follow the new documents (those without an id) in order.
						while (!((JSONObject) documents.get(newDocument)).isNull("id"))
							newDocument++;
						final String docExt = (String) ((JSONObject) documents.get(newDocument)).get("ext");
						final String docFirstName = (String) ((JSONObject) documents.get(newDocument++)).get("name");
						
						mapOfFilesToBeUploaded.put(docFirstName + '.' + docExt, item.getInputStream());
					}
					else {
						// For a single document the part's field name is the key, so the part must
						// be named exactly name.ext, as uploadDocumentFromJSON looks it up.
						mapOfFilesToBeUploaded.put(item.getFieldName(), item.getInputStream());
					}
					
				}
			}
		} catch (Exception e) {
			throw new ServletException("Cannot parse multipart request.", e);
		}

		String inputxml;
		String opxml1;
		if ("Folder".equals(instrumentType)) {
			// The cast requires a JSON boolean here, while isNameChanged below is read as a String
			// and compared with "true", so the two flags must be sent with these different JSON
			// types.
			isExisting = (boolean) ((JSONObject) jsonOPUploadVO.get("instrumentFolder")).get("isExisting");
			instrumentName = (String) ((JSONObject) jsonOPUploadVO.get("instrumentFolder")).get("name");

			if (isExisting) {

				isInstrumentNameChanged = (String) ((JSONObject) jsonOPUploadVO.get("instrumentFolder"))
						.get("isNameChanged");

				if ("true".equals(isInstrumentNameChanged)) {

					String newInstrumentName = (String) ((JSONObject) jsonOPUploadVO.get("instrumentFolder"))
							.get("newInstrumentName");

					// The return value is not used, so only an exception from this check stops the
					// rename.
					EWUtility.isInstrumentExistWithSameName(this.sessionBean, draftFolderID, newInstrumentName,
							"F", null);
					
				}

				
				// Renames the folder and writes its data class fields first; the output XML of
				// that call supplies the FolderIndex and ImageVolumeIndex used for the uploads
				// below.
				final String opxmlFolderProperties = updateFolderProperties(instrumentName, jsonOPUploadVO);

				final DMSXmlResponse xmlRespFolderProperties = new DMSXmlResponse(opxmlFolderProperties);
				foldIndex = xmlRespFolderProperties.getVal("FolderIndex");
				imageVolumeIndex = xmlRespFolderProperties.getVal("ImageVolumeIndex");

				deletedDocumentsArray = ((JSONObject) jsonOPUploadVO.get("instrumentFolder"))
						.getJSONArray("deletedDocuments");

				String documentList = "";
				// Builds one index list from all removed documents so that a single move call
				// sends them to the user's trash folder, each with its own parent folder.
				for (int i = 0; i < deletedDocumentsArray.length(); ++i) {
					final String deletedDocID = (String) ((JSONObject) deletedDocumentsArray.get(i)).get("id");
					final String parentFolder = (String) ((JSONObject) deletedDocumentsArray.get(i))
							.get("ParentFolderIndex");
					documentList += dmsInputxml.getMoveDocumentIndexList(deletedDocID, parentFolder);
				}

				// No move call is made when nothing was removed.
				if (deletedDocumentsArray.length() != 0) {
					
					final String moveInputXml = dmsInputxml.getMoveDocumentExt(this.sessionBean.getCabinetName(),	this.sessionBean.getUserDbId(), documentList,
							this.sessionBean.getLoggedInUser().getTrashFolderId(), "", this.sessionBean.getCurrentDateTime(), "");
					final String moveOpXml = this.sessionBean.execute(moveInputXml);

					xmlResp = new DMSXmlResponse(moveOpXml);
				}

				documentsArray = ((JSONObject) jsonOPUploadVO.get("instrumentFolder")).getJSONArray("documents");

				// Entries without an id are new uploads; entries with an id are only renamed when
				// their isNameChanged is "true". A failed upload is counted and the loop
				// continues.
				for (int i = 0; i < documentsArray.length(); ++i) {

					if (((JSONObject) documentsArray.get(i)).isNull("id")) {

						final String docExt = (String) ((JSONObject) documentsArray.get(i)).get("ext");
						final String docFirstName = (String) ((JSONObject) documentsArray.get(i)).get("name");

						try {
							uploadDocumentFromJSON(foldIndex, imageVolumeIndex, docFirstName, docExt, docType,
									mapOfFilesToBeUploaded);
							noOfFilesUploaded++;
						} catch (Exception ex) {
							System.out.println(docFirstName + " is failed while uploading...");
							ex.printStackTrace();
							noOfFilesUploadFailed++;
						}

					} else {

						final String isNameChanged = (String) ((JSONObject) documentsArray.get(i)).get("isNameChanged");
						final String docId = (String) ((JSONObject) documentsArray.get(i)).get("id");
						final String docname = (String) ((JSONObject) documentsArray.get(i)).get("name");

						if ("true".equals(isNameChanged)) {

							inputXml = dmsInputxml.getChangeDocumentPropertyXml(this.sessionBean.getCabinetName(),
									this.sessionBean.getUserDbId(), String.valueOf(this.sessionBean.getMainGroupId()), docId,
									null, docname, null, null, null, null, null, null, null, null, null, null, null,
									null, null, null, null, null, null, null, null, null, null, null, null, null, null,
									null);
							this.sessionBean.execute(inputXml);
						}
					}
				}
			} else {
			
				// New folder: the name is checked against the draft folder before anything is
				// created.
				EWUtility.isInstrumentExistWithSameName(this.sessionBean,
						draftFolderID, instrumentName, "F", null);
				try {

					// The draft folder's ImageVolumeIndex is read first so that the new folder is
					// created on the same volume.
					inputxml = dmsInputxml.getGetFolderPropertyXml(this.sessionBean.getCabinetName(),
							this.sessionBean.getUserDbId(), "", draftFolderID, "Y");
					opxml1 = this.sessionBean.execute(inputxml);
					xmlResp = new DMSXmlResponse(opxml1);
					draftFolderImageVolumeIndex = xmlResp.getVal("ImageVolumeIndex");


					dataClassIndex = (String) ((JSONObject) ((JSONObject) jsonOPUploadVO.get("instrumentFolder"))
							.get("objDataclass")).get("id");
					dataclassName = (String) ((JSONObject) ((JSONObject) jsonOPUploadVO.get("instrumentFolder"))
							.get("objDataclass")).get("name");

					strDataDefXml = "<DataDefName>" + dataclassName + "</DataDefName>";

					// Creates the instrument folder directly under the draft folder, owned by
					// ownerIndex; its FolderIndex and ImageVolumeIndex are read from the response
					// for the steps that follow.
					inputxml = dmsInputxml.getAddFolderXml(this.sessionBean.getCabinetName(),
							this.sessionBean.getUserDbId(), draftFolderID, instrumentName, null, "S",
							draftFolderImageVolumeIndex, "G", null, null, null, "", ownerIndex, null, null, null, "Y",
							"Y", null, "", null, null, "N", "", strDataDefXml);
					opxml1 = this.sessionBean.execute(inputxml);
					xmlResp = new DMSXmlResponse(opxml1);
					foldIndex = xmlResp.getVal("FolderIndex");
					imageVolumeIndex = xmlResp.getVal("ImageVolumeIndex");

					dcFieldsArray = ((JSONObject) ((JSONObject) jsonOPUploadVO.get("instrumentFolder"))
							.get("objDataclass")).getJSONArray("fields");

					for (int i = 0; i < dcFieldsArray.length(); ++i) {
						final String indexId = (String) ((JSONObject) dcFieldsArray.get(i)).get("id");
						final String indexType = (String) ((JSONObject) dcFieldsArray.get(i)).get("type");
						String indexValue = "";
						if (!((JSONObject) dcFieldsArray.get(i)).isNull("value")) {
							indexValue = (String) ((JSONObject) dcFieldsArray.get(i)).get("value");
						} else {
							indexValue = "\u0016";
						}
						strFieldXml += dmsInputxml.getChangeDocPropFieldXml(indexId, indexType, indexValue);
					}

					final String appendChangeDataDefinition = dmsInputxml.getChangeFolderPropDataDefXml(strFieldXml,
							dataClassIndex);
					// xmlResp still holds the add-folder response here, so the FolderName passed
					// back is the name the server returned.
					inputxml = dmsInputxml.getChangeFolderPropertyXml(this.sessionBean.getCabinetName(),
							this.sessionBean.getUserDbId(), null, null, foldIndex,
							xmlResp.getVal("FolderName"), imageVolumeIndex, null, null, null, null,
							"", null, appendChangeDataDefinition, null, "N", null, null, null, null);
					opxml1 = this.sessionBean.execute(inputxml);
					xmlResp = new DMSXmlResponse(opxml1);

					documentsArray = ((JSONObject) jsonOPUploadVO.get("instrumentFolder")).getJSONArray("documents");

					
					// Unlike the existing-folder branch, every entry in documents is uploaded,
					// whether or not it has an id.
					for (int i = 0; i < documentsArray.length(); ++i) {
						final String docExt = (String) ((JSONObject) documentsArray.get(i)).get("ext");
						final String docFirstName = (String) ((JSONObject) documentsArray.get(i)).get("name");

						try {
							uploadDocumentFromJSON(foldIndex, imageVolumeIndex, docFirstName, docExt, docType,
									mapOfFilesToBeUploaded);
							noOfFilesUploaded++;
						} catch (Exception ex) {
							System.out.println(docFirstName + " is failed while uploading...");
							ex.printStackTrace();
							noOfFilesUploadFailed++;
						}
					}

					// The configured default file is copied to a temporary file because
					// uploadDocument deletes whatever file it is given in its finally block.
					final File singleFileToUpload = File.createTempFile("od_", "_DefaultDocOmniProcessOPOD.txt");
					FileUtils.copyFile(new File(EWContext.getIniConfigurationPath() + "DefaultDocOmniProcessOPOD.txt"), singleFileToUpload);
					// Type "N" is passed directly, so this document skips the extension, size and
					// type checks of uploadDocumentFromJSON.
					final String docIndex = uploadDocument(singleFileToUpload, "DefaultDocOmniProcessOPOD", foldIndex, imageVolumeIndex, "N");
					
					/* Changing the document security */
					inputxml = dmsInputxml.getSetACLXml(this.sessionBean.getCabinetName(), this.sessionBean.getUserDbId(),
							"D", // Object Type
							docIndex, // Object Index
							"X",
							dmsInputxml.getUserGroupACLList("1", null, "G", "000111011"));
					opxml1 = this.sessionBean.execute(inputxml);
					
					xmlResp = new DMSXmlResponse(opxml1);
					
					/* Changing the document properties */
					inputXml = dmsInputxml.getChangeDocumentPropertyXml(this.sessionBean.getCabinetName(),
							this.sessionBean.getUserDbId(), String.valueOf(this.sessionBean.getMainGroupId()), docIndex, null,
							null, null, null, null, null, "S", null, null, null, null, null, null, null, null, null,
							null, null, null, null, null, null, null, null, null, null, null, null);

					opxml1 = this.sessionBean.execute(inputXml);

				} catch (final EWException ewException) {
					// Error code -50137 moves the newly created folder to the user's trash before
					// being rethrown as UNIQUE_KEY_VALUE_CONSTRAINT with code 20002; any other
					// EWException is rethrown with its code set to 20000.
					if (ewException.getErrorCode() == -50137) {
						inputXml = dmsInputxml.getMoveFolderXml(this.sessionBean.getCabinetName(),
								this.sessionBean.getUserDbId(), null, foldIndex,
								this.sessionBean.getLoggedInUser().getTrashFolderId(), draftFolderID, "y", null, null);
						this.sessionBean.execute(inputXml);
						throw new EWException("UNIQUE_KEY_VALUE_CONSTRAINT", 20002);
					} else {
						ewException.setErrorCode(20000);
						throw ewException;
					}
				}
			}

			// For example, 1 failure among 3 uploads gives "1 of 3 documents failed while
			// uploading" with code 20000. It is thrown before the submit move, so the folder stays
			// in the draft folder.
			if (noOfFilesUploadFailed > 0) {
				throw new EWException(noOfFilesUploadFailed + " of " + (noOfFilesUploaded + noOfFilesUploadFailed)
						+ " documents failed while uploading", 20000);
			}
			// The folder moves from the draft folder to the submit folder only when the submit
			// flag is the string "true" and no upload failed.
			if ("true".equals(isSubmitButtonPressed)) {
				EWUtility.moveInstrumentFolder(this.sessionBean, draftFolderID, submitFolderID, foldIndex,
						instrumentName);
			}
		} else {

			// Single-document branch: the document always lives in the draft folder, so that
			// folder's indexes are used for any upload.
			isExisting = (boolean) ((JSONObject) jsonOPUploadVO.get("instrumentDocument")).get("isExisting");
			instrumentName = (String) ((JSONObject) jsonOPUploadVO.get("instrumentDocument")).get("name");
			final String docExt = (String) ((JSONObject) jsonOPUploadVO.get("instrumentDocument")).get("ext");
			
			if (isExisting) {

				isInstrumentNameChanged = (String) ((JSONObject) jsonOPUploadVO.get("instrumentDocument"))
						.get("isNameChanged");

				if ("true".equals(isInstrumentNameChanged)) {

					final String newInstrumentName = (String) ((JSONObject) jsonOPUploadVO.get("instrumentDocument"))
							.get("newInstrumentName");

					EWUtility.isInstrumentExistWithSameName(this.sessionBean, draftFolderID, newInstrumentName,
							"D", docExt);
				}
				
				final Boolean isDocumentChanged = (Boolean) ((JSONObject) jsonOPUploadVO.get("instrumentDocument"))
						.get("isDocumentChanged");
				
				// Replacing the content deletes the old document from the draft folder and uploads
				// the new file under instrumentName. The new id is written back into the JSON
				// because updateDocumentProperties reads the id from there.
				if(isDocumentChanged) {
					
					/* Delete file from draftfolder */
					String documentList = "";
					String deletedDocID = (String) ((JSONObject) jsonOPUploadVO.get("instrumentDocument")).get("id");
					documentList +=  dmsInputxml.getMoveDocumentIndexList(deletedDocID, draftFolderID);
					
					inputxml = dmsInputxml.getDeleteDocumentXml(this.sessionBean.getCabinetName(),
							this.sessionBean.getUserDbId(), deletedDocID, "N", draftFolderID);
					
					opxml1 = this.sessionBean.execute(inputxml);
					
					xmlResp = new DMSXmlResponse(opxml1);
	
					 // The draft folder's properties supply the FolderIndex and ImageVolumeIndex
					 // for the replacement upload.
					 inputxml = dmsInputxml.getGetFolderPropertyXml(this.sessionBean.getCabinetName(),
								this.sessionBean.getUserDbId(), this.sessionBean.getCurrentDateTime(), draftFolderID, "N");
						
						
					opxml1 = this.sessionBean.execute(inputxml);
					
					xmlResp = new DMSXmlResponse(opxml1);
					
					
					foldIndex = xmlResp.getVal("FolderIndex");
					imageVolumeIndex = xmlResp.getVal("ImageVolumeIndex");
					
					/* Upload new document in draft folder */
					instrumentDocID = uploadDocumentFromJSON(foldIndex, imageVolumeIndex,
							instrumentName, docExt, docType ,mapOfFilesToBeUploaded);
					
					((JSONObject) jsonOPUploadVO.get("instrumentDocument")).put("id", instrumentDocID);
				}

				// When the content is unchanged, instrumentDocID is still empty here, but
				// updateDocumentProperties reads the id from the JSON and returns it.
				instrumentDocID = updateDocumentProperties(instrumentName, jsonOPUploadVO, instrumentDocID);

				
			} else {

				
				// New document: the name is checked together with its extension, type "D", in the
				// draft folder before uploading.
				EWUtility.isInstrumentExistWithSameName(this.sessionBean, draftFolderID, instrumentName, "D", docExt);
				
				final String folderPropInputXml = dmsInputxml.getGetFolderPropertyXml(this.sessionBean.getCabinetName(),
						this.sessionBean.getUserDbId(), this.sessionBean.getCurrentDateTime(), draftFolderID, "N");

				final String folderPropOpXml = this.sessionBean.execute(folderPropInputXml);

				xmlResp = new DMSXmlResponse(folderPropOpXml);
				foldIndex = xmlResp.getVal("FolderIndex");
				imageVolumeIndex = xmlResp.getVal("ImageVolumeIndex");

				instrumentDocID = uploadDocumentFromJSON(foldIndex, imageVolumeIndex,
						instrumentName, docExt, docType ,mapOfFilesToBeUploaded);

				((JSONObject) jsonOPUploadVO.get("instrumentDocument")).put("id", instrumentDocID);
				instrumentDocID = updateDocumentProperties(instrumentName, jsonOPUploadVO, instrumentDocID);
				}

			// On submit the single document moves from the draft folder to the submit folder by
			// its id.
			if ("true".equals(isSubmitButtonPressed)) {

				DMSInputXml dmsInputXml = new DMSInputXml();
				
				
				String documentList = "";
				documentList += dmsInputXml.getMoveDocumentIndexList(instrumentDocID, draftFolderID);
				
				inputXml = dmsInputXml.getMoveDocumentExt(this.sessionBean.getCabinetName(),	this.sessionBean.getUserDbId(), documentList,
						submitFolderID, "", "", "Y" ,"Y");
				this.sessionBean.execute(inputXml);
			}

		}

	}

	/**
	 * Resolves the folder id, builds the data class field XML, then renames the folder and updates
	 * its fields in one change-folder-property call, returning that call's raw output XML. Error
	 * -50137 becomes UNIQUE_KEY_VALUE_CONSTRAINT with code 20002; other EWExceptions get code
	 * 20000.
	 */
	private String updateFolderProperties(final String instrumentName, final JSONObject jsonOPUploadVO)
			throws JSONException, EWException, IOException {

		String strFieldXml = "";
		DMSInputXml dmsInputxml = new DMSInputXml();

		try {

			String instrumentFolderID = (String) ((JSONObject) jsonOPUploadVO.get("instrumentFolder")).get("id");
			final String newInstrumentName = (String) ((JSONObject) jsonOPUploadVO.get("instrumentFolder"))
					.get("newInstrumentName");

			// An id of "-1" means the client did not know the folder id, so it is looked up by the
			// current instrumentName inside the draft folder, with object type "F".
			if ("-1".equals(instrumentFolderID)) {
				final String draftFolderID = jsonOPUploadVO.getString("draftFolderID");
				inputXml = dmsInputxml.getGetIDFromNameXml(this.sessionBean.getCabinetName(),
						this.sessionBean.getUserDbId(), "F", instrumentName, draftFolderID,
						String.valueOf(this.sessionBean.getMainGroupId()));
				final String opxml1 = this.sessionBean.execute(inputXml);

				final DMSXmlResponse xmlResp = new DMSXmlResponse(opxml1);
				instrumentFolderID = xmlResp.getVal("ObjectIndex");
			}

			final String dataClassIndex = (String) ((JSONObject) ((JSONObject) jsonOPUploadVO.get("instrumentFolder"))
					.get("objDataclass")).get("id");
			final String dataclassName = (String) ((JSONObject) ((JSONObject) jsonOPUploadVO.get("instrumentFolder"))
					.get("objDataclass")).get("name");

			final String strDataDefXml = "<DataDefName>" + dataclassName + "</DataDefName>";

			final JSONArray dcFieldsArray = ((JSONObject) ((JSONObject) jsonOPUploadVO.get("instrumentFolder"))
					.get("objDataclass")).getJSONArray("fields");

			for (int i = 0; i < dcFieldsArray.length(); ++i) {
				final String indexId = (String) ((JSONObject) dcFieldsArray.get(i)).get("id");
				final String indexType = (String) ((JSONObject) dcFieldsArray.get(i)).get("type");
				String indexValue = "";
				if (!((JSONObject) dcFieldsArray.get(i)).isNull("value")) {
					indexValue = (String) ((JSONObject) dcFieldsArray.get(i)).get("value");
				} else {
					indexValue = "\u0016";
				}
				strFieldXml += dmsInputxml.getChangeDocPropFieldXml(indexId, indexType, indexValue);
			}


			final String appendChangeDataDefinition = dmsInputxml.getChangeFolderPropDataDefXml(strFieldXml,
					dataClassIndex);

			// The folder is renamed to newInstrumentName in the same call that writes its fields,
			// so the name and the field values change together.
			String inputxml = dmsInputxml.getChangeFolderPropertyXml(this.sessionBean.getCabinetName(),
					this.sessionBean.getUserDbId(), null, null, instrumentFolderID, newInstrumentName, null, null, null,
					null, null, "", null, appendChangeDataDefinition, null, "N", null, null, null, null);
			return this.sessionBean.execute(inputxml);

		} catch (final EWException ewException) {
			if (ewException.getErrorCode() == -50137) {
				throw new EWException("UNIQUE_KEY_VALUE_CONSTRAINT", 20002);
			} else {
				ewException.setErrorCode(20000);
				throw ewException;
			}

		}
	}

	/**
	 * Returns the document id read from the JSON, resolving "-1" by a name and extension lookup in
	 * the draft folder. It renames the document only for an existing instrument and writes the
	 * data class fields in one change-document-property call.
	 */
	private String updateDocumentProperties(final String instrumentName, final JSONObject jsonOPUploadVO,
			String instrumentDocID) throws JSONException, EWException, IOException {

		String strFieldXml = "";
		String newInstrumentName = instrumentName;
		DMSInputXml dmsInputxml = new DMSInputXml();
		String draftFolderID = "";
		String docExt = "";
		boolean isExisting = false;
		try {
			
			isExisting = (boolean) ((JSONObject) jsonOPUploadVO.get("instrumentDocument")).get("isExisting");
			draftFolderID = jsonOPUploadVO.getString("draftFolderID");
			// Overwrites the incoming parameter, so the caller's value only survives if reading
			// the JSON fails before this line.
			instrumentDocID = (String) ((JSONObject) jsonOPUploadVO.get("instrumentDocument")).get("id");
			docExt = (String) ((JSONObject) jsonOPUploadVO.get("instrumentDocument")).get("ext");
			

			if ("-1".equals(instrumentDocID)) {

				inputXml = dmsInputxml.getGetIDFromNameXml(this.sessionBean.getCabinetName(),
						this.sessionBean.getUserDbId(), "D", instrumentName, draftFolderID,
						String.valueOf(this.sessionBean.getMainGroupId()), docExt);
				final String opxml1 = this.sessionBean.execute(inputXml);

				final DMSXmlResponse xmlResp = new DMSXmlResponse(opxml1);
				instrumentDocID = xmlResp.getVal("ObjectIndex");
			}

			// A new document keeps instrumentName; only an existing one takes newInstrumentName
			// from the JSON.
			if(isExisting) {

				newInstrumentName =(String) ((JSONObject) jsonOPUploadVO.get("instrumentDocument")).get("newInstrumentName");

			}

			final String dataclassName = (String) ((JSONObject) ((JSONObject) jsonOPUploadVO.get("instrumentDocument"))
					.get("objDataclass")).get("name");

			final JSONArray dcFieldsArray = ((JSONObject) ((JSONObject) jsonOPUploadVO.get("instrumentDocument"))
					.get("objDataclass")).getJSONArray("fields");

			for (int i = 0; i < dcFieldsArray.length(); ++i) {
				final String indexId = (String) ((JSONObject) dcFieldsArray.get(i)).get("id");
				final String indexType = (String) ((JSONObject) dcFieldsArray.get(i)).get("type");
				String indexValue = "";
				if (!((JSONObject) dcFieldsArray.get(i)).isNull("value")) {
					indexValue = (String) ((JSONObject) dcFieldsArray.get(i)).get("value");
				} else {
					indexValue = "\u0016";
				}
				strFieldXml += dmsInputxml.getChangeDocPropFieldXml(indexId, indexType, indexValue);
			}

			// The document data definition is built from the data class name, whereas the folder
			// path above uses the data class index.
			final String appendChangeDataDefinition = dmsInputxml.getChangeDocPropDataDefXml(dataclassName,
					strFieldXml);

			inputXml = dmsInputxml.getChangeDocumentPropertyXml(this.sessionBean.getCabinetName(), this.sessionBean.getUserDbId(),
					String.valueOf(this.sessionBean.getMainGroupId()), instrumentDocID, null, newInstrumentName, null, null,
					null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
					null, null, null, null, appendChangeDataDefinition, null, null, null);
			this.sessionBean.execute(inputXml);

			return instrumentDocID;

		} catch (final EWException ewException) {
			if (ewException.getErrorCode() == -50137) {
				// On a name clash only a newly uploaded document is moved to the user's trash; an
				// existing one is left in place.
				if(!isExisting) {
				String documentList = "";
				documentList = dmsInputxml.getMoveDocumentIndexList(instrumentDocID, draftFolderID);

				inputXml = dmsInputxml.getMoveDocumentExt(this.sessionBean.getCabinetName(),
						this.sessionBean.getUserDbId(), documentList,
						this.sessionBean.getLoggedInUser().getTrashFolderId(), "", this.sessionBean.getCurrentDateTime(),
						"");
				this.sessionBean.execute(inputXml);
				}
				throw new EWException("UNIQUE_KEY_VALUE_CONSTRAINT", 20002);
			} else {
				ewException.setErrorCode(20000);
				throw ewException;
			}

		}

	}

	/**
	 * Writes the stream stored under name.ext to a temporary file, checks its extension and size,
	 * then decides its type, converting some images to TIFF, before uploadDocument adds it to the
	 * folder. Returns the new DocumentIndex.
	 */
	private String uploadDocumentFromJSON(final String foldIndex, final String imageVolumeIndex,
			final String docFirstName, final String docExt, String docType,
			HashMap<String, InputStream> mapOfFilesToBeUploaded)
			throws JSONException, EWException, IOException, FileNotFoundException, NGIMException {

		String filepath = "";
		final String completeName = docFirstName + "." + docExt;
		File singleFileToUpload = null;
		try {

			// A new temporary file for each upload, ending in the plain file name, so a client-supplied name
			// cannot point elsewhere and requests do not share it
			singleFileToUpload = File.createTempFile("od_", "_" + new File(completeName).getName());
			singleFileToUpload.deleteOnExit();

			// When no stream is stored under name.ext, nothing is written and the temporary file
			// stays empty.
			InputStream fileContent = mapOfFilesToBeUploaded.get(completeName);
			if (fileContent != null) {
				FileUtils.writeByteArrayToFile(singleFileToUpload, IOUtils.toByteArray(fileContent));
			}
		} catch (IOException e) {
		}

		// The extension check runs before the size check, so a rejected extension throws without
		// reading the file length.
		validateDocumentExt(docExt, docType, singleFileToUpload);

		// The same FileSizeMB limit used for the request is checked again on the written file; the
		// temporary file is deleted before throwing.
		if (!validateDocumentLength(singleFileToUpload)) {
			singleFileToUpload.delete();
			throw new EWException("Length of file exceeded");
		}
		
		// fetchDocumentType returns "I" only after converting the file to TIFF, which deletes the
		// original and writes path + ".tif".
		docType = fetchDocumentType(singleFileToUpload, docExt, docType);
		if ("I".equals(docType))
			singleFileToUpload = new File(singleFileToUpload.getPath() + ".tif");
		return uploadDocument(singleFileToUpload, docFirstName, foldIndex, imageVolumeIndex, docType);

	}

	/**
	 * Adds the file to the folder, adding media metadata for types "U" and "V". Every exception is
	 * rethrown as a new EWException carrying only its message, and the file is deleted in all
	 * cases by the finally block.
	 */
	private String uploadDocument(File singleFileToUpload, String docFirstName, String foldIndex, String imageVolumeIndex, String docType) throws EWException {
		String retXml = null;
		try {
			String filepath = singleFileToUpload.getAbsolutePath();
			HashMap<String, String> metaDataList = null;
			if (docType.equals("U") || docType.equals("V")) {
				metaDataList = EWUtility.fetchMediaMetaData(filepath, docType);
				retXml = this.sessionBean.addDocumentToFolder(this.sessionBean.getImgSrvrCabName(), docFirstName, null,
						singleFileToUpload, foldIndex, "N", "", "", "1", null, null, null, imageVolumeIndex,
						metaDataList);
			} else {
				retXml = this.sessionBean.addDocumentToFolder(this.sessionBean.getImgSrvrCabName(), docFirstName, null,
						singleFileToUpload, foldIndex, "N", "", "", "1", null, null, null, imageVolumeIndex);
			}
		} catch (IOException e) {
			throw new EWException(e.getMessage());
		} catch (EWException e) {
			throw new EWException(e.getMessage());
		} catch (Exception e) {
			throw new EWException(e.getMessage());
		} finally {
			if (singleFileToUpload != null) {
				singleFileToUpload.delete();
			}
		}
		// The DocumentIndex sits inside the Document element of the response, so that element's
		// value is parsed a second time.
		DMSXmlResponse docXmlResponse = new DMSXmlResponse(retXml);
		String document = docXmlResponse.getVal("Document");
		DMSXmlResponse docResponse = new DMSXmlResponse(document);
		return docResponse.getVal("DocumentIndex");
	}

	/**
	 * A missing, blank or "null" convert setting counts as "1". With "1", gif, dcx, pcx and bmp
	 * files are converted to TIFF and typed "I". Otherwise the extension is matched by
	 * case-insensitive substring against the audio list ("U") and then the video list ("V"), else
	 * "N". On any exception the file is deleted and the incoming docType is returned.
	 */
	private String fetchDocumentType(File singleFileToUpload, String docExt, String docType) {
		String strConvertToTif = this.sessionBean.getConvertToTif();
		strConvertToTif = ((strConvertToTif == null) || "".equalsIgnoreCase(strConvertToTif.trim())
				|| "null".equalsIgnoreCase(strConvertToTif.trim())) ? "1" : strConvertToTif;
		try {
			String filepath = singleFileToUpload.getAbsolutePath();
			final String audioExtensions = EWSessionBean.getIniValue(this.sessionBean.getCabinetNameCustom(), "audio",
					"N");
			final String videoExtensions = EWSessionBean.getIniValue(this.sessionBean.getCabinetNameCustom(), "video",
					"N");
			// For example, with the setting "2" a bmp skips conversion and falls through to the
			// audio, video and "N" checks.
			if ((docExt.equalsIgnoreCase("gif") || docExt.equalsIgnoreCase("dcx") || docExt.equalsIgnoreCase("pcx")
					|| docExt.equalsIgnoreCase("bmp")) && strConvertToTif.equalsIgnoreCase("1")) {
				Image img = null;
				RandomInputStreamSource rs = null;
				DecodeParam decodeParameter = null;
				decodeParameter = new DecodeParam(1, 128);
				rs = new RandomInputStreamSource(filepath);
				img = NIPLJ.decodeToImage(rs, decodeParameter);
				Tif6EncodeParam tif6EncodeParam = new Tif6EncodeParam();
				tif6EncodeParam.setCompression(5);
				tif6EncodeParam.setWritingFormat(true);
				// The TIFF is written beside the original under the original path plus ".tif", the
				// path uploadDocumentFromJSON switches to when the type is "I".
				File fImage = new File(singleFileToUpload.getPath() + ".tif");
				NIPLJ.encodeFromImage(img, fImage.getAbsolutePath(), tif6EncodeParam);
				// waitForID blocks until the decoded image has finished loading; the input stream
				// is closed and the original file deleted only after that.
				Canvas c = new Canvas();
				MediaTracker mt = new MediaTracker(c);
				mt.addImage(img, 1);
				mt.waitForID(1);
				if (rs != null) {
					RandomInputStream rIptStrm = rs.getStream();
					rIptStrm.close();
				}
				singleFileToUpload.delete();
				docType = "I";
			} else if (audioExtensions.toUpperCase().contains(docExt.toUpperCase())) {
				docType = "U";
			} else if (videoExtensions.toUpperCase().contains(docExt.toUpperCase())) {
				docType = "V";
			} else {
				docType = "N";
			}
		} catch (Exception ex) {
			singleFileToUpload.delete();
		}
		return docType;
	}

	/**
	 * Returns false when the file is longer than FileSizeMB megabytes; with the default 10, a
	 * 10485761-byte file fails and a 10485760-byte one passes.
	 */
	private boolean validateDocumentLength(File singleFileToUpload) throws EWException {
		long documentLength = singleFileToUpload.length();
		int fileSizeMB = Integer.parseInt(
				EWSessionBean.getIniValue(this.sessionBean.getCabinetName(), "FileSizeMB", "10"));

		if (documentLength > fileSizeMB * 1024L * 1024L) {
			System.out.println("Length of file exceeded");
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Rejects an extension listed in the upload type properties with any value other than "true".
	 * An unlisted extension is accepted only when the "default" property is "true" or absent. For
	 * example, exe=false rejects "EXE", and an unlisted "tif" is rejected when default=false.
	 */
	private void validateDocumentExt(String docExt, String docType, File singleFileToUpload)
			throws EWException, IOException, FileNotFoundException, NGIMException {

		Properties prop = new Properties();
		prop = EWUtility.getMimeUploadTypeObject(this.sessionBean.getCabinetName());
		Enumeration propertyNames = prop.propertyNames();
		// An extension not listed takes the default rule
		if (!prop.containsKey(docExt.toLowerCase()) && !"true".equalsIgnoreCase(prop.getProperty("default", "true"))) {
			throw new EWException("CANOT_UPLOAD" + docExt + "FILE_TYPE");
		}

		propertyNames = prop.propertyNames();
		while (propertyNames.hasMoreElements()) {

			// The docType parameter is reused to hold each property name in turn; the throw
			// happens only for a name equal to docExt, ignoring case.
			docType = (String) propertyNames.nextElement();
			String mimeValue = prop.getProperty(docExt.toLowerCase());

			if (!"true".equalsIgnoreCase(mimeValue)) {
				if (docExt.equalsIgnoreCase(docType)) {
					throw new EWException("CANOT_UPLOAD" + docExt + "FILE_TYPE");
				}
			}
		}

	}

	/**
	 * Sends the upload response's document details, together with the session's server addresses
	 * and user credentials, to the thumbnail notifier. The port comes from ThumbnailServerPort,
	 * default 9876, and any exception is ignored.
	 */
	@SuppressWarnings("unused")
	private void notifyThumbnailForNewDocument(final DMSXmlResponse docResponse) {
		try {
			NotifyThumbnail notifyThumb = new NotifyThumbnail();
			String cabinetName = this.sessionBean.getCabinetName();
			String jtsIpAddress = this.sessionBean.getJtsIpAddress();
			String jtsPort = this.sessionBean.getJtsPort();
			String imgSrvrIP = this.sessionBean.getImgSrvrIP();
			String imgSrvrPortText = this.sessionBean.getImgSrvrPort() + "";

			String documentIndex = docResponse.getVal("DocumentIndex");
			String isIndex = docResponse.getVal("ISIndex");
			String createdByAppName = docResponse.getVal("CreatedByAppName");
			String documentType = docResponse.getVal("DocumentType");
			String documentName = docResponse.getVal("DocumentName");
			String noOfPages = docResponse.getVal("NoOfPages");
			String userName = this.sessionBean.getLoggedInUser().getUserName();
			String currUserPass = this.sessionBean.getCurrUserPass();
			String iniValue = EWSessionBean.getIniValue(this.sessionBean.getCabinetName(), "ThumbnailServerIp", "");
			notifyThumb.notify(cabinetName, jtsIpAddress, jtsPort, imgSrvrIP, imgSrvrPortText, documentIndex, isIndex,
					createdByAppName, documentType, documentName, noOfPages, userName, currUserPass, iniValue,
					Integer.parseInt(EWSessionBean.getIniValue(this.sessionBean.getCabinetName(),
							"ThumbnailServerPort", "9876")));
		} catch (Exception e) {
		}
	}

	/**
	 * Always returns the same success JSON, for folders and documents alike; failures surface as
	 * exceptions from generateInputXml instead.
	 */
	@Override
	public String generateOutputParameterlist() throws Exception {
		return new JSONObject().put("Success", "Folder is submitted successfully").toString();
	}

	/**
	 * Stores the request, session bean and session that generateInputXml and its helpers read, so
	 * it must be called before generateInputXml.
	 */
	@Override
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session)
			throws Exception {
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
	}

}
