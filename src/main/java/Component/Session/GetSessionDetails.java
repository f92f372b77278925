/*
 * Builds the JSON reply that hands the logged-in session's details to the client, and reads the
 * optional parameter list from the request. initializeObject must run first, because it stores the
 * request, session bean and session that generateOutputParameterlist reads. Almost every value
 * comes from the shared session bean and its logged-in user. The output method also writes the
 * reseller path and provisioning string back into that bean, so later users of the same bean see
 * them.
 */
package Component.Session;

import Component.ComponentBase;

import JSON.JSONArray;
import JSON.JSONObject;

import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class GetSessionDetails extends ComponentBase {

	public GetSessionDetails(){
		super();
	}

	@Override
	public void generateInputXml()
	{
	}

	@Override
	public String generateOutputParameterlist() throws Exception {
		JSONObject jsonObject = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		// The returned array has two elements: index 0 is this empty object, and index 1 is the
		// object filled below, because jsonObject is then pointed at a new instance.
		jsonArray.put(jsonObject);
		jsonObject= new JSONObject();
		jsonObject.put("LoginUserRights", this.sessionBean.getLoginUserPrivileges());
		jsonObject.put("UserDbId", this.sessionBean.getUserDbId());
		jsonObject.put("JtsIpAddress", this.sessionBean.getJtsIpAddress());
		jsonObject.put("JtsPort", this.sessionBean.getJtsPort());
		jsonObject.put("DataBaseType", this.sessionBean.getDataBaseType());
		jsonObject.put("CabinetName", this.sessionBean.getImgSrvrCabName());
		// IsLoggedIn and Encoding are fixed text and are not read from the bean; IsLoggedIn is the
		// string "true", not a boolean.
		jsonObject.put("IsLoggedIn", "true");
		jsonObject.put("Encoding","UTF-8");
		jsonObject.put("omnidocsUID",this.sessionBean.getomnidocsUID());
		jsonObject.put("protocol",this.sessionBean.getProtocol());
		
	    jsonObject.put("PreferredSiteId",this.sessionBean.getPrefSiteId());
	    // set the reseller path
	    this.sessionBean.setResellerPath("estyle");
		String ProvisioningStr = null;

		// read the provisioning string from ini file
		ProvisioningStr = EWSessionBean.getIniValue(this.sessionBean.getCabinetNameCustom(), "ProvisioningString", "100010000");
		// The value read under getCabinetNameCustom() is stored in the session bean as well as in
		// the reply, so both hold the same provisioning string.
		this.sessionBean.setProvisioningString(ProvisioningStr);
		jsonObject.put("ProvisioningString", ProvisioningStr);	

		jsonObject.put("ResellerPath","estyle");

		jsonObject.put("ImageServerIP", this.sessionBean.getImgSrvrIP());
		jsonObject.put("ImageServerPort", this.sessionBean.getImgSrvrPort());
		jsonObject.put("ImageServerCabinetName", this.sessionBean.getImgSrvrCabName());
		jsonObject.put("IsAdmin", this.sessionBean.getIsAdmin());
		// Each getLoggedInUser() result is used without a check, so the bean must hold a logged-in
		// user or this method ends with a NullPointerException.
		jsonObject.put("UserIndex", this.sessionBean.getLoggedInUser().getUserIndex());

		jsonObject.put("FolderBatchSize", this.sessionBean.getFolderBatchSize());

		jsonObject.put("DocBatchSize", this.sessionBean.getDocBatchSize());
		jsonObject.put("MainGroupId", this.sessionBean.getLoggedInUser().getMainGroupId());
		jsonObject.put("SearchBatchSize",this.sessionBean.getSearchBatchSize());
		jsonObject.put("PickListBatchSize", this.sessionBean.getPickListBatchSize());
		jsonObject.put("FtsBatchSize", this.sessionBean.getFtsBatchSize());
		jsonObject.put("UserBatchSize", this.sessionBean.getUserBatchSize());
		jsonObject.put("PreferredGroup", this.sessionBean.getPreferedGroup());
		jsonObject.put("PreferredGroupName", this.sessionBean.getPreferedGroupName());
		jsonObject.put("PreferredFilter", this.sessionBean.getPreferredFilter());
		jsonObject.put("NativeAppDocTypes", this.sessionBean.getNativeAppDocTypes());
		jsonObject.put("UserSiteId", this.sessionBean.getLoggedInUser().getSiteId());
		jsonObject.put("DoclistSortField",this.sessionBean.getDocListSortField());
		jsonObject.put("docListSortOrder",this.sessionBean.getDocListSortOrder());
		jsonObject.put("CabinetId", this.sessionBean.getCabinetId());
		jsonObject.put("userName",this.sessionBean.getLoggedInUser().getUserName());
		jsonObject.put("MailId",this.sessionBean.getLoggedInUser().getEmail());
		jsonObject.put("UserInbox",this.sessionBean.getLoggedInUser().getInboxFolderId());
		jsonObject.put("PersonalName",this.sessionBean.getLoggedInUser().getFirstName());
		jsonObject.put("FamilyName",this.sessionBean.getLoggedInUser().getLastName());
		jsonObject.put("userAccount", this.sessionBean.getLoggedInUser().getUserAccount());
		jsonObject.put("UserSentItem", this.sessionBean.getLoggedInUser().getSentItemFolderId());
		jsonObject.put("UserTrash", this.sessionBean.getLoggedInUser().getTrashFolderId());
		// Putting userAccount again with the same getter leaves one key and one value.
		// PersonalName and FirstName, and FamilyName and LastName, share their getters, and siteId
		// repeats PreferredSiteId.
		jsonObject.put("userAccount", this.sessionBean.getLoggedInUser().getUserAccount());
		jsonObject.put("FirstName",this.sessionBean.getLoggedInUser().getFirstName());
		jsonObject.put("LastName",this.sessionBean.getLoggedInUser().getLastName());
		jsonObject.put("siteId", this.sessionBean.getPrefSiteId());
		jsonObject.put("biProvisionValue", this.sessionBean.getProvision());
		jsonArray.put(jsonObject);

		return jsonArray.toString();
	}

	/**
	 * Keeps the three request objects for the later output call, then fills the inherited
	 * requiredParameters list from OptionalParameters.
	 */
	@Override
	public void initializeObject(HttpServletRequest request,EWSessionBean sessionBean,HttpSession session) throws Exception
	{
		this.request = request;
		this.sessionBean =  sessionBean;
		this.session = session;
		String sOptionalParam = this.request.getParameter("OptionalParameters");
		// A missing value, an empty one, or the text null in any letter case leaves
		// requiredParameters untouched.
		if(sOptionalParam != null && !sOptionalParam.equalsIgnoreCase("null") && !sOptionalParam.equals(""))
		{
			// StringTokenizer drops empty tokens and does not trim, so "A,,B" adds A and B, while
			// "A, B" adds "A" and " B".
			StringTokenizer st = new StringTokenizer(sOptionalParam, ",");
			while (st.hasMoreElements())
			{
				this.requiredParameters.add((String)st.nextElement());
			}

		}	
	}
}
