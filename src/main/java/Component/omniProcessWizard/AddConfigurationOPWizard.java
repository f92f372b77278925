/*
 * Turns a wizard request into a stored process configuration: it reads the wizard JSON from the
 * request attribute JSONRequest, creates draft and submit folders under the look-in folder, and,
 * when CSV or Omniscan upload is checked, writes a mapping XML file to disk. It then adds an
 * upload configuration folder under System_Criteria, creates the listed groups, and grants them
 * rights through rightsOnConfigurationAndSupportingFolders on each folder, report configuration
 * and data class it touches. Each step's actions are resolved to folder indexes, which are written
 * back into the same JSON, and one process folder is created per step. Finally the fully resolved
 * JSON is saved as the ConfigXML field on the folder named by flags.folderId, and a success and
 * reload id pair is returned. initializeObject must run first because every server call goes
 * through the request and sessionBean fields it sets.
 */
package Component.omniProcessWizard;

import Component.ComponentBase;

import JSON.JSONArray;
import JSON.JSONException;
import JSON.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class AddConfigurationOPWizard extends ComponentBase {
	
	/**
	 * Replaces & before < and > so the ampersands that &lt; and &gt; introduce are not escaped a
	 * second time; for example a<b&c becomes a&lt;b&amp;c. A null value is returned as null.
	 */
	private static String escapeXml(String value)
	{
		if (value == null)
			return null;
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * Intentionally empty: this component builds each request XML inline within
	 * generateOutputParameterlist and the helpers below.
	 */
	@Override
	public void generateInputXml() throws Exception {
		
	}

	/**
	 * Runs the whole wizard in a fixed order: supporting folders, then upload configuration,
	 * groups and rights, reports, per-step action and process folders, and finally the main
	 * configuration. The order matters because later steps read folder indexes that earlier steps
	 * write into inputJson. A server error either propagates or is remapped to -90003 or -90006,
	 * and folders created before the failure are not removed.
	 */
	@Override
	public String generateOutputParameterlist() throws Exception {
		DMSInputXml dmsInputXml = new DMSInputXml();
		// Concatenating with an empty string turns the numeric user index into text, for example
		// 42 becomes "42"; the folders and configurations created below use it as their owner.
		String ownerIndex =sessionBean.getLoggedInUser().getUserIndex()+"";
	      StringBuffer url = new StringBuffer();
	      String finalinputJsonString ="";
	      String inputxml = "";
	      String outputxml = "";
	      String reloadId = "";
	      String uploadFolderId = ""; 
	      String processFolderId = "";
	      String opConfigFolderId = "";
	      String line = null;
	      JSONArray uploadData = null;
	      JSONArray step = null;
	      JSONObject stepObj = null;
	      JSONArray checkerGroups = null;
	      JSONArray checkerGrpOperations1 = null;
	      String submitFolderID = "";
	      String actionFoldName = "";
	      String actionFoldType = "";
	      String actionPath = "";
	      String draftFolderId = "";
		  String opxml1 = "";
		  String uploadFolderIndex = "";
		  String comment = "Tools";
		  String actionFolderIndex ="";
	      String stepName = "";
	      JSONArray actionArr = null;
	      JSONObject actionObj= null;
	      HashMap<String,String> newAddedgroups= new HashMap<String,String>();
	      HashMap<String,String> actionFolderNameIDMap= new HashMap<String,String>();
	      HashMap<String,String> finalUploadedGroups= new HashMap<String,String>();
	      HashMap<String,String> finalCheckerMultiStepGroups= null;
		 // The JSONRequest attribute must already be set on the request; its toString output is
		 // parsed, so a missing attribute fails before anything is created.
		 JSONObject inputJson = new JSONObject(request.getAttribute("JSONRequest").toString());
		
		 String configName ="OPConfigurationWizard";

		 JSONObject json = inputJson.getJSONObject("omniProcessData");
	      String folderName = json.getJSONObject("initiateData").getString("name");
	      String processType = json.getJSONObject("initiateData").getString("type");
	      String folderIndex = json.getJSONObject("flags").getString("folderId");
	      // lookInFolderId is the parent used for the draft, submit and non-file-plan action
	      // folders.
	      String LookInFolderId=json.getJSONObject("initiateData").getString("lookInFolderId");
	      // The same initiateData type is read a second time so it can be reduced to F or D below,
	      // while processType keeps the original text.
	      String foldOrDoc = json.getJSONObject("initiateData").getString("type");
	      JSONArray uploadMethodsArr = json.getJSONObject("initiateData").getJSONArray("uploadMethods");
	      HashMap<String,String> uploadMethodMap= new HashMap<String,String>();
	      // Maps each upload method id to its checked text, so {"id":"CSV","checked":"true"}
	      // becomes CSV -> "true"; if an id repeats, the later entry wins.
	      for(int i =0 ;i<uploadMethodsArr.length();i++){
	    	  JSONObject uploadMeth = uploadMethodsArr.getJSONObject(i);
	    	  uploadMethodMap.put(uploadMeth.getString("id"), uploadMeth.getString("checked"));
	      }
	      String csvChecked = uploadMethodMap.get("CSV");
	      String omniScanChecked = uploadMethodMap.get("Omniscan");
	      String dcIndex=inputJson.getJSONObject("omniProcessData").getJSONObject("dataClassObject").getJSONObject ("dataClass").getString("dataClassIndex");
	      String dcName = inputJson.getJSONObject("omniProcessData").getJSONObject("dataClassObject").getJSONObject("dataClass").getString("dataClassName");
	      JSONArray dataClassFieldInfoArray = inputJson.getJSONObject("omniProcessData").getJSONObject("dataClassObject").getJSONObject("dataClass").getJSONArray("dataFields");
	      String lookInFolderName = json.getJSONObject("initiateData").getString("lookInFolderName");
	      String fileNameConvList = inputJson.getJSONObject("omniProcessData").getJSONObject("dataClassObject").getString("fileNameConvList");
	      
	      
	      // Only the word Folder, in any case, gives F; any other type, such as Document, gives D,
	      // and that code is passed to addProcessSteps.
	      if(foldOrDoc.equalsIgnoreCase("Folder")){
	    	  foldOrDoc= "F";
	      }
	      else{
	    	  foldOrDoc= "D";
	      }
	      // Adding Draft and Submit Folder
	      try{
		   // The draft folder is created under the look-in folder with the literal name draft, and
		   // its new index replaces the draftFolder value sent by the client.
		   draftFolderId = addConfigurationSupportedFolders(sessionBean,LookInFolderId,ownerIndex,"draft","draft folder");
		   inputJson.getJSONObject("omniProcessData").getJSONObject("actionDefinitionData").getJSONObject("uploadStep").remove("draftFolder");
		   inputJson.getJSONObject("omniProcessData").getJSONObject("actionDefinitionData").getJSONObject("uploadStep").put("draftFolder", draftFolderId);
		   
		   // The submit folder is created the same way as the draft folder, and its properties are
		   // then read back so its server-side name can be used in the mapping file path.
		   submitFolderID = addConfigurationSupportedFolders(sessionBean,LookInFolderId,ownerIndex,"submit","submit folder");
		   String inputxml1 = dmsInputXml.getGetFolderPropertyXml(sessionBean.getCabinetName(),sessionBean.getUserDbId(),null,submitFolderID,	      "N");
	      outputxml = sessionBean.execute(inputxml1);
	      DMSXmlResponse xmlAddFolderResponse = null;
	         xmlAddFolderResponse = new DMSXmlResponse(outputxml);
	         String submitFolderName = xmlAddFolderResponse.getVal("FolderName");
		   inputJson.getJSONObject("omniProcessData").getJSONObject("actionDefinitionData").getJSONObject("uploadStep").remove("submitFolder");
		   inputJson.getJSONObject("omniProcessData").getJSONObject("actionDefinitionData").getJSONObject("uploadStep").put("submitFolder", submitFolderID);
		  finalinputJsonString = inputJson.toString();
	      // The checked flags are compared as text, so only the value true (in any case) triggers
	      // the mapping XML; that file sits beneath the submit folder path.
	      if(csvChecked.equalsIgnoreCase("true") || omniScanChecked.equalsIgnoreCase("true") ){
	    	  createMappingXMLAndCSV(folderName,dcName,dcIndex,dataClassFieldInfoArray,sessionBean,processType,lookInFolderName,submitFolderName,fileNameConvList);
	      }
	      }catch (Exception e) {
			// Rethrows unchanged, so a failure in folder creation or mapping aborts the wizard
			// before any configuration folder is added.
			throw e;
		}
	   
	      //Adding upload folder configs
		String uploadConfigName = "ToolUpload - "+processType;
		// For example, processType Document and name Claims give configuration type "ToolUpload -
		// Document" and folder "Claims - Upload".
		String uploadFolder =folderName+" - Upload";
		String fieldsXml =getFieldConfiguration(finalinputJsonString,sessionBean,uploadConfigName,uploadFolder);
		// Looks up the folder named System_Criteria under parent 0; its ObjectIndex is the parent
		// for the upload configuration and for every per-step process folder.
		inputxml = dmsInputXml.getGetIDFromNameXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "F", "System_Criteria", "0", "", "", "");
		opxml1 = sessionBean.execute(inputxml);
		DMSXmlResponse xmlresp1 = new DMSXmlResponse(opxml1);
		String parentFolderIndex = xmlresp1.getVal("ObjectIndex");
	    inputxml = dmsInputXml.getAddFolderXml(sessionBean.getCabinetName(),sessionBean.getUserDbId(),parentFolderIndex, escapeXml(uploadFolder), null, "S", "", "W",	null, null, null,uploadConfigName, ownerIndex, null, null, null, null, null,	null, "50", "0", "0", "N","", fieldsXml);
	  try {
	       outputxml = sessionBean.execute(inputxml);
	    
	      DMSXmlResponse xmlAddFolderResponse = null;
	         xmlAddFolderResponse = new DMSXmlResponse(outputxml);
	         uploadFolderId = xmlAddFolderResponse.getVal("FolderIndex");
	      }
	      catch (EWException ex) {
	    	  
	    		// Two server codes are rewrapped with fixed messages and codes -90003 and -90006,
	    		// keeping the original as the cause; any other EWException is rethrown as it is.
	    		if(ex.getErrorCode() == -50173){
	    			throw new EWException("Configuration Limit Reached", -90003, ex);
				}else if(ex.getErrorCode() == -50124){
					throw new EWException("Configuration already exists", -90006, ex);
				}else{
					throw ex;
				}
			}
	      
	      uploadData = json.getJSONObject("actionDefinitionData").getJSONObject("uploadStep").getJSONArray("uploadGroupOperations");
		  step= json.getJSONObject("actionDefinitionData").getJSONArray("step");
		  
	      
	      // The upload groups are created (or looked up) once, and the same map is used for every
	      // grant given to uploaders further down.
	      finalUploadedGroups = addGroups(sessionBean,uploadData);
	      // Uploaders receive rights on all three folders as type F without the data-class flag,
	      // and on the data class as type T with the flag, which selects the other rights string
	      // and a type-specific ACL call.
	      rightsOnConfigurationAndSupportingFolders(finalUploadedGroups,draftFolderId,"F",false);
	      rightsOnConfigurationAndSupportingFolders(finalUploadedGroups,submitFolderID,"F",false);
	      rightsOnConfigurationAndSupportingFolders(finalUploadedGroups,uploadFolderId,"F",false);
	      rightsOnConfigurationAndSupportingFolders(finalUploadedGroups,dcIndex,"T",true);
	      ArrayList<String> reportIndexList = new ArrayList<String>();
	      int repId = 0;
	      String systemConfigIndex =  getSystemConfigFolderIndex();
	      JSONArray reportData = json.getJSONObject("reportData").getJSONArray("report");
	      String uploadStatusReportIndex ="-1";
	      	      // Only the first report entry that is both checked and has id UploadStatusReport
	      	      // is turned into a configuration, tied to the submit folder; break stops after
	      	      // it, and -1 means none was created.
	      	      for(int i=0;i<reportData.length();i++){
	      	      if(reportData.getJSONObject(i).getString("checked").equalsIgnoreCase("true") && reportData.getJSONObject(i).getString("id").equalsIgnoreCase("UploadStatusReport")){
	      	        JSONObject tempObj = new JSONObject();
	      	        tempObj.put("folderIndex", submitFolderID);
	      	        tempObj.put("type", inputJson.getJSONObject("omniProcessData").getJSONObject("initiateData").getString("type"));
	      	        JSONObject dataClassObject = inputJson.getJSONObject("omniProcessData").getJSONObject("dataClassObject");
	      	        JSONObject dataClass = dataClassObject.getJSONObject("dataClass");
	      	        tempObj.put("dataClass", dataClass);
	      	        // The report's ConfigXML holds only the target folder index, the type and the
	      	        // data class, and its criterion name is the process name, then #, then the
	      	        // report name, for example "Claims#Daily".
	      	        String fieldXml = getFieldConfiguration(tempObj.toString(),sessionBean,"OmniprocessReports",folderName+"#"+reportData.getJSONObject(i).getString("reportName"));
	      	     String reportIndex = addSystemConfiguration(sessionBean, folderName+"#"+reportData.getJSONObject(i).getString("reportName"), systemConfigIndex, "OmniprocessReports", ownerIndex, fieldXml);
	      	      uploadStatusReportIndex = reportIndex;
	      	      break;
	      	      }
	      	      }
		  
		 // Each step gets its own group map, action folders, report grants and process folder, and
		 // writes its resolved values back into inputJson before the next step starts.
		 for(int stepIndex = 0; stepIndex < step.length() ; stepIndex++){
		  
			 finalCheckerMultiStepGroups = new HashMap<String,String>();
			 actionArr = null;
			 stepObj = null;
			 stepObj = step.getJSONObject(stepIndex);
			 stepName = stepObj.getString("stepName");
		  checkerGroups= stepObj.getJSONArray("checkerGroupOperations");
		  // Checker groups are rebuilt for each step, so rights granted in this iteration go only
		  // to this step's checkers and never to other steps' checkers.
		  finalCheckerMultiStepGroups = addGroups(sessionBean,checkerGroups);
		  rightsOnConfigurationAndSupportingFolders(finalCheckerMultiStepGroups,dcIndex,"T",true);
		 
		  // Going to action foldr to create folder at file plan
		  actionArr = inputJson.getJSONObject("omniProcessData").getJSONObject("actionDefinitionData").getJSONArray("step").getJSONObject(stepIndex).getJSONArray("action");
			
		  for(int j=0;j< actionArr.length();j++){
			  actionObj = actionArr.getJSONObject(j);
			  actionFoldName = actionObj.getString("actionName");
		  actionFoldType = actionObj.getString("actionType");
		  // File-plan actions already carry their folder index in actionId and are used as given;
		  // every other action is resolved through its pathType and actionPath.
		  if(actionFoldType.equalsIgnoreCase("Assign to file plan")){
			 actionFolderIndex = actionObj.getString("actionId");
		  }
		  else {
			   actionPath = actionObj.getString("actionPath");
			   
			   
			   //for Loopin
			   if(inputJson.getJSONObject("omniProcessData").getJSONObject("actionDefinitionData").getJSONArray("step").getJSONObject(stepIndex).getJSONArray("action").getJSONObject(j).getString("pathType").equalsIgnoreCase("LoopIn")){
				   // A LoopIn action that targets Upload sends documents back to the draft folder
				   // created at the start.
				   if(inputJson.getJSONObject("omniProcessData").getJSONObject("actionDefinitionData").getJSONArray("step").getJSONObject(stepIndex).getJSONArray("action").getJSONObject(j).get("actionPath").equals("Upload")){
					   actionFolderIndex = draftFolderId;
				   } else {
					// Only earlier steps are searched, because includeFolder is written at the end
					// of each step's iteration; if several earlier steps share the name, the last
					// match wins, and if none matches, actionFolderIndex keeps its previous value.
					for (int stepNumber = 0; stepNumber < stepIndex; stepNumber++) {
						if (inputJson
								.getJSONObject("omniProcessData")
								.getJSONObject("actionDefinitionData")
								.getJSONArray("step")
								.getJSONObject(stepIndex)
								.getJSONArray("action")
								.getJSONObject(j)
								.get("actionPath")
								.equals(step.getJSONObject(stepNumber)
										.getString("stepName"))) {
							actionFolderIndex = step.getJSONObject(stepNumber)
									.getString("includeFolder");
						}
					}
				}  
			   }
			   else{
				   // Non-LoopIn actions reuse the folder named by actionPath under the look-in
				   // folder, or create it when the lookup throws.
				   actionFolderIndex = addActionFolders(json,sessionBean,LookInFolderId,actionPath);
			   }
			  // The key is the step name, a dot, then the action name, for example Review.Approve;
			  // a later step's source must use this exact form to find its include folder.
			  actionFolderNameIDMap.put(stepName+"."+actionFoldName, actionFolderIndex);
		     rightsOnConfigurationAndSupportingFolders(finalCheckerMultiStepGroups,actionFolderIndex,"F",false);
		     // repId counts actions across all steps, so the nth action overall is paired with the
		     // nth entry of reportData and, if that entry is checked, a report configuration bound
		     // to this action's folder is created.
		     if(reportData.getJSONObject(repId).getString("checked").equalsIgnoreCase("true")){
		        JSONObject tempObj = new JSONObject();
		        tempObj.put("folderIndex", actionFolderIndex);
		        tempObj.put("type", inputJson.getJSONObject("omniProcessData").getJSONObject("initiateData").getString("type"));
		        JSONObject dataClassObject = inputJson.getJSONObject("omniProcessData").getJSONObject("dataClassObject");
		        JSONObject dataClass = dataClassObject.getJSONObject("dataClass");
		        tempObj.put("dataClass", dataClass);
		        String fieldXml = getFieldConfiguration(tempObj.toString(),sessionBean,"OmniprocessReports",folderName+"#"+reportData.getJSONObject(repId).getString("reportName"));
		     String reportIndex = addSystemConfiguration(sessionBean, folderName+"#"+reportData.getJSONObject(repId).getString("reportName"), systemConfigIndex, "OmniprocessReports", ownerIndex, fieldXml);
		     reportIndexList.add(reportIndex);
		     }
		  }
		  // reportIndexList is not cleared between steps, so each step's checkers are granted
		  // rights on every report created so far, including reports from earlier steps.
		  Iterator itr = reportIndexList.iterator();
		 while(itr.hasNext()){
			 rightsOnConfigurationAndSupportingFolders(finalCheckerMultiStepGroups,(String)itr.next(),"F",false);
		 }
		 // The upload status report is shared: both the uploaders and each step's checkers are
		 // granted rights on it, and the uploaders receive the grant again on each step.
		 if(!uploadStatusReportIndex.equalsIgnoreCase("-1")){
		  rightsOnConfigurationAndSupportingFolders(finalCheckerMultiStepGroups,uploadStatusReportIndex,"F",false);
		  rightsOnConfigurationAndSupportingFolders(finalUploadedGroups,uploadStatusReportIndex,"F",false);
		 }
		  // Writing the resolved index back as actionId means the saved configuration, and LoopIn
		  // lookups, refer to real folder indexes rather than paths.
		  inputJson.getJSONObject("omniProcessData").getJSONObject("actionDefinitionData").getJSONArray("step").getJSONObject(stepIndex).getJSONArray("action").getJSONObject(j).put("actionId",actionFolderIndex);
		  repId = repId + 1;
		  }
		  // The first step always draws from the submit folder; every later step draws from the
		  // action folder named by its source, and if that name is unknown, includeFolder stays as
		  // the client sent it and no grant is made.
		  if(stepIndex==0){
		  inputJson.getJSONObject("omniProcessData").getJSONObject("actionDefinitionData").getJSONArray("step").getJSONObject(0).put("includeFolder",submitFolderID);
		  rightsOnConfigurationAndSupportingFolders(finalCheckerMultiStepGroups,submitFolderID,"F",false);
		  }
		  else{
			  String source  = inputJson.getJSONObject("omniProcessData").getJSONObject("actionDefinitionData").getJSONArray("step").getJSONObject(stepIndex).getString("source");
			    String actionFolderNameID = actionFolderNameIDMap.get(source);
			    if(actionFolderNameID!=null && !actionFolderNameID.equals("")){
				  inputJson.getJSONObject("omniProcessData").getJSONObject("actionDefinitionData").getJSONArray("step").getJSONObject(stepIndex).put("includeFolder",actionFolderNameID);
				  rightsOnConfigurationAndSupportingFolders(finalCheckerMultiStepGroups,actionFolderNameID,"F",false);
			    }
		  }
		  // The process folder gets the JSON as it stands after this step, so steps not yet
		  // processed still hold their unresolved values in this copy.
		  finalinputJsonString = inputJson.toString();
		  
		  processFolderId = addProcessSteps (stepName,processType,folderName,finalinputJsonString,parentFolderIndex,ownerIndex,foldOrDoc);
		  rightsOnConfigurationAndSupportingFolders(finalCheckerMultiStepGroups,processFolderId,"F",false);
	  }
		
	  // outputxml still holds the reply from adding the upload folder, because the helpers called
	  // within the loop use their own local variables.
	  DMSXmlResponse xmlResp = new DMSXmlResponse(outputxml);
	  uploadFolderIndex = xmlResp.getVal("FolderIndex");
	// Adding Configration
		
		String fieldsXml1 =getFieldConfiguration(finalinputJsonString,sessionBean,configName,folderName);
		
		// Rather than creating a new folder, this updates the existing folder given by
		// flags.folderId, setting its configuration type to OPConfigurationWizard and its
		// ConfigXML to the fully resolved JSON.
		inputxml = dmsInputXml.getChangeFolderPropertyXml(sessionBean.getCabinetName(),sessionBean.getUserDbId(),"","",folderIndex, null, "1","N", "", "", "N", configName,"N",fieldsXml1,sessionBean.getLoggedInUser().getUserName(), "N", "255");

	    try {
	         outputxml = sessionBean.execute(inputxml);
	      
	        DMSXmlResponse xmlAddFolderResponse = null;
	           xmlAddFolderResponse = new DMSXmlResponse(outputxml);
	           opConfigFolderId = xmlAddFolderResponse.getVal("FolderIndex");
	        }
	        catch (EWException ex) {
	      	  
	      		if(ex.getErrorCode() == -50173){
	      			throw new EWException("Configuration Limit Reached", -90003, ex);
	  			}else if(ex.getErrorCode() == -50124){
	  				throw new EWException("Configuration already exists", -90006, ex);
	  			}else{
	  				throw ex;
	  			}
	  		}
	        DMSXmlResponse xmlResp1 = new DMSXmlResponse(outputxml);
		    // folderIndex is replaced by the value in the reply, so the reload id uses what the
		    // server reports.
		    folderIndex = xmlResp1.getVal("FolderIndex");
			String parentFoldIndex = xmlResp1.getVal("ParentFolderIndex");
			String foldName = xmlResp1.getVal("FolderName");
			// For example, folder Claims with index 105 under parent 12 gives Claims#105#12.
			reloadId = foldName + "#" + folderIndex + "#" + parentFoldIndex;
		
	      DMSXmlResponse xmlresponse = new DMSXmlResponse(outputxml);
		String status = xmlresponse.getVal("Status");
		// A non-zero Status is thrown with the server's Error text and the status parsed as the
		// error code.
		if (!status.equals("0")) {
			throw new EWException(xmlresponse.getVal("Error"),
					Integer.parseInt(status));
		}
		
		// The response is an array of two serialised objects, for example
		// ["{\"Success\":\"Configuration Added
		// Successfully\"}","{\"ReloadId\":\"Claims#105#12\"}"].
		JSONArray jsonArray = new JSONArray();
		jsonArray.put(new JSONObject().put("Success",
				"Configuration Added Successfully").toString());
		jsonArray.put(new JSONObject().put("ReloadId", reloadId).toString());
		return jsonArray.toString();
		
		
	}

	/**
	 * Stores the request, session bean and session for later calls, and must run before
	 * generateOutputParameterlist.
	 */
	@Override
	public void initializeObject(HttpServletRequest request,
			EWSessionBean sessionBean, HttpSession session) throws Exception {

		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;
		// OptionalParameters is split on commas into requiredParameters; StringTokenizer drops
		// empty tokens, so a,,b adds a and b, while null, the literal text null or an empty value
		// adds nothing.
		String optionalParam = this.request.getParameter("OptionalParameters");
		if (optionalParam != null && !optionalParam.equalsIgnoreCase("null")
				&& !optionalParam.equals("")) {
			StringTokenizer tokenizer = new StringTokenizer(optionalParam, ",");
			while (tokenizer.hasMoreElements()) {

				requiredParameters.add((String) tokenizer.nextElement());
			}
		}
		
			
	}
	
	/**
	 * Function to add Proces System configurations like OmniprocessReports ..
	 * @param sessionBean
	 * @param configName
	 * @param parentFolderIndex
	 * @param config
	 * @param ownerIndex
	 * @param fieldsXml
	 * @return
	 * @throws IOException
	 * @throws EWException
	 */
	public static String addSystemConfiguration(EWSessionBean sessionBean,
			String configName, String parentFolderIndex, String config,
			String ownerIndex, String fieldsXml) throws IOException, EWException {
		// Creates one System_Config-style folder under parentFolderIndex using the same argument
		// layout as the upload and process folders, and returns the new FolderIndex.
		DMSInputXml dmsInputXml = new DMSInputXml();
		String inputXML = null;
		try {
			inputXML = dmsInputXml.getAddFolderXml(sessionBean.getCabinetName(),
						sessionBean.getUserDbId(), parentFolderIndex,
						escapeXml(configName), null, "S", "", "W", null, null, null, config,
						ownerIndex, null, null, null, null, null, null, "50", "0",
						"0", "N", "", fieldsXml);
		} catch (EWException e) {

			e.printStackTrace();
		}

		String outputxml = null;
		String folderIndex = null;
		try {
			outputxml = sessionBean.execute(inputXML);

			DMSXmlResponse xmlAddFolderResponse = null;
			xmlAddFolderResponse = new DMSXmlResponse(outputxml);
			folderIndex = xmlAddFolderResponse.getVal("FolderIndex");
			return folderIndex;
		} catch (EWException ex) {

			// Maps the two known server codes to the same -90003 and -90006 messages used
			// elsewhere in this class.
			if (ex.getErrorCode() == -50173) {
				throw new EWException("Configuration Limit Reached", -90003,
						ex);
			} else if (ex.getErrorCode() == -50124) {

				throw new EWException("Configuration already exists", -90006,
						ex);
			} else {

				throw ex;
			}
		}
	}
	
	/**
	 * Returns the ObjectIndex of the System_Criteria folder under parent 0; errors from building
	 * or running the request are printed, not thrown.
	 */
	public String getSystemConfigFolderIndex (){
		DMSInputXml dmsInputXml = new DMSInputXml();
		String ipxml1 = null;
		try {
			ipxml1 = dmsInputXml.getGetIDFromNameXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "F", "System_Criteria", "0", "", "", "");
		} catch (EWException e1) {
			e1.printStackTrace();
		}
		String opxml1 = "";
		try {
			opxml1 = sessionBean.execute(ipxml1);
		} catch (EWException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		DMSXmlResponse xmlresp1 = new DMSXmlResponse(opxml1);
		return xmlresp1.getVal("ObjectIndex");
	}
	/**
	 * Creating field xml
	 * @param inputJsonString
	 * @param sessionBean
	 * @param configName
	 * @param folderName 
	 * @return
	 * @throws EWException
	 * @throws IOException 
	 */
	public static String getFieldConfiguration(String inputJsonString,EWSessionBean sessionBean,String configName, String folderName) throws EWException, IOException{
		// Builds the Fields XML that fills a System_Config data class: it finds the data
		// definition's index, lists its fields, and picks the IndexId of four fields by name.
		DMSInputXml dmsInputXml = new DMSInputXml();
		String comment = "Tools";
		String opxml2 = "";
		
		  String CriterionNameId = "";
		  String ConfigXMLId = "";
		  String CriterionTypeId = "";
		  String CriterionCategoryId = "";
		
		String ipxml2 = dmsInputXml.getGetIDFromNameXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "X", "System_Config", "", "", "", "");
		opxml2 =sessionBean.execute(ipxml2);
		DMSXmlResponse xmlresp2 = new DMSXmlResponse(opxml2);
		String datadefIndex = xmlresp2.getVal("ObjectIndex");
		String ipxml3 = dmsInputXml.getGetDataDefPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), datadefIndex);
		String opxml3 = sessionBean.execute(ipxml3);
		DMSXmlResponse xmlresp3 = new DMSXmlResponse(opxml3);
		DMSXmlList fieldList = xmlresp3.createList("Fields", "Field");
		
		// Field names are matched case-insensitively; a field that is not found leaves its id as
		// an empty string in the XML built below.
		if(fieldList!=null)
        {
			fieldList.reInitialize(true);
              while(fieldList.hasMoreElements(true))
              {
                     if(fieldList.getVal("IndexName").equalsIgnoreCase("CriterionName"))
                           CriterionNameId = fieldList.getVal("IndexId");
                     if(fieldList.getVal("IndexName").equalsIgnoreCase("CriterionType"))
                    	 CriterionTypeId = fieldList.getVal("IndexId");
                     if(fieldList.getVal("IndexName").equalsIgnoreCase("CriterionCategory"))
                    	 CriterionCategoryId = fieldList.getVal("IndexId");
                     if(fieldList.getVal("IndexName").equalsIgnoreCase("ConfigXML"))
                           ConfigXMLId = fieldList.getVal("IndexId");

                     // skip advances the list; without it, hasMoreElements would keep returning
                     // the same field.
                     fieldList.skip(true);
              }
        }
		// The criterion name is the folder name, the type is the configuration name, the category
		// is the fixed text Tools, and ConfigXML is the escaped JSON, sent as type T while the
		// other three fields are sent as S.
		String fieldsXml = "<DataDefName>System_Config</DataDefName><Fields>" +
			"<Field><IndexId>"+CriterionNameId+"</IndexId>"+
			"<IndexValue>"+escapeXml(folderName)+"</IndexValue><IndexType>S</IndexType>"+
			"</Field><Field><IndexId>"+CriterionTypeId+"</IndexId>"+
			"<IndexValue>" + escapeXml(configName) + "</IndexValue>" +
			"<IndexType>S</IndexType></Field><Field><IndexId>"+CriterionCategoryId+"</IndexId>" +
			"<IndexValue>"+comment+"</IndexValue>"+
			"<IndexType>S</IndexType></Field><Field><IndexId>"+ConfigXMLId+"</IndexId>" +
			"<IndexValue>"+escapeXml(inputJsonString)+"</IndexValue>"+
			"<IndexType>T</IndexType></Field></Fields>"; 
		return fieldsXml;
	}
	
	/**
	 * Creating Draft and Submit type of folde in DMS
	 * @param sessionBean
	 * @param LookInFolderId
	 * @param folderName
	 * @return
	 * @throws EWException
	 * @throws IOException
	 */
	public static String addConfigurationSupportedFolders(EWSessionBean sessionBean,String LookInFolderId, String ownerIndex, String folderName,String comments) throws EWException, IOException{
		// Creates a plain folder named folderName under LookInFolderId, with the comments text and
		// owner, and returns its FolderIndex; it is called once for draft and once for submit.
		String outputxml ="";
		String folderId = "";
		DMSInputXml dmsInputXml = new DMSInputXml();
		String inputxml = dmsInputXml.getAddFolderXml(
				sessionBean.getCabinetName(), sessionBean.getUserDbId(),
				LookInFolderId, folderName, null, null, "", null, null, null,
				null, comments, ownerIndex,
				null, null, "", null, "N", null, null, null, null);
		try {
			outputxml = sessionBean.execute(inputxml);
			DMSXmlResponse xmlResp1 = new DMSXmlResponse(outputxml);
			folderId = xmlResp1.getVal("FolderIndex");
			return folderId;
		} catch (EWException ex) {

			if (ex.getErrorCode() == -50173) {
				throw new EWException("Configuration Limit Reached", -90003,
						ex);
			} else if (ex.getErrorCode() == -50124) {
				
				throw new EWException("Configuration already exists", -90006,
						ex);
			} else {

				throw ex;
			}
		}
	}
	/**
	 * Returns the index of the folder named actionFoldName under LookInFolderId, creating it there
	 * if the lookup throws an EWException.
	 */
	public static String addActionFolders(JSONObject json, EWSessionBean sessionBean,String LookInFolderId, String actionFoldName) throws JSONException, IOException, EWException {
		DMSInputXml dmsInputXml = new DMSInputXml();
		String ipxml= null;
		String outputxml1= null;
		DMSXmlResponse xmlAddFolderResponse = null;
		try{
			ipxml = dmsInputXml.getGetIDFromNameXml(sessionBean.getCabinetName(),
					sessionBean.getUserDbId(), "F", escapeXml(actionFoldName),
				LookInFolderId,	String.valueOf(sessionBean.getMainGroupId()));
			outputxml1 = sessionBean.execute(ipxml);
			xmlAddFolderResponse = new DMSXmlResponse(outputxml1);
			// If execute throws, LookInFolderId has not been reassigned yet, so the catch branch
			// still creates the folder under the original parent.
			LookInFolderId = xmlAddFolderResponse.getVal("ObjectIndex");
			return LookInFolderId;
		}
		catch (EWException ex) {
			// The new folder is stamped with the session's current date and time and given the
			// comment User Folder.
			ipxml = dmsInputXml.getAddFolderXml(sessionBean.getCabinetName(),
					sessionBean.getUserDbId(), LookInFolderId, escapeXml(actionFoldName),
					sessionBean.getCurrentDateTime(), null, "", "G", null, "G",
					null , "User Folder", null,
					null, null, "", null, "N", null, null, "0", "0");
			outputxml1 = sessionBean.execute(ipxml);
			xmlAddFolderResponse = new DMSXmlResponse(outputxml1);
			LookInFolderId = xmlAddFolderResponse.getVal("FolderIndex");
			return LookInFolderId;
		}
	}
	/**
	 * Providing permission on configuration and supporting folder folder
	 * @param newAddedgroups
	 * @param folderID
	 * @param strObjType
	 * @param flag
	 * @throws JSONException
	 */
	public void rightsOnConfigurationAndSupportingFolders(HashMap<String,String> newAddedgroups, String folderID,String strObjType,boolean flag) throws JSONException, EWException, IOException{
		// Rebuilds the full ACL of one object: it copies every existing entry unchanged, appends
		// entries for the given groups, then sets the combined list in one call.
		Iterator it = newAddedgroups.entrySet().iterator();
		Map.Entry<String, String> pair = null;
		String groupName = "";
		String groupIndex = "";
		String inputxml="";
		DMSInputXml dmsInputXml = new DMSInputXml();
		String newGroupRights = "";
		// flag selects one of two rights strings; it is true only for the data-class grants of
		// type T and false for folders and reports.
		if(flag){
			newGroupRights = "011111";
		}
		else{
			newGroupRights = "011111011";
		}
		String strObjRts = "";
		String outputxml = "";
		String strXml = "";
		String groupType = "";
		
		
		try{
			DMSXmlResponse xmlGetRightsResponse = null;
			DMSInputXml inGetRightsXml = new DMSInputXml();
			String ipXml = inGetRightsXml.getGetRightsXml(sessionBean.getCabinetName(),sessionBean.getUserDbId(),strObjType,folderID);
			String retGetRightsXml = sessionBean.execute(ipXml);
			xmlGetRightsResponse=new DMSXmlResponse(retGetRightsXml);
			DMSXmlList aclList = xmlGetRightsResponse.createList("UserGroupACLs","UserGroupACL");
			aclList.reInitialize(true);
			// Existing entries are copied first so that setting the ACL keeps the current holders
			// alongside the new groups.
			while(aclList.hasMoreElements(true)) {
				groupName=aclList.getVal("UserGroupName");
				groupIndex=aclList.getVal("UserGroupIndex");
				strObjRts=aclList.getVal("Rights");
				groupType=aclList.getVal("UserGroupType");
				inputxml += dmsInputXml.getUserGroupACLList(groupIndex,
							groupName, groupType,
							strObjRts);
				aclList.skip(true);
			}
			while (it.hasNext()) {
				pair = (Map.Entry) it.next();
				groupName = pair.getKey();
				groupIndex = pair.getValue();
				// For folder grants an Everyone entry with index 1 and the rights string shown is
				// added again for each group in the map; for data-class grants no such entry is
				// added.
				if(!flag){
					inputxml += dmsInputXml.getUserGroupACLList("1",
							"Everyone", "G",
							"000000000");
				}
				// An index of -1 from addGroups is resolved by looking the group up by name before
				// the entry is built.
				if (groupIndex.equalsIgnoreCase("-1")) {
					groupIndex = generateIDFromName(escapeXml(groupName), "");
				}
				inputxml += dmsInputXml.getUserGroupACLList(groupIndex,
						escapeXml(groupName), "G", newGroupRights);
				
			}
			// With flag set, the ACL is applied using the caller's object type, such as T for the
			// data class; otherwise it is always applied as folder type F.
			if(flag){
				strXml = dmsInputXml.getSetACLXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),strObjType, folderID, "X", inputxml);
				}
				else{
				strXml = dmsInputXml.getSetACLXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(),"F", folderID, "X", inputxml);
				}
				outputxml = sessionBean.execute(strXml);
		}
		catch(Exception e){
			throw e;
		}
	}
	/**
	 * Creating processFolder in File plane
	 * @param stepName
	 * @param processType
	 * @param folderName
	 * @param finalinputJsonString
	 * @param parentFolderIndex
	 * @param ownerIndex
	 * @param foldOrDoc
	 * @return
	 */
	public String addProcessSteps(String stepName,String processType,String folderName,String finalinputJsonString,String parentFolderIndex,String ownerIndex,String foldOrDoc) throws EWException, IOException
	{
		// Creates one process configuration folder per step under parentFolderIndex; for example
		// Claims with step Review under type Document gives "Claims - Review" of type "ToolProcess
		// - Document".
		String processFolderId ="";
		try{
		DMSInputXml dmsInputXml = new DMSInputXml();
		 String processConfigName = "ToolProcess - "+processType;
		 String processFolder =folderName+" - "+stepName;
		 String fieldsXml =getFieldConfiguration(finalinputJsonString,sessionBean,processConfigName,processFolder);
	       String inputxml = dmsInputXml.getAddFolderXml(sessionBean.getCabinetName(),sessionBean.getUserDbId(),parentFolderIndex, escapeXml(processFolder), null, "S", "", "W",	null, null, null,processConfigName, ownerIndex, null, null, null, null, null,	null, "50", "0", "0", "N","", fieldsXml);
	      try {
	           String outputxml = sessionBean.execute(inputxml);
	        
	          DMSXmlResponse xmlAddFolderResponse = null;
	             xmlAddFolderResponse = new DMSXmlResponse(outputxml);
	             processFolderId = xmlAddFolderResponse.getVal("FolderIndex");
	          }
	          catch (EWException ex) {
	        	  
	        		if(ex.getErrorCode() == -50173){
	        			throw new EWException("Configuration Limit Reached", -90003, ex);
	    			}else if(ex.getErrorCode() == -50124){
	    				throw new EWException("Configuration already exists", -90006, ex);
	    			}else{
	    				throw ex;
	    			}
	    		} 
		}catch(Exception e){
			throw e;
		}
	          return processFolderId;
		
	}
	/**
	 * Add Grous if required
	 * @param sessionBean
	 * @param groupOperationData
	 * @return
	 * @throws JSONException
	 * @throws EWException
	 * @throws IOException
	 */
	public static HashMap<String, String> addGroups(EWSessionBean sessionBean,JSONArray groupOperationData) throws JSONException, EWException, IOException{
		// Returns group name to group index for the listed operations, calling AddGroup for each
		// distinct name and keeping the returned index.
		HashMap<String, String> consolidatedGroupMap = new HashMap<String,String>();
		String ipxml="";
		Map.Entry<String, String> pair = null;
		String groupName="";
		String grpName="";
		String grpId="";
		JSONObject uploadObj = null;
		DMSInputXml inAddGroupXml = new DMSInputXml();
		DMSXmlResponse xmlAddGroupResponse = null;
		
		String privileges="000000000000";
		try{
     		for(int i=0; i<groupOperationData.length();i++){
     			uploadObj = groupOperationData.getJSONObject(i);
     			grpName = uploadObj.getString("groupName");
     			grpId = uploadObj.getString("groupIndex");
     			// Entries with group index 2 are left out of the map, and a repeated name keeps
     			// the index of its last occurrence.
     			if(!grpId.equals("2")){
     			consolidatedGroupMap.put(grpName, grpId);
     			}
     		}
     		// Only values of existing keys are replaced during iteration, which is not a
     		// structural change, so the entrySet iterator does not throw
     		// ConcurrentModificationException.
     		Iterator it = consolidatedGroupMap.entrySet().iterator();
     		while (it.hasNext()) {
     			try{
     				pair = (Map.Entry)it.next();
     				groupName=pair.getKey();
     				ipxml=inAddGroupXml.getAddGroupXml(sessionBean.getCabinetName(),sessionBean.getUserDbId(),null, escapeXml(groupName), null, null, privileges, "Not Defined", "G", "", "1","", "U");
     				String retAddGroupXml = sessionBean.execute(ipxml);
     				xmlAddGroupResponse=new DMSXmlResponse(retAddGroupXml);

     				// the group keeps the name it is listed under; the reply writes it as XML text
     				consolidatedGroupMap.put(groupName, xmlAddGroupResponse.getVal("GroupIndex"));	

     			}
     			catch(Exception e){
     				// If adding a group fails, the error is printed and the index sent in the JSON
     				// stays in the map, so the group's existing index is used for the grants.
     				e.printStackTrace();
     			}
     		}
		}
		 
     		catch(Exception e){
     			e.printStackTrace();
     			
     		}
		return consolidatedGroupMap;	
	}
	/**
	 * Looks up an object of type G by name under the given parent and returns its ObjectIndex;
	 * here it resolves groups whose index is -1.
	 */
	public String generateIDFromName(String folderName, String parentFolderIndex) throws EWException
	{
		DMSInputXml dmsInputXml = new DMSInputXml();
		String foldIndexXml = "";
		inputXml  = dmsInputXml.getGetIDFromNameXml(sessionBean.getCabinetName(),sessionBean.getUserDbId(),"G",folderName,parentFolderIndex);
		try {
			foldIndexXml = sessionBean.execute(inputXml);
			
		} catch (Exception e) {
			
		}
		DMSXmlResponse xmlresponse=new DMSXmlResponse(foldIndexXml);
		return xmlresponse.getVal("ObjectIndex");
	}
	/**
	 * Returns the text of the first element named tagName; an element with no children gives an
	 * empty string, and a missing element throws with the tag name in the message.
	 */
	public String getTagData(Element element,String tagName) throws Exception
	{
		if (element.getElementsByTagName(tagName).item(0) != null) {
			  Element ele = (Element)element.getElementsByTagName(tagName).item(0);
			  if(ele.getFirstChild()!=null) {
				  Text text = (Text)ele.getFirstChild();
				  return text.getData();
			  }
			  else
				  return "";
		 }
		else
			 throw new Exception(tagName +"Tag missing in Criteria.xml.");
	}
	/**
	 * Writes an XML file named after the process into an OmniProcessConfiguration directory
	 * beneath the working directory, recording the cabinet, process, target folder path, naming
	 * rule and data-class fields.
	 */
	public void createMappingXMLAndCSV(String folderName,String dcName,String dcIndex,JSONArray dataClassFieldInfoArray,EWSessionBean sessionBean,String processType,String lookInFolderName,String submitFolderName,String fileNameConvList)throws DOMException, EWException{
		lookInFolderName = lookInFolderName + "/" + submitFolderName;
		String iniPath = System.getProperty("user.dir");
		// For example, look-in //Cab/Proc with submit folder submit and cabinet Cab gives
		// //Cab/Proc/submit, then Cab/Proc/submit, then /Proc/submit, and finally \Proc\submit;
		// the cabinet name is applied as a regular expression.
		String folderPath = lookInFolderName.replaceAll("//", "");
		String cabName = sessionBean.getCabinetName();
		String finalFolderPath = folderPath.replaceAll(cabName, "");
		String windowsFolderPath = finalFolderPath.replaceAll("/", "\\\\");
		// The path is joined with a literal backslash rather than File.separator, and mkdir
		// creates only this last directory.
		File file = new File(iniPath+"\\OmniProcessConfiguration");
		if (!file.exists()) {
			file.mkdir();
		}
		File csvIntegrationXml = new File(file, folderName+".xml");
		try {
			String basePath = file.getCanonicalPath() + File.separator;
			// A folder name whose canonical path leaves the directory, such as ../x, raises an
			// IOException that the catch below prints, so no file is written.
			if (!csvIntegrationXml.getCanonicalPath().startsWith(basePath)) {
				throw new IOException("Invalid file name: " + folderName);
			}
			//Creating XML which having CSV meta data
			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			String dcFieldIndex1="";
			String dcFieldIndexName1 ="";
			String dcFieldIndexType1 = "";
			String dcFieldValueType1 ="";
			String dcFieldIndexLenght1 ="";
			for(int i=0;i<dataClassFieldInfoArray.length();i++){
				try{
				// All five reads happen before any append, so a field missing a key is dropped
				// from every list and the comma-separated lists stay aligned by position.
				JSONObject dataClassFieldIndex = dataClassFieldInfoArray.getJSONObject(i);
				String dcFieldIndex = dataClassFieldIndex.getString("fieldIndex");
				String dcFieldIndexName = dataClassFieldIndex.getString("fieldName");
				String dcFieldIndexType = dataClassFieldIndex.getString("type");
				String dcFieldValueType = dataClassFieldIndex.getString("isDataEntry");
				String dcFieldIndexLenght = dataClassFieldIndex.getString("indexLength");
				dcFieldIndex1 +=dcFieldIndex+",";
				dcFieldIndexName1 +=dcFieldIndexName+",";
				dcFieldIndexType1 +=dcFieldIndexType+",";
				dcFieldValueType1 +=dcFieldValueType+",";
				dcFieldIndexLenght1 +=dcFieldIndexLenght+",";
				
				}catch(JSONException e){
					
				}
			}
			
			
			// root elements
			Document doc = docBuilder.newDocument();
			Element rootElement = doc.createElement("OmniprocessInformation");
			doc.appendChild(rootElement);
			
			//cabinetName
			Element cabinetName = doc.createElement("CabinetName");
			cabinetName.appendChild(doc.createTextNode(sessionBean.getCabinetName()));
			rootElement.appendChild(cabinetName);
			
			//Process Type
			Element processTypeElement = doc.createElement("ProcessType");
			processTypeElement.appendChild(doc.createTextNode(processType));
			rootElement.appendChild(processTypeElement);
			
			//Process Name
			Element processName = doc.createElement("ProcessName");
			processName.appendChild(doc.createTextNode(folderName));
			rootElement.appendChild(processName);
			
			//folderPath
			Element folderPathElement = doc.createElement("FolderPath");
			folderPathElement.appendChild(doc.createTextNode(windowsFolderPath));
			rootElement.appendChild(folderPathElement);
			// A process type of document, in any case, stores the naming rule as DocumentName; any
			// other type stores it as FolderName.
			if(processType.equalsIgnoreCase("document")){
				Element docName = doc.createElement("DocumentName");
				docName.appendChild(doc.createTextNode(fileNameConvList));
				rootElement.appendChild(docName);
			}
			else
			{
				Element foldName = doc.createElement("FolderName");
				foldName.appendChild(doc.createTextNode(fileNameConvList));
				rootElement.appendChild(foldName);
			}
			//dataClassName
			Element dataClassName = doc.createElement("DataClassName");
			dataClassName.appendChild(doc.createTextNode(dcName));
			rootElement.appendChild(dataClassName);
			
			//dataClassID
			Element dataClassId = doc.createElement("DataClassId");
			dataClassId.appendChild(doc.createTextNode(dcIndex));
			rootElement.appendChild(dataClassId);	
			
			//dataClassFieldID
			Element dataClassFieldId = doc.createElement("DataClassFieldId");
			// Removes the trailing comma; this relies on at least one field having been appended,
			// as do the four similar trims below.
			dcFieldIndex1 = dcFieldIndex1.substring(0,dcFieldIndex1.length()-1);
			dataClassFieldId.appendChild(doc.createTextNode(dcFieldIndex1));
			rootElement.appendChild(dataClassFieldId);
			
			//dataClassFieldName
			Element dataClassFieldName = doc.createElement("DataClassFieldName");
			dcFieldIndexName1 = dcFieldIndexName1.substring(0,dcFieldIndexName1.length()-1);
			dataClassFieldName.appendChild(doc.createTextNode(dcFieldIndexName1));
			rootElement.appendChild(dataClassFieldName);
			
			//dataClassFieldType
			Element dataClassFieldType = doc.createElement("DataClassFieldType");
			dcFieldIndexType1 = dcFieldIndexType1.substring(0,dcFieldIndexType1.length()-1);
			dataClassFieldType.appendChild(doc.createTextNode(dcFieldIndexType1));
			rootElement.appendChild(dataClassFieldType);
			
			//dataClassFieldValueType
			Element dataClassFieldValueType = doc.createElement("DataClassFieldValueType");
			dcFieldValueType1 = dcFieldValueType1.substring(0,dcFieldValueType1.length()-1);
			dataClassFieldValueType.appendChild(doc.createTextNode(dcFieldValueType1));
			rootElement.appendChild(dataClassFieldValueType);
			
			//dataClassFieldLength
			Element dataClassFieldLength = doc.createElement("DataClassFieldLength");
			dcFieldIndexLenght1 = dcFieldIndexLenght1.substring(0,dcFieldIndexLenght1.length()-1);
			dataClassFieldLength.appendChild(doc.createTextNode(dcFieldIndexLenght1));
			rootElement.appendChild(dataClassFieldLength);
			
		//creating xml string
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			StringWriter sw = new StringWriter();
			StreamResult result = new StreamResult(sw);
			DOMSource source = new DOMSource(doc);
			// The transformer's default output settings are used, and the resulting string is then
			// written out, replacing any existing file of the same name.
			transformer.transform(source, result);
			String xmlString = sw.toString();
			csvIntegrationXml.createNewFile();
			FileWriter writer = new FileWriter(csvIntegrationXml);
			writer.write(xmlString); 
			writer.close();
			
		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
		} catch (TransformerException tfe) {
			tfe.printStackTrace();
		} catch (IOException e) {
			
			e.printStackTrace();
		}
		
		
	}
}
