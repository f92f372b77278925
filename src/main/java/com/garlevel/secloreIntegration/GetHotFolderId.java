/*
 * Builds DMS request XML around a folder index, sends it through the session bean and reads
 * HotFolderIndex from the parsed reply. Both methods return that index when Status is "0", an
 * empty string for any other status, and the text "Error in executing" when the call or parsing
 * throws.
 */
package com.garlevel.secloreIntegration;

import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

public class GetHotFolderId {
	/**
	 * Callers have to tell an empty result (non-zero Status) apart from the error text, since both
	 * come back as plain strings.
	 */
	public String getAncestorList(String CabinetName, String UserDbId, String FolderId, EWSessionBean sessionBean){
		String ipXmlHotFolderId = "<NGOGetAncestorList_Input>" +  
				"<Option>NGOGetAncestorList</Option>" +  
				"<CabinetName>" +CabinetName+ "</CabinetName>" +
				"<UserDBId>" +UserDbId+ "</UserDBId>" +
				"<FolderIndex>" +FolderId+ "</FolderIndex>" +
				"<Hook>yes</Hook>" +
				"</NGOGetAncestorList_Input>";
		String opXmlHotFolderId = "";
		String hotFolderId="";
		DMSXmlResponse xmlHotFolderId=null;
		try {
			opXmlHotFolderId = sessionBean.execute(ipXmlHotFolderId);
			xmlHotFolderId = new DMSXmlResponse(opXmlHotFolderId);
			// A null Status would throw NullPointerException here, which the catch below turns
			// into the error text.
			if((xmlHotFolderId.getVal("Status")).equals("0")){
				hotFolderId = xmlHotFolderId.getVal("HotFolderIndex");
			}
		}catch(Exception ex){
			ex.printStackTrace();
			return "Error in executing";
		}				
		return hotFolderId;	
	}
	/**
	 * Follows the same flow as getAncestorList but sends an NGOGetFolderProperty request, still
	 * reading HotFolderIndex from the reply.
	 */
	public String GetFolderProperty(String CabinetName, String UserDbId, String FolderId, EWSessionBean sessionBean){
		String ipXmlHotFolderId = "<NGOGetFolderProperty_Input>" +
				"<Option>NGOGetFolderProperty</Option>" +
				"<CabinetName>" +CabinetName+ "</CabinetName>" +
				"<UserDBId>" +UserDbId+ "</UserDBId>" +
				"<FolderIndex>" +FolderId+ "</FolderIndex>" +
				"<Hook>yes</Hook>" +
				"</NGOGetFolderProperty_Input>" ;
		String opXmlHotFolderId = "";
		String hotFolderId="";
		try{
			opXmlHotFolderId = sessionBean.execute(ipXmlHotFolderId);
			DMSXmlResponse xmlHotFolderId = new DMSXmlResponse(opXmlHotFolderId);
			if((xmlHotFolderId.getVal("Status")).equals("0")){
				hotFolderId = xmlHotFolderId.getVal("HotFolderIndex");
			}

		}catch(Exception ex){
			ex.printStackTrace();
			return "Error in executing";
		}

		return hotFolderId;	
	}
}
