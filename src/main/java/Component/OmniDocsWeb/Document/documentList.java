/*
 * Turns a JSON request for one page of a folder's document list into a document-list XML call and
 * returns the result as JSON. generateOutputParameterlist reads the paging, sort and flag fields
 * from the "JSONRequest" request attribute. It maps the sort field to a numeric code and works out
 * the fetch direction from BatchOption and SortOrder. It then runs the call through the session
 * bean and walks the returned document and folder-reference lists in an order derived from that
 * direction. initializeObject must run first, because the method relies on the request and session
 * bean it stores.
 */
package Component.OmniDocsWeb.Document;

import Component.ComponentBase;

import JSON.JSONArray;
import JSON.JSONException;
import JSON.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Component that serves a document listing; its output is a JSON string with DocumentListData
 * counts, optional ReferenceFolders, and a Documents array.
 */
public class documentList extends ComponentBase
{
	/**
	 * Left empty: the request XML is built inside generateOutputParameterlist instead.
	 */
	public void generateInputXml() throws Exception
	{

	}
	/**
	 * Returns either {"Status": <error text>} when the server reports a non-zero Status, or the
	 * full listing JSON; a JSON parse failure is rethrown as IOException.
	 */
	public String generateOutputParameterlist() throws Exception
	{
		// Input parameters.
		String strFolderIndex = "";
		String strDocIndex = "";
		String strOrderBy = "";
		String strPrevIndex = "";
		String strLastSortFld = "";
		String strSortOrder = "";
		String strBatchSize = "";
		String strIncludeReference = "";
		String strRefSortOrder = "";
		String strRefBatchSize = "";
		String strPrevRefIndex = "";
		String strLastRefField = "";
		String strMetaDataAlsoFlag = "";
		String strRecordAlsoFlag = "";

		DMSInputXml dmsInputXml = new DMSInputXml();
		String strBatchOption = "";
		try
		{
			// Every key is optional; a missing key leaves its variable as the empty string, and
			// each value is passed on as text without checks.
			JSONObject documentInput = new JSONObject(request.getAttribute("JSONRequest").toString());
			strFolderIndex = "";
			if (documentInput.has("FolderIndex"))
				strFolderIndex = documentInput.getString("FolderIndex");
			strDocIndex = "";
			if (documentInput.has("DocumentIndex"))
				strDocIndex = documentInput.getString("DocumentIndex");
			strPrevIndex = "";
			if (documentInput.has("PreviousIndex"))
				strPrevIndex = documentInput.getString("PreviousIndex");
			strLastSortFld = "";
			if (documentInput.has("LastSortField"))
				strLastSortFld = documentInput.getString("LastSortField");
			strBatchSize = "";
			if (documentInput.has("NoOfRecordsToFetch"))
				strBatchSize = documentInput.getString("NoOfRecordsToFetch");
			strOrderBy = "";
			if (documentInput.has("OrderBy"))
				strOrderBy = documentInput.getString("OrderBy");

			strIncludeReference = "";
			if (documentInput.has("IncludeReference"))
				strIncludeReference = documentInput.getString("IncludeReference");
			strPrevRefIndex = "";
			if (documentInput.has("PreviousRefIndex"))
				strPrevRefIndex = documentInput.getString("PreviousRefIndex");
			strLastRefField = "";
			if (documentInput.has("LastRefField"))
				strLastRefField = documentInput.getString("LastRefField");
			strRefSortOrder = "";
			if (documentInput.has("RefSortOrder"))
				strRefSortOrder = documentInput.getString("RefSortOrder");
			strRefBatchSize = "";
			if (documentInput.has("NoOfReferenceToFetch"))
				strRefBatchSize = documentInput.getString("NoOfReferenceToFetch");

			strMetaDataAlsoFlag = "";
			if (documentInput.has("MetaDataAlsoFlag"))
				strMetaDataAlsoFlag = documentInput.getString("MetaDataAlsoFlag");
			strRecordAlsoFlag = "";
			if (documentInput.has("RecordAlsoFlag"))
				strRecordAlsoFlag = documentInput.getString("RecordAlsoFlag");
			strBatchOption = "";
			if (documentInput.has("BatchOption"))
				strBatchOption = documentInput.getString("BatchOption");
			strSortOrder = "";
			if (documentInput.has("SortOrder"))
				strSortOrder = documentInput.getString("SortOrder");

			// Translates the client's sort-field name into the numeric code the list call expects;
			// ModifiedDateTime and RevisedDateTime share code 5, and any unknown or missing name
			// sends an empty OrderBy.
			switch (strOrderBy)
			{
				case "ModifiedDateTime":
					strOrderBy = "5";
					break;
				case "RevisedDateTime":
					strOrderBy = "5";
					break;
				case "Name":
					strOrderBy = "2";
					break;
				case "Type":
					strOrderBy = "4";
					break;
				case "Size":
					strOrderBy = "11";
					break;
				case "Owner":
					strOrderBy = "3";
					break;
				default:
					strOrderBy = "";
					break;
			}
			// Sort order defaults to ascending when EWUtility reports it as null or undefined.
			if (EWUtility.isNullOrUndefinedConstant(strSortOrder))
			{
				strSortOrder = "A";
			}
			// Direction of the batch fetch, derived from the batch option and the sort order
			String fetchDirection = strBatchOption;

			// Prev flips the sort order ("A" gives "D", anything else gives "A"); Next gives "A"
			// only when SortOrder is exactly "A", else "D"; any other non-empty option passes
			// through unchanged; an empty option uses SortOrder itself.
			if (strBatchOption != null && !strBatchOption.equals(""))
			{
				if (strBatchOption.equals("Prev"))
				{
					if (strSortOrder.equals("D"))
					{
						fetchDirection = "A";
					}
					else
					{
						fetchDirection = "D";
					}
				}
				else
				{
					if (strBatchOption.equals("Next"))
					{
						if (strSortOrder.equals("A"))
						{
							fetchDirection = "A";
						}
						else
						{
							fetchDirection = "D";
						}
					}
				}
			}
			else
			{
				fetchDirection = strSortOrder;
			}
			// From here on strBatchOption holds the resolved direction, not the client's Prev/Next
			// value; the reversal check below depends on that.
			strBatchOption = fetchDirection;


			// IncludeReference is not forwarded; the reference fields of the request are sent as
			// read, with the remaining arguments fixed.
			inputXml = dmsInputXml.getGetDocumentListExtXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), sessionBean.getCurrentDateTime(), strFolderIndex,
					strDocIndex, strPrevIndex, strLastSortFld, "0", strBatchSize, strOrderBy, strBatchOption, "N", strPrevRefIndex, strLastRefField, "2", strRefSortOrder,
					strRefBatchSize, "B", "N", null, "N","Y", "Y", strMetaDataAlsoFlag, strRecordAlsoFlag);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			throw new IOException("Error parsing JSON request string");
		}
		String retXml = "";
		retXml = sessionBean.execute(inputXml);
		DMSXmlResponse outputXml = new DMSXmlResponse(retXml);

		// On failure only the server's Error text is returned, and no list is built.
		if (!outputXml.getVal("Status").equalsIgnoreCase("0"))
		{
			return new JSONObject().put("Status", outputXml.getVal("Error")).toString();
		}
		DMSXmlList oList = outputXml.createList("Documents", "Document");
		DMSXmlList oFolderList = outputXml.createList("FolderReferences", "Reference");

		JSONObject result = new JSONObject();
		// The lists are read in reverse except when the fetch direction opposes the sort order;
		// for example SortOrder "A" with Prev resolves to "D", so toBeReversed is false, while
		// Next keeps "A" and toBeReversed stays true.
		boolean toBeReversed = true;
		if (strBatchOption.equals("D") && strSortOrder.equals("A"))
		{
			toBeReversed = false;
		}
		if (strBatchOption.equals("A") && strSortOrder.equals("D"))
		{
			toBeReversed = false;
		}

		// .......Create document list JSON.........

		JSONObject list = new JSONObject();
		list.put("TotalNoOfRecords", outputXml.getVal("TotalNoOfRecords"));
		list.put("noOfRecordsFetched", outputXml.getVal("noOfRecordsFetched"));
		// Reference counts are reported as "0" unless the client asked for references, whatever
		// the server returned.
		if (strIncludeReference.equalsIgnoreCase("Y"))
		{
			list.put("NoOfReferenceFetched", outputXml.getVal("NoOfReferenceFetched"));
			list.put("TotalNoOfReference", outputXml.getVal("TotalNoOfReference"));
		}
		else
		{
			list.put("NoOfReferenceFetched", "0");
			list.put("TotalNoOfReference", "0");
		}

		result.put("DocumentListData", list);

		JSONArray documentList = new JSONArray();

		// Folder references are emitted only when requested, read in the same order as the
		// documents.
		if (strIncludeReference.equalsIgnoreCase("Y"))
		{
			// Reference folder list
			JSONArray referenceFolders = new JSONArray();

			oFolderList.reInitialize(toBeReversed);
			while (oFolderList.hasMoreElements(toBeReversed)) {
				JSONObject referenceFolder = new JSONObject();
				referenceFolder.put("FolderIndex", oFolderList.getVal("FolderIndex"));
				referenceFolder.put("FolderName", oFolderList.getVal("FolderName"));
				referenceFolders.put(referenceFolder);
				oFolderList.skip(toBeReversed);
			}

			result.put("ReferenceFolders", referenceFolders);
		}
		
		
		oList.reInitialize(toBeReversed);
		while (oList.hasMoreElements(toBeReversed))
		{

			// The raw size from the server is reformatted by EWUtility.size before it is stored.
			String sDocSize = oList.getVal("DocumentSize");

			sDocSize = EWUtility.size(sDocSize);

			JSONObject documentData = new JSONObject();
			documentData.put("DocumentName", oList.getVal("DocumentName"));
			documentData.put("DocumentIndex", oList.getVal("DocumentIndex"));
			documentData.put("RevisedDateTime", oList.getVal("RevisedDateTime"));
			documentData.put("DocumentSize", sDocSize);
			documentData.put("CreatedByAppName", oList.getVal("CreatedByAppName"));
			documentData.put("NoOfPages", oList.getVal("NoOfPages"));
			documentData.put("Owner", oList.getVal("Owner"));
			documentData.put("DataDefName", oList.getVal("DataDefName"));
			documentData.put("LoginUserRights", oList.getVal("LoginUserRights"));
			documentData.put("CheckoutStatus", oList.getVal("CheckoutStatus"));
			documentData.put("ReferenceFlag", oList.getVal("ReferenceFlag"));

			documentData.put("DocVersion", oList.getVal("DocumentVersionNo"));
			documentData.put("OrderNo", oList.getVal("DocOrderNo"));
			documentData.put("UsefulInfo", oList.getVal("UsefulInfo"));
			documentData.put("Annotated", oList.getVal("AnnotationFlag"));
			documentData.put("Linked", oList.getVal("LinkDocFlag"));
			documentData.put("ParentFolderIndex", oList.getVal("ParentFolderIndex"));
			documentData.put("OwnerIndex", oList.getVal("OwnerIndex"));
			documentData.put("CreationDateTime", oList.getVal("CreationDateTime"));
			documentData.put("ExpiryDateTime", oList.getVal("ExpiryDateTime"));
			documentData.put("ISSecureFlag", oList.getVal("ISSecureFlag"));

			// Ownership is a case-insensitive match between the document owner and the logged-in
			// user's name.
			String strIsOwner = "N";
			if (oList.getVal("Owner").equalsIgnoreCase(sessionBean.getLoggedInUser().getUserName()))
				strIsOwner = "Y";
			documentData.put("IsOwner", strIsOwner);
			String strIsCheckoutBy = "";
			String strDocCheckoutBy = oList.getVal("CheckoutBy");
			strIsCheckoutBy = "N";
			// IsCheckoutBy is "Y" for the user who holds the checkout and also for the owner, even
			// when someone else holds it.
			if (strDocCheckoutBy.equalsIgnoreCase(sessionBean.getLoggedInUser().getUserName()) || strIsOwner.equalsIgnoreCase("Y"))
				strIsCheckoutBy = "Y";
			documentData.put("IsCheckoutBy", strIsCheckoutBy);

			// CheckoutBy shows the holder only while CheckoutStatus is "Y"; otherwise it is
			// "None".
			if (oList.getVal("CheckoutStatus").equalsIgnoreCase("Y"))
				documentData.put("CheckoutBy", oList.getVal("CheckoutBy"));
			else
				documentData.put("CheckoutBy", "None");
			documentData.put("DocumentType", oList.getVal("DocumentType"));
			documentData.put("ISIndex", oList.getVal("ISIndex"));
			documentData.put("DocumentVersionNo", oList.getVal("DocumentVersionNo"));
			
			if (oList.getVal("RecordFlag").equals("Y"))
				documentData.put("RecordStatus", "Record");
			else
				documentData.put("RecordStatus", "Document");

			int intMetaDataFieldCount = 0;
			String strMetaDataFieldName = "";
			String strMetaDataFieldValue = "";
			String strMetaDataFieldType = "";
			// Each document's MediaMetadata value is itself parsed as an XML response holding a
			// Fields/Field list.
			String mediaMetadata = oList.getVal("MediaMetadata");
			DMSXmlResponse metaDataFieldListXmlResp = new DMSXmlResponse(mediaMetadata);
			DMSXmlList metaDataFieldsList = metaDataFieldListXmlResp.createList("Fields", "Field");

			metaDataFieldsList.reInitialize();
			while (metaDataFieldsList.hasMoreElements())
			{
				strMetaDataFieldName = metaDataFieldsList.getVal("Name");
				strMetaDataFieldType = metaDataFieldsList.getVal("DataType");
				strMetaDataFieldValue = metaDataFieldsList.getVal("Value");
				// Fields named DURATION in any letter case have their value passed through
				// EWUtility.convertDuration.
				if (strMetaDataFieldName.toUpperCase().equals("DURATION"))
					strMetaDataFieldValue = EWUtility.convertDuration(strMetaDataFieldValue);
				// Metadata is flattened into numbered keys; for example two fields produce
				// metaDataFieldName_0, metaDataFieldName_1 and the matching type and value keys,
				// and MediaMetadataCount 2.
				documentData.put("metaDataFieldName_" + intMetaDataFieldCount, strMetaDataFieldName);
				documentData.put("metaDataFieldType_" + intMetaDataFieldCount, strMetaDataFieldType);
				documentData.put("MetadataValue_" + intMetaDataFieldCount, strMetaDataFieldValue);
				intMetaDataFieldCount++;
				metaDataFieldsList.skip();
			}
			documentData.put("MediaMetadataCount", intMetaDataFieldCount);
			documentList.put(documentData);
			oList.skip(toBeReversed);
		}

		result.put("Documents", documentList);

		return result.toString();
	}

	/**
	 * Stores the servlet request, session bean and HTTP session that generateOutputParameterlist
	 * reads; unlike the folder components, it reads no OptionalParameters.
	 */
	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception
	{
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;

	}
}
