/*
 * Accepts a JSON search request, turns it into an NGOEasySearch XML input for the DMS call broker
 * on the loopback address, and converts the broker's XML reply into a JSON reply. doPost reads the
 * body and finds the user database id, either in the body or in the session. It builds the request
 * with easySearchXml, which passes every value through escapeXml. It then reads Facets, From,
 * NoOfRecordsReturned and each Document element through DMSXmlResponse and DMSXmlList. The session
 * attribute userdbId links requests: a request that carries UserDBId stores it, and later requests
 * without it reuse it.
 */
package com.garlevel.easysearch;

import com.garlevel.dmsapi.DMSCallBroker;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ElasticSearchServlet extends HttpServlet
{

 	private static final long serialVersionUID = 1L;
	public EWSessionBean sessionBean;
 
 	/**
 	  * This method get the search details from the user interface and  calls the easySearchXml method to return the  xml in appropriate format  and after the response we get the response from java layer to iBPS in XML format  and extract the values in the some format and send back to the user interface.
 	  */
	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException 
	{
		res.setContentType("text/html");
		PrintWriter out = res.getWriter();
		StringBuilder sb = new StringBuilder();
		BufferedReader br = req.getReader();
		String line = null;
		String userdbId = null;
		HttpSession session = null;
		while ((line = br.readLine()) != null) 
		{
			sb.append(line);
		}

		JSONObject facetsJson=null;
	
		// Stays null only when the broker call throws; the document listing below checks it and is
		// skipped in that case.
		DMSXmlResponse dmsxmlresponse = null;
		try 
		{
			JSONObject jObj = new JSONObject(sb.toString());
			String cabinetName = jObj.getString("cabinetName");
			// A UserDBId in the body wins and is saved in a new or existing session. Otherwise an
			// existing session is read but never created, so userdbId can stay null, and string
			// concatenation in easySearchXml then writes the text null into UserDBId.
			if(jObj.has("UserDBId"))
			{
				userdbId = jObj.getString("UserDBId");
			  session = req.getSession(true);
				session.setAttribute("userdbId", userdbId);
			}
			else
			{
				session = req.getSession(false);
				if (session != null)
					userdbId = (String) session.getAttribute("userdbId");
			}
			// Each getString throws JSONException when its key is absent, which jumps to the outer
			// catch, so nothing is written and the client gets an empty body.
			String searchStr = jObj.getString("searchstr");
			String searchfield = jObj.getString("searchfield");
			String searchfrom = jObj.getString("searchfrom");
			String sortCriteria = jObj.getString("sortCriteria");
			String sortOrder = jObj.getString("sortorder");
			String searchType = jObj.getString("searchType");
			String batchSize = jObj.getString("batchSize");
			String searchIndex = jObj.getString("searchIndex");
			String type = jObj.getString("type");
			String dataDefFacets = jObj.getString("dataDefFacets");
			String globalFacets = jObj.getString("globalFacets");
			String objType = jObj.getString("objType");
			String fromVal = null;
			String numRecordsReturned=null;
			  JSONObject json = new JSONObject();
		
			  // Every failure in this block is reported with the same three error fields. Examples
			  // are a broker failure, a missing Facets element (getVal returns "" and new
			  // JSONObject("") throws) or a tag with no closing tag (substring with -1 throws).
			  try{
			
				String ipxml = easySearchXml(cabinetName, userdbId, searchStr, searchfield, searchfrom,sortCriteria,sortOrder,searchType,batchSize,searchIndex,type,dataDefFacets,globalFacets,objType, "N");							
				String responseXml = "";
				responseXml = DMSCallBroker.execute(ipxml,"127.0.0.1",3333,"UTF-8",0,true);
				dmsxmlresponse = new DMSXmlResponse(responseXml);
				String facets = dmsxmlresponse.getVal("Facets");				
				fromVal= dmsxmlresponse.getVal("From");
				numRecordsReturned=dmsxmlresponse.getVal("NoOfRecordsReturned");
				// The response object is already assigned by this point, so if only the Facets
				// parse fails, the documents are still listed below next to the error fields.
				facetsJson=new JSONObject(facets);
				

			}
			catch(Exception e)                             
			{
				json.put("status", "error");
				json.put("ErrorCode", "-50146");
				json.put("SessionError", "Invalid session.");
			}
			

													// Triggered for
													// searching
													// folders and
													// documents
														DMSXmlList documentList = dmsxmlresponse == null ? null : dmsxmlresponse
															.createList(
														"Documents",
														"Document");	
														{
																// This is null only when the broker call failed. A
																// reply without a Documents element still yields a
																// list from createList, built over empty text.
																if (documentList != null) 
																{
																	JSONArray jsonArray = new JSONArray();
																	documentList.reInitialize(true);

																	while (documentList
																			.hasMoreElements(true)) {
																		String strFileNameString = "";
																		JSONObject jsonObject = new JSONObject();

																		// A JSONException here, for example a DocumentSource
																		// that is not a JSON object, is printed, and the
																		// empty or partly filled jsonObject is still added
																		// to the array.
																		try {
																			String highlight1 = documentList.getVal("Highlight0");
																			String highlight2 = documentList.getVal("Highlight1");
																		
																			
																			String strdocid=documentList.getVal("DocumentID");

																			String strdocsource = documentList
																					.getVal("DocumentSource"); 
																					
																			String strdocrights = documentList
																					.getVal("DocumentRights"); 
																			
																			String objectPath= documentList
																					.getVal("ObjectPath");
																			String strOwnerIndex = documentList
																					.getVal("OwnerIndex");
																		
																			
																			String checkoutBy = documentList
																					.getVal("CheckOutByUser");
																			
																			String checkoutStatus = documentList
																					.getVal("CheckOutStatus");
																			String documentLock = documentList
																					.getVal("DocumentLock");
																			String lockByUserIndex = documentList
																					.getVal("LockByUser");
																			String documentType = documentList
																					.getVal("DocumentType");
																			String ISIndex=documentList.getVal("ISIndex");
																			String ParentFolderIndex=documentList
																					.getVal("ParentFolderIndex");
																			String ReferenceFlag=documentList
																					.getVal("ReferenceFlag");
																			String NoOfPages=documentList
																					.getVal("NoOfPages");
																			String RecordFlag=documentList
																					.getVal("RecordFlag");
																			String RMObjectType=documentList
																					.getVal("RMObjectType");
																			
																			// keep the path after the first backslash, without its last character
																				int idx=objectPath.indexOf('\\');
																			int pathLength=objectPath.length();
																			// Worked cases. "A\B\" has its first backslash at 1
																			// and length 4, so it gives substring(2,3) = "B".
																			// "A\" gives 2 >= 2, which is Root Folder. An empty
																			// path gives -1+1 = 0 >= 0, also Root Folder.
																			// Non-empty text with no backslash just loses its
																			// last character.
																			if((idx+1)>=pathLength){
																				objectPath = "Root Folder" ;
																			}
																			else{
																					
																				objectPath = objectPath.substring((objectPath.indexOf('\\')+1), (objectPath.length()-1));
																			}
																			JSONObject jObject = new JSONObject(strdocsource);
																			// JSONObject.append wraps the value of a new key in
																			// a JSONArray. So these six DocumentSource entries
																			// reach the client as one-element arrays, while the
																			// fields put on jsonObject below stay plain strings.
																			jObject.append("documentid",strdocid);
																			jObject.append("documentrights",strdocrights);
																			jObject.append("objectPath", objectPath);
																			jObject.append("thumbnailPath", strFileNameString);
																			jObject.append("highlight1", highlight1);																
																		
																			jObject.append("highlight2", highlight2);																			
																		

																			jsonObject.put("DocumentSource",jObject);
																			
																			jsonObject.put("CheckOutByUser", checkoutBy);
																			jsonObject.put("CheckOutStatus", checkoutStatus);
																			jsonObject.put("DocumentLock", documentLock);
																			jsonObject.put("LockByUser", lockByUserIndex);
																			jsonObject.put("ISIndex",ISIndex );
																			jsonObject.put("ParentFolderIndex",ParentFolderIndex );
																			jsonObject.put("ReferenceFlag", ReferenceFlag);
																			jsonObject.put("NoOfPages", NoOfPages);
																			jsonObject.put("RecordFlag", RecordFlag);
																			jsonObject.put("RMObjectType", RMObjectType);
																			
																		} catch (JSONException e) {
																			e.printStackTrace();
																		}

																		jsonArray
																				.put(jsonObject);

																	documentList.skip(true);
																	}

																	json.put("document",
																			jsonArray);
																
																}

														}
														
														// From and NoOfRecordsReturned are "" when the reply
														// lacks them, and null when the broker call failed.
														json.put("Facets",	facetsJson);
													json.put("From", fromVal);
													
													json.put("NoOfRecordsReturned",	numRecordsReturned);

														out.print(json.toString());
													}
													catch (JSONException e) {
															e.printStackTrace();
																}
																}
	
	 /**
	  * Appends one element per argument, in a fixed order, inside NGOEasySearch_Input. Each value
	  * goes through escapeXml, so the search text a<b&c is sent as a&lt;b&amp;c.
	  */
	 public static String easySearchXml(String cabinetName,String userDbId,String searchText,String field,String from,String sort,String order,String searchType,String batchSize,String searchIndex,String type,String dataDefFacets,String globalFacets,String objType,String thumbnailFlag){
			 
	  StringBuffer ipxml = new StringBuffer();  
	   ipxml.append("<?xml version=\"1.0\"?><NGOEasySearch_Input><Option>NGOEasySearch</Option>");
	   ipxml.append("<CabinetName>"+escapeXml(cabinetName)+"</CabinetName>");
	   ipxml.append("<UserDBId>"+escapeXml(userDbId)+"</UserDBId>");
	   ipxml.append("<SearchText>"+escapeXml(searchText)+"</SearchText>");
	   ipxml.append("<SearchField>"+escapeXml(field)+"</SearchField>");
	   ipxml.append("<From>"+escapeXml(from)+"</From>");
	   ipxml.append("<Sort>"+escapeXml(sort)+"</Sort>");
	   ipxml.append("<Order>"+escapeXml(order)+"</Order>");
	   ipxml.append("<BatchSize>"+escapeXml(batchSize)+"</BatchSize>");
	   ipxml.append("<SearchType>"+escapeXml(searchType)+"</SearchType>");
	   ipxml.append("<SearchIndex>"+escapeXml(searchIndex)+"</SearchIndex>");
	   ipxml.append("<Type>"+escapeXml(type)+"</Type>");
	   ipxml.append("<DataDefFacets>"+escapeXml(dataDefFacets)+"</DataDefFacets>");
	   ipxml.append("<GlobalFacets>"+escapeXml(globalFacets)+"</GlobalFacets>");
	   ipxml.append("<SearchIn>"+escapeXml(objType)+"</SearchIn>");
	   ipxml.append("<thumbnailalsoflag>"+escapeXml(thumbnailFlag)+"</thumbnailalsoflag>");
	   ipxml.append("</NGOEasySearch_Input>");
	  return ipxml.toString();
	 }

	 /**
	  * Each character is handled once, so an existing &amp; becomes &amp;amp;. Characters other
	  * than these five pass through unchanged; a null input returns null.
	  */
	 private static String escapeXml(String value) {
		 if (value == null) {
			 return null;
		 }
		 StringBuilder sb = new StringBuilder(value.length());
		 for (int i = 0; i < value.length(); i++) {
			 char c = value.charAt(i);
			 switch (c) {
			 case '&': sb.append("&amp;"); break;
			 case '<': sb.append("&lt;"); break;
			 case '>': sb.append("&gt;"); break;
			 case '"': sb.append("&quot;"); break;
			 case '\'': sb.append("&apos;"); break;
			 default: sb.append(c);
			 }
		 }
		 return sb.toString();
	 }
	 

}
