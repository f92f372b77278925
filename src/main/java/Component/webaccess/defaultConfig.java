/*
 * Seeds a document-management cabinet with default search, desktop and process configurations
 * through the DMS server API. AddDefaultConfig drives the work: it stores connection and ownership
 * settings in instance fields, then calls the other methods in a fixed sequence. First it creates
 * the System_Config data class and a System_Criteria folder, then one child folder per
 * configuration, each carrying its settings in that data class's fields. Every server call goes
 * through DMSCallBroker.execute, using one of two overloads chosen by isJ2ee. Every reply passes
 * through checkOutputXmlStatus, which turns a failing status into EWException. Later steps consume
 * identifiers returned by earlier ones, so the order of calls cannot be rearranged freely.
 */
package Component.webaccess;

import com.garlevel.dmsapi.DMSCallBroker;
import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Holds one run's connection and ownership settings in package-private fields that every helper
 * reads. The fields start as empty strings and only AddDefaultConfig fills them. On a fresh
 * instance, getAddFolder, changeFolderProperty, getSetACL or provideRights would first hit
 * Short.parseShort(""), which throws NumberFormatException before any request is sent.
 * AddDefaultConfig overwrites all fields on each call, so two runs sharing one instance at the
 * same time would replace each other's settings midway through their sequences.
 */
public class defaultConfig {
    
    
    /**
     * Besides going into every generated input XML, the name is concatenated into the JSON
     * configuration text as a path prefix. For a cabinet named Sales, lookInFolderName and
     * actionPath begin with "//Sales".
     */
    String strcabinetName = ""; // datamember to hold cabinet Name
    /**
     * Sent with each input XML built from the fields. getSetACL and
     * addConfigurationSupportedFolders take their own user DB argument instead, although
     * AddDefaultConfig hands them this same field.
     */
    String userdbId = ""; // datamember to hold userdbId
    /**
     * Host used by every DMSCallBroker.execute call in this class, in both transport branches.
     */
    String jtsIp = ""; // datamember to hold jtsIp
    /**
     * Kept as text and converted with Short.parseShort at every call, so it must be a plain
     * decimal within -32768..32767; "3333" becomes 3333. A non-numeric value throws
     * NumberFormatException, a runtime exception the IOException handlers do not catch, so it
     * reaches the caller unwrapped.
     */
    String jtsPort = "";// datamembers to hold the jtsPort
    /**
     * Read by getAddFolder and changeFolderProperty. addConfigurationSupportedFolders receives its
     * volume as a parameter and does not read this field.
     */
    String imageVolId = ""; // datamember to hold imageVolId
    /**
     * Also handed by AddDefaultConfig to addConfigurationSupportedFolders as ownerIndex, so the
     * five supporting folders get the same owner as the configuration folders.
     */
    String loggedInUserId = ""; // datamember to hold ownerindex
    /**
     * Read only once, as the parent under which AddDefaultConfig creates System_Criteria. Every
     * other configuration folder hangs below the index that creation returns, not below this
     * value.
     */
    String parentId=""; // datamember to hold parent folder Index Id
    /**
     * Compared with "1" before each server call. Exactly "1" selects the six-argument
     * DMSCallBroker.execute overload; any other value, including the empty default or "true",
     * selects the four-argument one.
     */
    String isJ2ee=""; //datamember to hold the check for j2ee or jtpro
    
    /***************
     * Creates a folder below the given parent folder
     * 
     * @throws Exception
     ***************/

    public DMSXmlResponse getAddFolder(String parentfolderIndex, String folderName,
            String strComment, String dataDefName) throws Exception {

        // The folder is created with the owner from loggedInUserId and the image volume from
        // imageVolId, both fields set by AddDefaultConfig. Every caller in this file passes "" for
        // dataDefName; the data class is attached afterwards by changeFolderProperty.
        DMSXmlResponse xmlAddFolderResponse = null;
        String ipXml = "";
        String retAddFolderXml = "";
        DMSInputXml inAddFolderXml = null;

        // A fresh builder is made per call, so no builder state carries over between folder
        // creations. The literals "W" and "Y" and the many nulls are positional arguments of
        // getAddFolderXml and must keep their slots. Shifting one would move every later value
        // into the wrong parameter.
        inAddFolderXml = new DMSInputXml();
        ipXml = inAddFolderXml.getAddFolderXml(strcabinetName, userdbId, parentfolderIndex,
                folderName, null, null, imageVolId, "W", null, null, null, strComment,
                loggedInUserId, null, null, dataDefName, null, "", null, null, null, null, "Y",
                null);
        // Both branches send the same request to the same host and port and differ only in the
        // execute overload. With "1" the call gets the trailing "", 0, true arguments; otherwise a
        // single trailing 0. Any change to request handling must be made in both branches, here
        // and in every other method that repeats this pattern.
        if (isJ2ee.equals("1")) {
            try {
                retAddFolderXml = DMSCallBroker.execute(ipXml, jtsIp, Short.parseShort(jtsPort),
                        "", 0, true);
                // The status check runs before the reply is wrapped. A server-side error therefore
                // surfaces as an EWException with the server's code and Error text, and no
                // response object is ever returned for a failed creation.
                checkOutputXmlStatus(retAddFolderXml);
            } catch (IOException ioex) {
                // An IOException from the broker is rewrapped with the fixed code -90004 and kept
                // as the cause, so every transport failure in this class reports the same code and
                // message.
                throw new EWException("Unable to create Default Configurations", -90004, ioex);
            }
        } else {
            try {
                retAddFolderXml = DMSCallBroker.execute(ipXml, jtsIp, Short.parseShort(jtsPort), 0);
                checkOutputXmlStatus(retAddFolderXml);
            } catch (IOException ioex) {
                throw new EWException("Unable to create Default Configurations", -90004, ioex);
            }
        }
        // Wraps the raw reply so callers can read FolderIndex, the identifier each later step uses
        // as a parent, an ACL target or an id spliced into configuration text.
        xmlAddFolderResponse = new DMSXmlResponse(retAddFolderXml);
        return xmlAddFolderResponse;
    }

    
    /***************
     * To set property of the Folder or document
     * 
     * @param folderIndex,
     *            Property name and change string
     * @throws Exception
     * @returns DMSXmlResponse
     **************************/
    public DMSXmlResponse changeFolderProperty(String folderIndex,
            String comment,String appendChangeDataDefinition) throws Exception {
        // Attaches a data class and its field values to an existing folder.
        // appendChangeDataDefinition is a complete DataDefinition element: the data class index
        // plus, for each field, its IndexId, IndexType and IndexValue. AddDefaultConfig passes the
        // criterion type, such as "Configuration" or "DesktopSettings", as the comment. The folder
        // must already exist, so each call follows the getAddFolder that produced folderIndex.
        DMSInputXml dmsInputXml = new DMSInputXml();
        String ipXml = "";
        String outputXml = ""; // hold the output Xml
        //To generate the input Xml to change the folder Property
        ipXml=dmsInputXml.getChangeFolderPropertyXml(strcabinetName,userdbId,null,null,folderIndex,"",imageVolId,"","",null,"",comment,null,appendChangeDataDefinition,"","",null,"");
        //calling Server api to change the folder property
        if (isJ2ee.equals("1")) {
            try {
                outputXml = DMSCallBroker.execute(ipXml, jtsIp, Short.parseShort(jtsPort), "", 0,
                        true);
                // A failing status ends the whole setup here, because AddDefaultConfig does not
                // catch exceptions. Folders and data classes created earlier in the run stay in
                // the cabinet.
                checkOutputXmlStatus(outputXml);
            } catch (IOException ioex) {
                throw new EWException("Unable to create Default Configurations", -90004, ioex);
            }
        } else {
            try {
                // With Default JTS Support
                outputXml = DMSCallBroker
                        .execute(ipXml, jtsIp, Short.parseShort(jtsPort), 0);
                checkOutputXmlStatus(outputXml);
            } catch (IOException ioex) {
                throw new EWException("Unable to create Default Configurations", -90004, ioex);
            }
        }
        // Only the status was checked. AddDefaultConfig keeps just one of these replies, from the
        // Process File step, and returns its Status.
        return new DMSXmlResponse(outputXml);
    }

    
    //this method returns the field Index Id of the data class field with the given name, or "" if there is none
    public String getIndexIdForName(DMSXmlResponse resp, String IndexName) {
        // Walks the Fields/Field entries of a data class creation reply, compares each IndexName
        // to the argument ignoring case, and returns the IndexId of the first match. Example: the
        // reply lists CriterionName with IndexId 5, then ConfigXML with IndexId 8. Asking for
        // "configxml" skips the first entry and returns "8". An unlisted name returns "", which
        // AddDefaultConfig would then write into its DataDefinition text as an empty IndexId.
        DMSXmlList list = resp.createList("Fields", "Field");
        // Rewinds to the first entry before scanning. Repeated lookups on the same reply each
        // start from the top and do not depend on an earlier traversal.
        list.reInitialize();
        while (list.hasMoreElements()) {
            // The argument is the receiver of equalsIgnoreCase, so a null name throws
            // NullPointerException. An entry that differs only in letter case still matches.
            if (IndexName.equalsIgnoreCase(list.getVal("IndexName")))
                return list.getVal("IndexId");
            // Advances only after a miss, since a match has already returned. If two entries share
            // a name, the first listed one wins.
            list.skip();
        }
        return "";
    }
    
    /* To set ACL of the Folder or document
     * 
     * @param ACL String information that includes user/group and there rights
     * @throws Exception
     * @returns DMSXmlResponse
     */
    public DMSXmlResponse getSetACL(String cabinetName,String userDBId,String objType, String objId,String retainPrev,String userGroupAcls)
            throws Exception {
        
        // Unlike the other helpers, this method takes cabinet and user DB from its arguments.
        // Host, port and transport choice still come from jtsIp, jtsPort and isJ2ee, so
        // AddDefaultConfig must have set the fields first. userGroupAcls is passed into
        // getSetACLXml as given. AddDefaultConfig calls this once, with objType "F" and retainPrev
        // "N", for System_Criteria.
        DMSInputXml dmsInputXml = new DMSInputXml();
        DMSXmlResponse xmlAclResponse = null;
        String setAclInput = "";
        setAclInput = dmsInputXml.getSetACLXml( cabinetName, userDBId,objType, objId,retainPrev, userGroupAcls);
        String retAclXml = "";
        
        if (isJ2ee.equals("1")) {
            try {
                retAclXml = DMSCallBroker.execute(setAclInput, jtsIp, Short.parseShort(jtsPort),
                        "", 0, true);
                checkOutputXmlStatus(retAclXml);
            } catch (IOException ioex) {
                throw new EWException("Unable to create Default Configurations", -90004, ioex);
            }
        } else {
            try {
                retAclXml = DMSCallBroker.execute(setAclInput, jtsIp, Short.parseShort(jtsPort), 0);
                checkOutputXmlStatus(retAclXml);
            } catch (IOException ioex) {
                throw new EWException("Unable to create Default Configurations", -90004, ioex);
            }
        }
        // AddDefaultConfig drops this reply at once; the status check inside this method is what
        // matters to it.
        xmlAclResponse = new DMSXmlResponse(retAclXml);
        return xmlAclResponse;
    }
    
 //This method creates the Default Search Configuration for documents and folders
    public String AddDefaultConfig(String cabinetName,String userDBID,String isj2ee,String jtsIP,String jtsport,String imageVolIndex,String loggedInUserIndex,String parentIndex)throws Exception{
        // resp is reused for every folder reply. DDTResp first holds the System_Config creation
        // reply, later the Document QC one. folderIndex and DCInfo are rebuilt for each
        // configuration folder.
        DMSXmlResponse resp = null;
        DMSXmlResponse DDTResp = null;
        String parentFolderId = "";
        String folderIndex = "";
        String DCInfo = "";
        // The fields must be set before any helper or server call runs, since all of them read
        // these fields. The order within this block does not matter, but moving a server call
        // above it would send empty connection values.
        strcabinetName=cabinetName;
        userdbId=userDBID;
       
       jtsIp =jtsIP ; 
        jtsPort=jtsport;
        imageVolId=imageVolIndex;
       parentId=parentIndex;
         loggedInUserId=loggedInUserIndex;
         isJ2ee=isj2ee;
        String ipXml=""; // hold the input xml

         
        // Defines the four System_Config fields: CriterionName, CriterionType and
        // CriterionCategory with IndexType S and IndexLength 255, and ConfigXML with IndexType T
        // and no length. Every entry carries IndexId 0; the ids used later are read back by name
        // from the creation reply. Renaming a field here therefore also requires changing the
        // matching getIndexIdForName call, or that lookup returns "".
        String fieldList="<Fields><Field><IndexId>0</IndexId><IndexName>CriterionName"
            +"</IndexName><IndexType>S</IndexType><IndexLength>255"
            +"</IndexLength><IndexAttribute>0</IndexAttribute><UsefulInfoFlag>N"
            +"</UsefulInfoFlag><UsefulInfoSize>255</UsefulInfoSize><IndexFlag>D</IndexFlag>"
            +"</Field><Field><IndexId>0</IndexId><IndexName>CriterionType"
            +"</IndexName><IndexType>S</IndexType><IndexLength>255"
            +"</IndexLength><IndexAttribute>0</IndexAttribute><UsefulInfoFlag>N"
            +"</UsefulInfoFlag><UsefulInfoSize>255</UsefulInfoSize><IndexFlag>D</IndexFlag>"
            +"</Field><Field><IndexId>0</IndexId><IndexName>CriterionCategory"
            +"</IndexName><IndexType>S</IndexType><IndexLength>255"
            +"</IndexLength><IndexAttribute>0</IndexAttribute><UsefulInfoFlag>N"
            +"</UsefulInfoFlag><UsefulInfoSize>255</UsefulInfoSize><IndexFlag>D</IndexFlag>"
            +"</Field><Field><IndexId>0</IndexId><IndexName>ConfigXML"
            +"</IndexName><IndexType>T</IndexType><IndexLength></IndexLength><IndexAttribute>0"
            +"</IndexAttribute><UsefulInfoFlag>N"
            +"</UsefulInfoFlag><UsefulInfoSize>255</UsefulInfoSize><IndexFlag>D</IndexFlag>"
            +"</Field></Fields>"; // This is the Field List Input required to create a data class
        
        // This builder is reused later for the Document QC data class request, with fresh
        // arguments to getAddDataDefinitionXml.
        DMSInputXml inCreateDataDefinitionXml = new DMSInputXml();
        // Requests a data class named System_Config with the four fields above. "W" and the nulls
        // are positional arguments and must stay in their slots.
        ipXml = inCreateDataDefinitionXml.getAddDataDefinitionXml(strcabinetName, userdbId, null, "System_Config", "DataClass for criterion and configuration", null ,"W", null,null, fieldList);
        String createDataDefinitionXml="";
        
       
     // To call the server api to create the Data Definition Tab By using the above IP Xml to do the same
        if (isJ2ee.equals("1")) { 
            // Same two-branch transport as the helpers, written out inline. A failing status
            // throws before DDTResp is built, so no folder is created when this data class cannot
            // be made.
            try { 
                createDataDefinitionXml = DMSCallBroker.execute(ipXml, jtsIp, Short.parseShort(jtsPort), "", 0, true);
                checkOutputXmlStatus(createDataDefinitionXml); 
            } catch (IOException ioex) {
                throw new EWException("Unable to create Default Configurations",-90004,ioex); 
                } 
            } else { 
                try { 
                    //With Default JTS Support
                    createDataDefinitionXml = DMSCallBroker.execute(ipXml, jtsIp, Short.parseShort(jtsPort), 0);
                    checkOutputXmlStatus(createDataDefinitionXml); 
                    } catch (IOException ioex) { 
                        throw new EWException("Unable to create Default Configurations",-90004,ioex); 
                        } 
                    }
         // DDTResp must stay intact until the four field ids are looked up below, because
         // getIndexIdForName reads them from this reply. createDataDefinitionXml is reassigned by
         // the ACL call next, but reassigning a local does not change the response already built
         // from the earlier string.
         DDTResp = new DMSXmlResponse(createDataDefinitionXml);
       // Embedded as DataDefIndex in every DataDefinition built below, including the three
       // Document QC ones, and also the target of the ACL request that follows.
       String dataClassIndex = DDTResp.getVal("DataDefIndex"); // hold the Data Class Index of the Data Class Created above
       
       // To set ACL for the Created Data Class Index 
       DMSInputXml inSetDatadefRights = new DMSInputXml();
       // A single Everyone group entry. The same literal is assigned again later for the Document
       // QC data class and its folders.
       String groupACL = "<UserGroupACL><UserGroupIndex>1</UserGroupIndex><UserGroupName>Everyone</UserGroupName><UserGroupType>G</UserGroupType><Rights>111111</Rights></UserGroupACL>";
       // Object type "T" goes with the data class index here, while folder requests use "F". The
       // empty argument fills the retainPrev slot.
       String setDataclassRights = inSetDatadefRights.getSetACLXml(strcabinetName, userdbId,"T", dataClassIndex,"", groupACL);
       
    //Fire the setACL Server Api for the data class created above
       if (isJ2ee.equals("1")) {
           // Reuses createDataDefinitionXml to hold the ACL reply, which is only status-checked
           // and then never read.
           try {
               createDataDefinitionXml = DMSCallBroker.execute(setDataclassRights, jtsIp, Short.parseShort(jtsPort),"", 0, true);
               checkOutputXmlStatus(createDataDefinitionXml);
           } catch (IOException ioex) {
               throw new EWException("Unable to create Default Configurations",-90004,ioex);
           }
       } else {
           try {   
                createDataDefinitionXml = DMSCallBroker.execute(setDataclassRights, jtsIp, Short.parseShort(jtsPort), 0);
                checkOutputXmlStatus(createDataDefinitionXml); 
            } catch (IOException ioex) {
                 throw new EWException("Unable to create Default Configurations",-90004,ioex);
             }
        }
           
           
    /**
     *Below block of code is responsible for the creating The System_Criteria folder,
     * which is parent for the different types of folder who store the different 
     * Default_Criterion templates
     */
         resp = getAddFolder(parentId, "System_Criteria", "Configuration", "");
         // System_Criteria's index becomes parentFolderId, the parent of every configuration
         // folder created afterwards. The getAddFolder call just above is the only place parentId
         // is used.
         parentFolderId = resp.getVal("FolderIndex");
         resp = null;
         
         // The reply goes into resp and is cleared on the next line; only the status check inside
         // getSetACL affects the run.
         resp = getSetACL(strcabinetName, userdbId,"F", parentFolderId,"N", "<UserGroupACL><UserGroupIndex>1</UserGroupIndex><UserGroupType>G</UserGroupType><Rights>111111111</Rights></UserGroupACL>");
        resp = null;
         
/************    To get the Index values of the different field 
 This is required to Indexes Id related to the Fields In the Data class to pass
 the input to the server api
************/
          String CriterionNameIndex = getIndexIdForName(DDTResp,"CriterionName");
          // Each lookup scans DDTResp from the top. All four ids are reused unchanged in every
          // DataDefinition below, so they must be resolved before the first DCInfo is built.
          String CriterionTypeIndex = getIndexIdForName(DDTResp,"CriterionType");
          String CriterionCategoryIndex = getIndexIdForName(DDTResp,"CriterionCategory");
          String ConfigXMLIndex = getIndexIdForName(DDTResp,"ConfigXML");
          
      // Default Document Search Folder Creation with Its configuration   
          resp = getAddFolder(parentFolderId, "Document Search Old", "Configuration", "");
          // Each configuration repeats one pattern: create a folder under System_Criteria, read
          // its FolderIndex, build a DataDefinition whose four fields carry name, type, category
          // and configuration text, then attach it with changeFolderProperty.
          folderIndex = resp.getVal("FolderIndex");
          
          // CriterionType equals the comment passed to getAddFolder and changeFolderProperty, and
          // CriterionCategory here is Search. The ConfigXML value is literal XML placed inside
          // IndexValue, so in the request text it appears as nested elements rather than escaped
          // text.
          DCInfo="<DataDefinition><DataDefIndex>"+dataClassIndex+ "</DataDefIndex>"
                 +"<Fields>"+"<Field>"+"<IndexId>"+CriterionNameIndex+"</IndexId>"
                 +"<IndexType>S</IndexType>"+"<IndexValue>Default Document Search</IndexValue>"
                 +"</Field>"+"<Field>"+"<IndexId>"+CriterionTypeIndex+"</IndexId>"
                 +"<IndexType>S</IndexType>"+"<IndexValue>Configuration</IndexValue>"
                 +"</Field>"+"<Field>"+"<IndexId>"+CriterionCategoryIndex+"</IndexId>"
                 +"<IndexType>S</IndexType>"+"<IndexValue>Search</IndexValue>"
                 +"</Field>"+"<Field>"+"<IndexId>"+ConfigXMLIndex+"</IndexId>"
                 +"<IndexType>T</IndexType>"+"<IndexValue>"
                 +"<Config_Criterion name=\"Default Document Search\" type=\"Document\" Legend=\"Name\" scope=\"Configuration\" lookinfolderid=\"\" lookinfoldername=\"\" lookinfolder=\"false\" includereferences=\"false\" includesubfolder=\"false\">"
                 +"<Search type=\"General\" display=\"true\">"
                 +"<Operations>{\"Name\":\"Y\",\"Owner\":\"N\",\"Type\":\"N\",\"Size\":\"N\"}</Operations>"
                 +"</Search>"
                 +"<Search type=\"Date\" display=\"false\">"
                 +"<Operations>{\"DateCriterion\":\"All\",\"PrevousCriterion\":\"Y\",\"BetweenCriterion\":\"Y\"}</Operations>"
                 +"</Search>"
                 +"<Search type=\"DataClass\" display=\"true\">"
                 +"<Operations>{\"DataClassName\":\"All\",\"Fields\":\"N\",\"Advanced\":\"N\"}</Operations>"
                 +"</Search>"
                 +"<Search type=\"GlobalIndex\" display=\"false\">"
                 +"<Operations>{\"Fields\":\"All\"}</Operations>"
                 +"</Search>"
                 +"<Search type=\"OtherSettings\" display=\"True\">"
                 +"<Operations>{\"ResultBatchSize\":\"10\",\"SortOrder\":\"A\",\"OrderBy\":\"5\",\"DocSearchOperations\":\"Properties#MoveCopy#Delete#Post#Duplicate\",\"DisplayFields\":\"Name#Dataclass#ModifiedDate#Size#Type#Pages#Owner\",\"FieldHeader\":\"Rowan\",\"DisplayMode\":\"View Mode\",\"DocDisplaySetting\":\"FullView\",\"zoomPercentage\":\"Fit To Width\",\"enableMenubar\":\"Y\",\"enableToolbar\":\"Y\",\"displayAnnotation\":\"Y\",\"enableAnnotation\":\"Y\",\"enablePrint\":\"Y\"}</Operations>"
                 +"</Search>"
                 +"<Search type=\"FTS\" display=\"false\">"
                 +"<Operations>{\"FTS\":\"All\",\"Default\":\"N\",\"Advanced\":\"N\"}</Operations>"
                 +"</Search>"
                 +"</Config_Criterion>"
                 +"</IndexValue>"+"</Field>"+"</Fields>"+"</DataDefinition>";
          // The reply is discarded; a failing status has already thrown inside
          // changeFolderProperty.
          changeFolderProperty(folderIndex, "Configuration", DCInfo);
          /************************
           * This Block of Code is responsible to create the folder Tree Configuration
           */
             resp = getAddFolder(parentFolderId, "Folder Tree", "DesktopSettings", "");
             // Folder Tree and Tab Configuration use CriterionType DesktopSettings and category
             // Repository, unlike the search folders, which use Configuration and Search.
             folderIndex=resp.getVal("FolderIndex");
             
             // The ConfigXML here is an empty Config_Criterion element. All of its settings are
             // attributes: batch size, sort order, order-by column and a #-separated DisplayFields
             // list.
             DCInfo = "<DataDefinition><DataDefIndex>"+dataClassIndex+"</DataDefIndex>"
                     +"<Fields><Field>"+"<IndexId>"+CriterionNameIndex+"</IndexId>"
                     +"<IndexType>S</IndexType>"+"<IndexValue>Folder Tree</IndexValue></Field>"
                     +"<Field><IndexId>"+CriterionTypeIndex+"</IndexId>"
                     +"<IndexType>S</IndexType><IndexValue>DesktopSettings</IndexValue></Field>"
                     +"<Field><IndexId>"+CriterionCategoryIndex+"</IndexId>"
                     +"<IndexType>S</IndexType><IndexValue>Repository</IndexValue></Field>"
                     +"<Field><IndexId>"+ConfigXMLIndex +"</IndexId>"
                     +"<IndexType>T</IndexType>"
                     +"<IndexValue><Config_Criterion name=\"Folder Tree\" ResultBatchSize=\"10\" SortOrder=\"A\" OrderBy=\"5\" DisplayFields=\"Owner#DocumentSize#OrderNo#NoOfPages#DocVersion#RevisedDateTime#DataDefName#DocUsefulInfo#DocAnnotated#DocLinked\"></Config_Criterion></IndexValue>"
                     +"</Field></Fields></DataDefinition>";
             
             changeFolderProperty(folderIndex, "DesktopSettings", DCInfo);
             
             /*********************************
              * Below block of Code is responsible to create the Tab Configuration
              */
                resp = getAddFolder(parentFolderId, "Tab Configuration", "DesktopSettings", "");
                folderIndex=resp.getVal("FolderIndex");
                
                // Tab Configuration's ConfigXML holds DefaultTab as a #-joined pair and an empty
                // DefaultConfiguration attribute.
                DCInfo = "<DataDefinition><DataDefIndex>"+dataClassIndex+"</DataDefIndex>"
                        +"<Fields><Field>"+"<IndexId>"+CriterionNameIndex+"</IndexId>"
                        +"<IndexType>S</IndexType>"+"<IndexValue>Tab Configuration</IndexValue></Field>"
                        +"<Field><IndexId>"+CriterionTypeIndex+"</IndexId>"
                        +"<IndexType>S</IndexType><IndexValue>DesktopSettings</IndexValue></Field>"
                        +"<Field><IndexId>"+CriterionCategoryIndex+"</IndexId>"
                        +"<IndexType>S</IndexType><IndexValue>Repository</IndexValue></Field>"
                        +"<Field><IndexId>"+ConfigXMLIndex +"</IndexId>"
                        +"<IndexType>T</IndexType>"
                        +"<IndexValue><Config_Criterion name=\"Tab Configuration\"  DefaultTab=\"Search#home\" DefaultConfiguration=\"\"></Config_Criterion></IndexValue>"
                        +"</Field></Fields></DataDefinition>";
                
             changeFolderProperty(folderIndex, "DesktopSettings", DCInfo);
             
             /********************
              * Below block of code is responsible for creating the Advanced Document Configuration
              */
             resp = getAddFolder(parentFolderId, "Advanced Document Search", "Configuration", "");
             // Compared with the first document search, this one sets lookinfolder and
             // includesubfolder to true, enables every General operation, shows the Date and
             // GlobalIndex panels, and lists more #-separated DocSearchOperations.
             folderIndex = resp.getVal("FolderIndex");
             // Each Operations body is JSON text held inside an XML element. Its quotes are
             // escaped only for Java, so the request contains plain double quotes.
             DCInfo = "<DataDefinition><DataDefIndex>"+dataClassIndex+"</DataDefIndex><Fields>"
                         +"<Field>"+"<IndexId>"+CriterionNameIndex+"</IndexId><IndexType>S</IndexType>"
                         +"<IndexValue>Advanced Document Search</IndexValue></Field><Field><IndexId>"+CriterionTypeIndex+"</IndexId>"
                         +"<IndexType>S</IndexType><IndexValue>Configuration</IndexValue></Field><Field>"
                         +"<IndexId>"+CriterionCategoryIndex+"</IndexId><IndexType>S</IndexType><IndexValue>Search</IndexValue>"
                         +"</Field><Field><IndexId>"+ConfigXMLIndex+"</IndexId><IndexType>T</IndexType><IndexValue>"
                         +"<Config_Criterion name=\"Advanced Document Search\" type=\"Document\"" 
                         + " Legend=\"Name\" scope=\"Configuration\" lookinfolderid=\"\" lookinfoldername=\"\""
                         + " lookinfolder=\"true\" includereferences=\"false\" includesubfolder=\"true\"><Search type=\"General\""
                         + " display=\"true\"><Operations>{\"Name\":\"Y\",\"Owner\":\"Y\",\"Type\":\"Y\",\"Size\":\"Y\"}</Operations></Search>"
                         + "<Search type=\"Date\" display=\"true\"><Operations>{\"DateCriterion\":\"All\",\"PrevousCriterion\":\"Y\",\"BetweenCriterion\":\"Y\"}</Operations>"
                         + "</Search><Search type=\"DataClass\" display=\"true\"><Operations>{\"DataClassName\":\"All\",\"Fields\":\"N\",\"Advanced\":\"N\"}</Operations></Search>"
                         + "<Search type=\"GlobalIndex\" display=\"true\"><Operations>{\"Fields\":\"All\"}</Operations></Search><Search type=\"OtherSettings\" display=\"True\">"
                         + "<Operations>{\"ResultBatchSize\":\"10\",\"SortOrder\":\"A\",\"OrderBy\":\"5\",\"DocSearchOperations\":\"Properties#MoveCopy#Delete#CheckOut#"
                         + "CheckIn#Version#Sharing#Download#Print#Links#Post#Duplicate#Alarms#Forward\",\"DisplayFields\":\"Name#Dataclass#ModifiedDate#Size#Type#"
                         + "Pages#Owner\",\"FieldHeader\":\"Rowan\","
                         + "\"DisplayMode\":\"View Mode\","
                         + "\"DocDisplaySetting\":\"FullView\","
                         + "\"zoomPercentage\":\"Fit To Width\","
                         + "\"enableMenubar\":\"Y\","
                         + "\"enableToolbar\":\"Y\","
                         + "\"displayAnnotation\":\"Y\","
                         + "\"enableAnnotation\":\"Y\",\"enablePrint\":\"Y\"}</Operations>"
                         + "</Search><Search type=\"FTS\" display=\"false\"><Operations>{\"FTS\":\"All\",\"Default\":\"N\",\"Advanced\":\"N\"}</Operations></Search></Config_Criterion>"
                         + "</IndexValue></Field></Fields></DataDefinition>";
             
             changeFolderProperty(folderIndex, "Configuration", DCInfo);
             
             /*****
              * Below block of code is for to create the FULL TEXT SEARCH
              */
             resp = getAddFolder(parentFolderId, "Full Text Search", "Configuration", "");
             // Full Text Search hides the General, Date and DataClass panels, gives them empty {}
             // operations, and shows the FTS panel, which adds viewThesaurus.
             folderIndex = resp.getVal("FolderIndex");
             
             DCInfo = "<DataDefinition><DataDefIndex>" + dataClassIndex + "</DataDefIndex>" 
                             + "<Fields><Field><IndexId>" + CriterionNameIndex
                             + "</IndexId><IndexType>S</IndexType><IndexValue>Full Text Search</IndexValue>" 
                             + "</Field><Field><IndexId>"
                             +CriterionTypeIndex 
                             +"</IndexId><IndexType>S</IndexType><IndexValue>Configuration</IndexValue></Field>"
		             +"<Field><IndexId>" 
		             +CriterionCategoryIndex 
		             +"</IndexId><IndexType>S</IndexType><IndexValue>Search</IndexValue></Field>"
		             +"<Field><IndexId>"
		             +ConfigXMLIndex 
		             +"</IndexId><IndexType>T</IndexType><IndexValue><Config_Criterion name=\"Full Text Search\" type=\"Document\" Legend=\"Name\" scope=\"Configuration\" lookinfolderid=\"\" lookinfoldername=\"\" lookinfolder=\"true\" includereferences=\"false\" includesubfolder=\"true\"><Search type=\"General\" display=\"false\"><Operations>{}</Operations></Search><Search type=\"Date\" display=\"false\"><Operations>{}</Operations></Search><Search type=\"DataClass\" display=\"false\"><Operations>{}</Operations></Search><Search type=\"GlobalIndex\" display=\"false\"><Operations>{\"Fields\":\"All\"}</Operations></Search><Search type=\"OtherSettings\" display=\"True\"><Operations>{\"ResultBatchSize\":\"10\",\"SortOrder\":\"A\",\"OrderBy\":\"5\",\"DocSearchOperations\":\"Properties#Print#Download#MoveCopy#Delete#CheckinCheckout#Forward\",\"DisplayFields\":\"Name#Dataclass#ModifiedDate#Size#Type#Pages#Owner\",\"FieldHeader\":\"Rowan\",\"DisplayMode\":\"View Mode\"}</Operations></Search><Search type=\"FTS\" display=\"true\"><Operations>{\"FTS\":\"All\",\"Default\":\"N\",\"Advanced\":\"N\",\"viewThesaurus\":\"true\"}</Operations></Search></Config_Criterion></IndexValue></Field></Fields></DataDefinition>";
		         
		         changeFolderProperty(folderIndex, "Configuration", DCInfo);
		         /**************
		          * Below block of code is responsible for the Creation of the Default Folder Search Old
		          */
		         
		            resp = getAddFolder(parentFolderId, "Folder Search Old", "Configuration", "");
		         // This configuration declares type Folder in its Config_Criterion. Its
		         // DocSearchOperations and DisplayFields lists hold folder-oriented entries such
		         // as Sharing and Alarms.
		         folderIndex = resp.getVal("FolderIndex");
		         DCInfo = "<DataDefinition><DataDefIndex>" +dataClassIndex + "</DataDefIndex>"+
		             "<Fields>"
		             +"<Field>"
		             +"<IndexId>"
		             +CriterionNameIndex
		             +"</IndexId>"
		             +"<IndexType>S</IndexType>"
		             +"<IndexValue>Folder Search Old</IndexValue>"
		             +"</Field>"+"<Field>"
		             +"<IndexId>"
		             +CriterionTypeIndex 
		             +"</IndexId>"
		             +"<IndexType>S</IndexType>"
		             +"<IndexValue>Configuration</IndexValue>"
		             +"</Field>"
		             +"<Field>"
		             +"<IndexId>"
		             +CriterionCategoryIndex 
		             +"</IndexId>"
		             +"<IndexType>S</IndexType>"
		             +"<IndexValue>Search</IndexValue>"
		             +"</Field>"
		             +"<Field>"
		             +"<IndexId>"
		             +ConfigXMLIndex
		             +"</IndexId>"
		             +"<IndexType>T</IndexType>"
		             +"<IndexValue>"
		                 +"<Config_Criterion name=\"Default Folder Search\" type=\"Folder\" Legend=\"Name\" scope=\"Configuration\" lookinfolderid=\"\" lookinfoldername=\"\" lookinfolder=\"false\" includereferences=\"false\" includesubfolder=\"false\"><Search type=\"General\" display=\"true\"><Operations>{\"Name\":\"Y\",\"Owner\":\"N\",\"Type\":\"N\",\"Size\":\"N\"}</Operations></Search><Search type=\"Date\" display=\"false\"><Operations>{\"DateCriterion\":\"All\",\"PrevousCriterion\":\"Y\",\"BetweenCriterion\":\"Y\"}</Operations></Search><Search type=\"DataClass\" display=\"true\"><Operations>{\"DataClassName\":\"All\",\"Fields\":\"N\",\"Advanced\":\"N\"}</Operations></Search><Search type=\"GlobalIndex\" display=\"false\"><Operations>{\"Fields\":\"All\"}</Operations></Search><Search type=\"OtherSettings\" display=\"True\"><Operations>{\"ResultBatchSize\":\"10\",\"SortOrder\":\"A\",\"OrderBy\":\"5\",\"DocSearchOperations\":\"Properties#Delete#Alarms#MoveCopy#Sharing\",\"DisplayFields\":\"Name#ModifiedDate#Owner#DataClass\",\"FieldHeader\":\"Rowan\",\"DisplayMode\":\"View Mode\",\"zoomPercentage\":\"Fit To Width\",\"enableMenubar\":\"Y\",\"enableToolbar\":\"Y\",\"displayAnnotation\":\"Y\",\"enableAnnotation\":\"Y\",\"enablePrint\":\"Y\"}</Operations></Search><Search type=\"FTS\" display=\"false\"><Operations>{\"FTS\":\"All\",\"Default\":\"N\",\"Advanced\":\"N\"}</Operations></Search></Config_Criterion>"
		             +"</IndexValue>"
		             +"</Field>"
		             +"</Fields>"+
		             "</DataDefinition>";
		         changeFolderProperty(folderIndex, "Configuration", DCInfo);
         /************
	              * Below block of code is responsible for the Advanced Folder Search Configuration Creation
	              */
           resp = getAddFolder(parentFolderId, "Advanced Folder Search", "Configuration", "");
           // Same settings as the folder search above, except that lookinfolder, includesubfolder
           // and the Date panel are switched on.
           folderIndex = resp.getVal("FolderIndex");
           DCInfo = "<DataDefinition><DataDefIndex>"+dataClassIndex+"</DataDefIndex>"
                           +"<Fields>"
                           +"<Field><IndexId>"
                           +CriterionNameIndex
                           +"</IndexId><IndexType>S</IndexType>"
                           +"<IndexValue>Advanced Folder Search</IndexValue>"
                           +"</Field><Field><IndexId>"
                           +CriterionTypeIndex
                           +"</IndexId><IndexType>S</IndexType><IndexValue>Configuration</IndexValue></Field>"
                           +"<Field><IndexId>"
                           +CriterionCategoryIndex 
                           +"</IndexId><IndexType>S</IndexType><IndexValue>Search</IndexValue></Field><Field>"
                           +"<IndexId>"
                           +ConfigXMLIndex
                           +"</IndexId>"
                           +"<IndexType>T</IndexType><IndexValue><Config_Criterion name=\"Advanced Folder Search\" type=\"Folder\" Legend=\"Name\" scope=\"Configuration\" lookinfolderid=\"\" lookinfoldername=\"\" lookinfolder=\"true\" includereferences=\"false\" includesubfolder=\"true\"><Search type=\"General\" display=\"true\"><Operations>{\"Name\":\"Y\",\"Owner\":\"N\",\"Type\":\"N\",\"Size\":\"N\"}</Operations></Search><Search type=\"Date\" display=\"true\"><Operations>{\"DateCriterion\":\"All\",\"PrevousCriterion\":\"Y\",\"BetweenCriterion\":\"Y\"}</Operations></Search><Search type=\"DataClass\" display=\"true\"><Operations>{\"DataClassName\":\"All\",\"Fields\":\"N\",\"Advanced\":\"N\"}</Operations></Search><Search type=\"GlobalIndex\" display=\"false\"><Operations>{\"Fields\":\"All\"}</Operations></Search><Search type=\"OtherSettings\" display=\"true\"><Operations>{\"ResultBatchSize\":\"10\",\"SortOrder\":\"A\",\"OrderBy\":\"5\",\"DocSearchOperations\":\"Properties#Delete#Alarms#MoveCopy#Sharing\",\"DisplayFields\":\"Name#ModifiedDate#Owner#DataClass\",\"FieldHeader\":\"Rowan\",\"DisplayMode\":\"View Mode\",\"zoomPercentage\":\"Fit To Width\",\"enableMenubar\":\"Y\",\"enableToolbar\":\"Y\",\"displayAnnotation\":\"Y\",\"enableAnnotation\":\"Y\",\"enablePrint\":\"Y\"}</Operations></Search><Search type=\"FTS\" display=\"false\"><Operations>{\"FTS\":\"All\",\"Default\":\"N\",\"Advanced\":\"N\"}</Operations></Search></Config_Criterion>"
                           +"</IndexValue>"
                           +"</Field>"
                           +"</Fields></DataDefinition>";
              
              changeFolderProperty(folderIndex, "Configuration", DCInfo);
              /*****
               * Below block of code is responsible For to create the process file configuration
               */
              
                   resp = getAddFolder(parentFolderId, "Process File", "OPConfiguration", "");
               // Process File uses CriterionType OPConfiguration, which is also its comment, and
               // category Tools.
               folderIndex = resp.getVal("FolderIndex");
               // Unlike the other DataDefinitions, this one also names the data class through
               // DataDefName. In its CriterionName and ConfigXML fields, IndexValue comes before
               // IndexType. Each Field still carries the same IndexId, IndexType and IndexValue
               // entries.
               DCInfo = "<DataDefinition><DataDefIndex>"+dataClassIndex+"</DataDefIndex><DataDefName>System_Config</DataDefName>"
                               +"<Fields><Field><IndexId>"
                               +CriterionNameIndex
                               +"</IndexId><IndexValue>Process File</IndexValue><IndexType>S</IndexType></Field><Field><IndexId>"
                               +CriterionTypeIndex
                               +"</IndexId><IndexType>S</IndexType><IndexValue>OPConfiguration</IndexValue></Field><Field><IndexId>"
                               +CriterionCategoryIndex
                               +"</IndexId><IndexType>S</IndexType><IndexValue>Tools</IndexValue></Field>"
                               +"<Field><IndexId>"
                               +ConfigXMLIndex 
                               +"</IndexId><IndexValue><Config_Criterion includereferences=\"\" includesubfolder=\"\" lookinfolder=\"true\" name=\"Process File\" Legend=\"Name\" scope=\"Configuration\" type=\"Folder\"><Search display=\"true\" type=\"General\"><Operations>{\"Name\":\"Y\",\"Owner\":\"N\",\"Type\":\"N\",\"Size\":\"N\"}</Operations></Search><Search display=\"true\" type=\"Date\"><Operations>{\"DateCriterion\":\"Modified\",\"PreviousCriterion\":\"N\",\"BetweenCriterion\":\"Y\"}</Operations></Search><Search display=\"true\" type=\"DataClass\"><Operations>{\"DataClassName\":\"All\",\"Fields\":\"N\",\"Advanced\":\"N\"}</Operations></Search><Search display=\"true\" type=\"OtherSettings\"><Operations>{\"ResultBatchSize\":\"10\",\"SortOrder\":\"0\",\"OrderBy\":\"5\",\"DisplayFields\":\"Name#Modified Date\",\"DestinationFolderPath\":\"\",\"EnableFolderSelection\":\"true\",\"EnableFolderCreation\":\"false\",\"SelectedDataClassFields\":\"\",\"DisplayMode\":\"Edit Mode\",\"zoomPercentage\":\"Fit To Width\",\"enableMenubar\":\"Y\",\"enableToolbar\":\"Y\",\"displayAnnotation\":\"Y\",\"enableAnnotation\":\"Y\",\"enablePrint\":\"Y\"}</Operations></Search></Config_Criterion></IndexValue><IndexType>T</IndexType></Field></Fields></DataDefinition>";
               // The only changeFolderProperty reply kept. Its Status becomes the method's return
               // value at the end, so moving or removing this step changes what AddDefaultConfig
               // returns.
               DMSXmlResponse retXml = changeFolderProperty(folderIndex, "OPConfiguration", DCInfo);
               
               
               /*****
                * Below block of code is responsible for the creation of the Folder Search Configuration
                */
                   
                
    resp = getAddFolder(parentFolderId, "Folder Search", "SearchConfiguration - Folder", "");
                // From here on, ConfigXML is JSON rather than XML, and it embeds the index of the
                // folder it is attached to. The string can therefore be built only after
                // getAddFolder returns.
                folderIndex=resp.getVal("FolderIndex");
                // folderIndex is concatenated without quotes after "folderId": and so becomes a
                // JSON number; folder index 42 gives "folderId": 42 }. The cabinet name goes into
                // lookInFolderName as "//" plus the name.
                DCInfo = "<DataDefinition><DataDefIndex>" +dataClassIndex+"</DataDefIndex><Fields><Field>" 
                                        + "<IndexId>" +CriterionNameIndex+ "</IndexId>" 
                                        + "<IndexType>S</IndexType>" + "<IndexValue>Folder Search</IndexValue>" 
                                        + "</Field>" + "<Field><IndexId>" +CriterionTypeIndex + "</IndexId>" 
                                        + "<IndexType>S</IndexType>"
                                        + "<IndexValue>SearchConfiguration - Folder</IndexValue>" 
                                        + "</Field>" 
                                        + "<Field>" + "<IndexId>" +CriterionCategoryIndex + "</IndexId>" 
                                        + "<IndexType>S</IndexType>" + "<IndexValue>Search</IndexValue>" 
                                        + "</Field>"
                                        + "<Field>" 
                                        + "<IndexId>" +ConfigXMLIndex + "</IndexId>" 
                                        + "<IndexType>T</IndexType>" 
                                        + "<IndexValue>" 
                                        + "{ \"searchConfiguration\": { \"result\": { \"outputField\": [ { \"isPickable\": false, \"id\": \"Name\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Name\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"ModifiedDate\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"ModifiedDate\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"Owner\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Owner\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"DataClass\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"DataClass\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"AccessedDate\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"AccessedDate\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"CreatedDate\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"CreatedDate\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" } ], \"operationsOnDocument\": [ { \"isPickable\": false, \"id\": \"Properties\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Properties\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"Print\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Print\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"MoveCopy\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Move/Copy\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"Delete\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Delete\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"Sharing\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Sharing\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"Links\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Links\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"AlarmsReminder\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Alarms/Reminder\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"CheckinCheckout\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Checkin/Checkout\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"Download\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Download\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"Versions\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Versions\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"Duplicate\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Duplicate\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"Forward\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Forward\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"AuditLog\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Audit Log\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" },{ \"isPickable\": false, \"id\": \"Request\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Request\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" },{ \"isPickable\": false, \"id\": \"AssignToFilePlan\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Assign to FilePlan\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }], \"operationsOnFolder\": [ { \"isPickable\": false, \"id\": \"Properties\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Properties\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"MoveCopy\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Move/Copy\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"Delete\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Delete\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"Sharing\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Sharing\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"AlarmsReminder\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Alarms/Reminder\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"AuditLog\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Audit Log\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" },{ \"isPickable\": false, \"id\": \"Request\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Request\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" } ] }, \"includeFullTextSearch\": false, \"flags\": { \"isDraft\": false, \"isDefaultSearch\": true, \"isNew\": false, \"activeTab\": { \"id\": 4, \"route\": \"settings\", \"value\": \"Settings\" }, \"folderId\": " 
                                        + folderIndex 
                                        + " }, \"includeSubFolder\": true, \"settings\": { \"zoomPercentage\": \"FitToPage\", \"sortOrder\": \"Ascending\", \"docViewProp\": [ { \"isPickable\": false, \"id\": \"Property\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Enable Property\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"Notes\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Enable Notes\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"Menubar\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Enable Menubar\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"Thumbnail\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Enable Thumbnails\", \"value\": false, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" } ], \"sortOn\": { \"id\": \"Name\", \"name\": \"Name\" }, \"batchSize\": \"10\", \"docViewToolBarProp\": [ { \"isPickable\": false, \"id\": \"Toolbar\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Enable Toolbar\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"Annotation\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Enable Annotations\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"Printing\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Enable Printing\", \"value\": false, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" } ], \"groups\": [ { \"isPickable\": false, \"id\": \"1\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Everyone\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" } ] }, \"type\": \"Folder\", \"inputFields\": { \"keywords\": [ ], \"globalIndex\": [ ], \"advanceSetting\": false, \"date\": [ { \"isPickable\": false, \"id\": \"CreatedDate\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Creation Date\", \"value\": false, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"All\" }, { \"isPickable\": false, \"id\": \"ModifiedDate\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Modified Date\", \"value\": false, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"All\" } ], \"dataClass\": { \"dataClassId\": \"\", \"sortDDTField\": \"N\", \"dataClassName\": \"\", \"dataClassFields\": [ ] }, \"general\": [ { \"isPickable\": false, \"id\": \"GENERAL_FIELD_NAME\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Name\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"GENERAL_FIELD_OWNER\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Owner\", \"value\": false, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"GENERAL_FIELD_TYPE\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Type\", \"value\": false, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"GENERAL_FIELD_SIZE\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Size\", \"value\": false, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"GENERAL_FIELD_KEYWORDS\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Keywords\", \"value\": false, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"GENERAL_FIELD_CREATION_DATE\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"CreatedDate\", \"value\": false, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"equals\" }, { \"isPickable\": false, \"id\": \"GENERAL_FIELD_MODIFIED_DATE\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"ModifiedDate\", \"value\": false, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"equals\" }, { \"isPickable\": false, \"id\": \"GENERAL_FIELD_ACCESSED_DATE\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"AccessedDate\", \"value\": false, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"equals\" } ] }, \"lookinfolderid\": \"0\", \"lookInFolderName\": \"//" 
                                        + strcabinetName + "\", \"lookinfolder\": true, \"ftsIS\": false, \"name\": \"Folder Search\", \"ftsAS\": false } }" 
                                        + "</IndexValue>" 
                                        + "</Field>" 
                                        + "</Fields>" 
                                        + "</DataDefinition>";
         
         changeFolderProperty(folderIndex, "SearchConfiguration - Folder", DCInfo);
         
         
         
         /*************
          * Below block of code is responsible for Creating the Document Search Configuration
          */
         resp = getAddFolder(parentFolderId, "Document Search", "SearchConfiguration - Document", "");
         // Document Search follows the Folder Search layout with type Document. It adds
         // outputField entries such as Size, Author and Pages, has a single entry with id "-1" and
         // value false in operationsOnFolder, and sets the full-text flags to true.
         folderIndex = resp.getVal("FolderIndex");
         
         // As in Folder Search, folderIndex is spliced in unquoted as a JSON number and the
         // cabinet name is prefixed with "//". Here lookInFolderName comes right after
         // includeSubFolder rather than near the end.
         DCInfo = "<DataDefinition><DataDefIndex>" 
                                         + dataClassIndex + "</DataDefIndex>" 
                                         + "<Fields><Field><IndexId>" + CriterionNameIndex
                                         + "</IndexId><IndexType>S</IndexType><IndexValue>Document Search</IndexValue>" 
                                         + "</Field>" + "<Field><IndexId>" + CriterionTypeIndex
                                         + "</IndexId><IndexType>S</IndexType><IndexValue>SearchConfiguration - Document</IndexValue></Field>" 
                                         + "<Field><IndexId>" + CriterionCategoryIndex + "</IndexId><IndexType>S</IndexType><IndexValue>Search</IndexValue></Field>" 
                                         + "<Field><IndexId>" + ConfigXMLIndex + "</IndexId><IndexType>T</IndexType>" 
                                         + "<IndexValue>{ \"searchConfiguration\": { \"result\": { \"outputField\": [ { \"isPickable\": false, \"id\": \"Name\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Name\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"ModifiedDate\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"ModifiedDate\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"Type\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Type\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"Owner\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Owner\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"DataClass\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"DataClass\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"AccessedDate\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"AccessedDate\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"CreatedDate\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"CreatedDate\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"Size\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Size\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"Author\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Author\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"Pages\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Pages\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" } ], \"operationsOnDocument\": [ { \"isPickable\": false, \"id\": \"Properties\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Properties\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"Print\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Print\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"MoveCopy\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Move/Copy\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"Delete\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Delete\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"Sharing\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Sharing\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"Links\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Links\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"AlarmsReminder\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Alarms/Reminder\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"CheckinCheckout\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Checkin/Checkout\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"Download\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Download\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"Versions\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Versions\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"Duplicate\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Duplicate\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"Forward\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Forward\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"AuditLog\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Audit Log\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" },{ \"isPickable\": false, \"id\": \"Request\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Request\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" },{ \"isPickable\": false, \"id\": \"AssignToFilePlan\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Assign to FilePlan\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }], \"operationsOnFolder\": [ { \"isPickable\": false, \"id\": \"-1\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"\", \"value\": false, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" } ] }, \"flags\": { \"isDraft\": false, \"isDefaultSearch\": true, \"isNew\": false, \"activeTab\": { \"id\": 4, \"route\": \"settings\", \"value\": \"Settings\" }, \"folderId\": " 
                                         + folderIndex 
                                         + " }, \"includeSubFolder\": true, \"lookInFolderName\": \"//" 
                                         + strcabinetName + "\", \"settings\": { \"zoomPercentage\": \"FitToPage\", \"sortOrder\": \"Ascending\", \"docViewProp\": [ { \"isPickable\": false, \"id\": \"Property\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Enable Property\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"Notes\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Enable Notes\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"Menubar\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Enable Menubar\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"Thumbnail\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Enable Thumbnails\", \"value\": false, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" } ], \"sortOn\": { \"id\": \"Name\", \"name\": \"Name\" }, \"batchSize\": \"10\", \"docViewToolBarProp\": [ { \"isPickable\": false, \"id\": \"Toolbar\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Enable Toolbar\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"Annotation\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Enable Annotations\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"Printing\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Enable Printing\", \"value\": false, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" } ], \"groups\": [ { \"isPickable\": false, \"id\": \"1\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Everyone\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" } ] }, \"type\": \"Document\", \"inputFields\": { \"keywords\": [ ], \"globalIndex\": [ ], \"advanceSetting\": false, \"date\": [ { \"isPickable\": false, \"id\": \"CreatedDate\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Creation Date\", \"value\": false, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"All\" }, { \"isPickable\": false, \"id\": \"ModifiedDate\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Modified Date\", \"value\": false, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"All\" } ], \"dataClass\": { \"dataClassId\": \"\", \"sortDDTField\": \"N\", \"dataClassName\": \"\", \"dataClassFields\": [ ] }, \"general\": [ { \"isPickable\": false, \"id\": \"GENERAL_FIELD_NAME\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Name\", \"value\": true, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"GENERAL_FIELD_OWNER\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Owner\", \"value\": false, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"GENERAL_FIELD_TYPE\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Type\", \"value\": false, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"GENERAL_FIELD_SIZE\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Size\", \"value\": false, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"GENERAL_FIELD_KEYWORDS\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"Keywords\", \"value\": false, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"\" }, { \"isPickable\": false, \"id\": \"GENERAL_FIELD_CREATION_DATE\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"CreatedDate\", \"value\": false, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"equals\" }, { \"isPickable\": false, \"id\": \"GENERAL_FIELD_MODIFIED_DATE\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"ModifiedDate\", \"value\": false, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"equals\" }, { \"isPickable\": false, \"id\": \"GENERAL_FIELD_ACCESSED_DATE\", \"startDate\": null, \"logicalOperator\": \"\", \"dataType\": \"\", \"start\": \"\", \"fieldValue\": \"\", \"name\": \"AccessedDate\", \"value\": false, \"endDate\": null, \"date\": null, \"picklist\": [ ], \"end\": \"\", \"operator\": \"equals\" } ] }, \"lookinfolderid\": \"0\", \"lookinfolder\": true, \"includeFullTextSearch\": true, \"ftsIS\": true, \"name\": \"Document Search\", \"ftsAS\": true } }" 
                                         + "</IndexValue>" 
                                         + "</Field></Fields></DataDefinition>";
          changeFolderProperty(folderIndex, "SearchConfiguration - Document", DCInfo);
          
          
        //This set of code is responsible for the creating the Data Class related to the default configuration
          String documentQcFieldList="<Fields><Field><IndexId>0</IndexId>"
              +"<IndexName>Document ID</IndexName>"
              +"<IndexType>S</IndexType>"+"<IndexLength>255</IndexLength>"
              +"<IndexAttribute>0</IndexAttribute><UsefulInfoFlag>N</UsefulInfoFlag>"
              +"<UsefulInfoSize>255</UsefulInfoSize><IndexFlag>D</IndexFlag>"
              +"</Field><Field><IndexId>0</IndexId><IndexName>Department</IndexName>"
              +"<IndexType>S</IndexType><IndexLength>255</IndexLength><IndexAttribute>0</IndexAttribute>"
              +"<UsefulInfoFlag>N</UsefulInfoFlag><UsefulInfoSize>255</UsefulInfoSize>"
              +"<IndexFlag>D</IndexFlag></Field></Fields>"; // This is the Field List Input required to create a data class
          
        // Second data class, named Document QC, built with the same builder object. Where
        // System_Config's request had "W", this one has "G", and its field list is
        // documentQcFieldList: Document ID and Department.
        ipXml = inCreateDataDefinitionXml.getAddDataDefinitionXml(strcabinetName, userdbId, null, "Document QC", "Document QC", null ,"G", null,null, documentQcFieldList);
        // Reset before reuse. One of the branches below assigns it, or an exception leaves the
        // method.
        createDataDefinitionXml="";
        
       // To call the server api to create the Data Definition Tab By using the above IP Xml to do the same
        if (isJ2ee.equals("1")) {
        try {
                 createDataDefinitionXml = DMSCallBroker.execute(ipXml, jtsIp, Short.parseShort(jtsPort), "", 0, true);
                checkOutputXmlStatus(createDataDefinitionXml);
                } catch (IOException ioex) {
                     // Same code -90004 as elsewhere, but the message names this data class, so a
                     // transport failure at this step can be told from earlier ones by its
                     // message.
                     throw new EWException("Unable to create Default data class for omniprocess default configuration",-90004,ioex);
                  }
                 }
       else {
               try {
                        //With Default JTS Support
                        createDataDefinitionXml = DMSCallBroker.execute(ipXml, jtsIp, Short.parseShort(jtsPort), 0);
                       checkOutputXmlStatus(createDataDefinitionXml);
                  }
                catch (IOException ioex) {
                               throw new EWException("Unable to create Default data class for omniprocess default configuration",-90004,ioex);
                            }
                    }    
        // As the data class is created get its Data Class Index
        DDTResp = new DMSXmlResponse(createDataDefinitionXml);
       // Used as the ACL target just below and as dataClassIndex inside the three Document QC JSON
       // configurations. The DataDefinition elements of those folders still point at System_Config
       // through dataClassIndex.
       String defaultDataClassIndex = DDTResp.getVal("DataDefIndex"); // Holds the Data Class Index of the Data Class Created for Operation Process with Window or Draft Support
       
       // Collects each field's IndexId in reply order. Unlike getIndexIdForName, this loop uses
       // the boolean variants of reInitialize, hasMoreElements and skip.
       DMSXmlList documentQcFields =DDTResp.createList("Fields", "Field");
       ArrayList<String> arrayList=new ArrayList<>();
       documentQcFields.reInitialize(true);
       
       // This is done to add the field Index  of all the Fields Present in the Data Class 
       while(documentQcFields.hasMoreElements(true)){
           // Appends every IndexId without looking at IndexName. A reply listing ids 21 then 22
           // yields the list [21, 22].
           arrayList.add(documentQcFields.getVal("IndexId"));
           documentQcFields.skip(true);
       } 
        // The response must list at least two fields, or get(0) and get(1) throw
        // IndexOutOfBoundsException. The JSON below labels the first id "Document ID" and the
        // second "Department", so this relies on the response listing the fields in the order
        // documentQcFieldList gave them.
        String documentIdFieldIndex=arrayList.get(0); 
        String departmentFieldIndex=arrayList.get(1);

       //To set ACL for the Created Data Class Index 
       inSetDatadefRights = new DMSInputXml();
       // Same Everyone entry as before, assigned again. From here it serves the Document QC data
       // class and all five supporting folders.
       groupACL = "<UserGroupACL><UserGroupIndex>1</UserGroupIndex><UserGroupName>Everyone</UserGroupName><UserGroupType>G</UserGroupType><Rights>111111</Rights></UserGroupACL>";
       // Object type "T" again, because the target is a data class. provideRights sends the
       // request and applies the status check.
       setDataclassRights = inSetDatadefRights.getSetACLXml(strcabinetName, userdbId,"T", defaultDataClassIndex,"", groupACL);
       
       //Fire the setACL Server Api for the data class created above
         provideRights(setDataclassRights);
      
         /******
         * Below block of code is for the creation of the folder related to the process file and later use in the 
         * Default Configuration file
         */
         String documentFolderID= addConfigurationSupportedFolders(strcabinetName, userdbId, "0", loggedInUserId, "Document", "default folder", "1");
          // The Document folder is created under "0", not under System_Criteria or parentId, and
          // with the literal "1" as its volume argument rather than imageVolId. The other four
          // supporting folders are created inside it.
          setDataclassRights = inSetDatadefRights.getSetACLXml(strcabinetName, userdbId,"F", documentFolderID,"", groupACL);
          provideRights(setDataclassRights);
         
         // To Add draft Folder
         String draftFolderID =addConfigurationSupportedFolders(strcabinetName, userdbId, documentFolderID, loggedInUserId, "draft", "draft folder", "1");
         // Each supporting folder gets two steps, create then grant. Its index is kept because the
         // Document QC JSON later names the draft, submit, accept and reject folders by id.
         setDataclassRights = inSetDatadefRights.getSetACLXml(strcabinetName, userdbId,"F", draftFolderID,"", groupACL);
         
       //Fire the setACL Server Api on the draft folder
         provideRights(setDataclassRights);
        
         //To Add submit Folder
         
         String submitFolderID = addConfigurationSupportedFolders(strcabinetName, userdbId, documentFolderID, loggedInUserId, "submit", "submit folder", "1");
         // The submit folder id appears twice in each Document QC JSON: as uploadStep.submitFolder
         // and as the step's includeFolder.
         setDataclassRights = inSetDatadefRights.getSetACLXml(strcabinetName, userdbId,"F", submitFolderID,"", groupACL);
         provideRights(setDataclassRights);
        
         // To Add User Accept Folder
         
         String acceptFolderID = addConfigurationSupportedFolders(strcabinetName, userdbId, documentFolderID, loggedInUserId, "Document Check-Accept", "User Folder", "1");
         // The Accept and Reject folder ids become the actionId values of the step's two actions.
         setDataclassRights = inSetDatadefRights.getSetACLXml(strcabinetName, userdbId,"F", acceptFolderID,"", groupACL);
         provideRights(setDataclassRights);
         
         // To Add User Reject Folder
         
         String rejectFolderID = addConfigurationSupportedFolders(strcabinetName, userdbId, documentFolderID, loggedInUserId, "Document Check-Reject", "User Folder", "1");
         setDataclassRights = inSetDatadefRights.getSetACLXml(strcabinetName, userdbId,"F", rejectFolderID,"", groupACL);
         provideRights(setDataclassRights);
         
         /*******************
         * Below block of code is Responsible For the Creation of the Default_Criteria for Process File With
         * window or Draft Process Type
         */
         
            resp = getAddFolder(parentFolderId, "Document QC", "OPConfigurationWizard", "");
         // Three criteria folders share one Document QC JSON template. They differ only in folder
         // name, CriterionType, and the folder id spliced into flags.folderId.
         folderIndex = resp.getVal("FolderIndex");
         // Here folderIndex is quoted, so flags.folderId is a JSON string, e.g. "folderId":"42",
         // unlike the unquoted numbers in the search configurations. The submit, draft, accept and
         // reject folder ids, the two Document QC field ids and defaultDataClassIndex are spliced
         // in the same quoted way.
         DCInfo = "<DataDefinition><DataDefIndex>" + dataClassIndex + "</DataDefIndex>" 
                         + "<Fields>" + "<Field>" + "<IndexId>" +CriterionNameIndex+ "</IndexId>" 
                         + "<IndexType>S</IndexType>" + "<IndexValue>Document QC</IndexValue>"  
                         + "</Field><Field>" + "<IndexId>" 
                         + CriterionTypeIndex + "</IndexId>" + "<IndexType>S</IndexType>" 
                         + "<IndexValue>OPConfigurationWizard</IndexValue></Field>" + "<Field>" 
                         + "<IndexId>" + CriterionCategoryIndex + "</IndexId>" + "<IndexType>S</IndexType>" 
                         + "<IndexValue>Tools</IndexValue></Field>" + "<Field>" + "<IndexId>" + ConfigXMLIndex + "</IndexId>" 
                         + "<IndexType>T</IndexType>" 
                         + "<IndexValue>{\"omniProcessData\":{\"initiateData\":{\"newFolderName\":\"\",\"name\":\"Document QC\",\"lookInFolderName\":\"//"
                         + strcabinetName + "\",\"lookInFolderId\":\"0\",\"type\":\"Document\",\"uploadMethods\":[{\"id\":\"Omniscan\",\"checked\":false},{\"id\":\"MSADDIN\",\"checked\":false},{\"id\":\"Email\",\"checked\":false},{\"id\":\"CSV\",\"checked\":false}]},\"flags\":{\"isDraft\":true,\"isNew\":false,\"parentFolderId\":\"14\",\"activeTab\":{\"id\":6,\"route\":\"/admin/adminDesktop/main/adminOmniprocess/summary\",\"value\":\"Summary\"},\"folderId\":\"" 
                         + folderIndex
                         + "\"},\"actionDefinitionData\":{\"uploadStep\":{\"submitFolder\":\"" 
                         + submitFolderID 
                         + "\"," + "\"draftFolder\":\"" 
                         + draftFolderID
                         + "\",\"newGroup\":{\"groupName\":\"\"}," + "\"uploadGroupOperations\":[{\"groupIndex\":\"1\",\"groupName\":\"Everyone\"}]}," 
                         + "\"step\":[{\"includeFolder\":\"" 
                         + submitFolderID + "\",\"source\":\"\",\"newGroup\":{\"groupName\":\"\"},\"action\":[{\"physicalCopy\":\"With Me\",\"actionName\":\"Accept\",\"actionId\":\"" 
                         + acceptFolderID + "\",\"actionType\":\"Standard\",\"actionPath\":\"//" 
                         + strcabinetName 
                         + "/Document Check-Accept\"},{\"physicalCopy\":\"With Me\",\"actionName\":\"Reject \",\"actionId\":\"" 
                         + rejectFolderID + "\",\"actionType\":\"Standard\",\"actionPath\":\"//" 
                         + strcabinetName + "/Document Check-Reject " + "\"}]," + "\"checkerGroupOperations\":" 
                         + "[{\"groupIndex\":\"2\",\"groupName\":\"Supervisors\"}],\"stepId\":\"1\",\"stepName\":\"Document Check\"}]},"
                         +"\"dataClassObject\":{\"fileNameConvList\":\"@Document ID@\",\"dataClass\":{\"dataFields\":" 
                         +"[{\"fieldIndex\":\"" + documentIdFieldIndex 
                         + "\",\"type\":\"S\",\"fieldName\":\"Document ID\",\"isDataEdit\":false,\"isDataEntry\":true},{\"fieldIndex\":\"" 
                         + departmentFieldIndex 
                         + "\",\"type\":\"S\",\"fieldName\":\"Department\",\"isDataEdit\":false,\"isDataEntry\":true}],"
                         + "\"dataClassIndex\":\"" + defaultDataClassIndex
                         + "\",\"dataClassName\":\"Document QC\"}}," 
                         + "\"reportData\":{\"report\":[{\"id\":\"Accept_1\",\"data\":\"This report will provide administrator the data related to actions configured during a specific time range.\",\"actionName\":\"Accept\",\"checked\":true,\"reportName\":\"Document Check Accept report\",\"stepName\":\"Document Check\"},{\"id\":\"Reject _1\",\"data\":\"This report will provide administrator the data related to actions configured during a specific time range.\",\"actionName\":\"Reject \",\"checked\":true,\"reportName\":\"Document Check Reject  report\",\"stepName\":\"Document Check\"},{\"id\":\"UserACLReport\",\"data\":\" This report will generate report for user rights on configured OmniProcess.\",\"actionName\":\"\",\"checked\":false,\"reportName\":\"User ACL report\",\"stepName\":\"\"},{\"id\":\"UploadStatusReport\",\"data\":\"This report will provide the number of files uploaded by the user.\",\"actionName\":\"\",\"checked\":false,\"reportName\":\"Upload status report\",\"stepName\":\"\"}]}," 
                         + "\"settingsData\":{\"zoomPercentage\":\"FitToWidth\"" 
                         +",\"docViewSettings\":[{\"id\":\"MenuBar\",\"checked\":true},"
                         +"{\"id\":\"Notes\",\"checked\":true},"
                         +"{\"id\":\"Printing\",\"checked\":true}],"
                         +"\"docViewSettingsForToolBar\":[{\"id\":\"Toolbar\",\"checked\":true},"
                         +"{\"id\":\"Annotation\",\"checked\":true}],"
                         +"\"sortOrder\":\"Ascending\","+"\"sortOn\":{\"id\":\"Name\",\"value\":\"Name\"}}}}"
                         +"</IndexValue>" 
                         +"</Field></Fields></DataDefinition>";
           
         changeFolderProperty(folderIndex, "OPConfigurationWizard", DCInfo);
         
        /**********
         * the Below block of code is Responsible For the Creation of the Default_Criteria for Process File With
         * Upload Process Type
         */
         
            resp = getAddFolder(parentFolderId, "Document QC - Upload", "ToolUpload - Document", "");
         // The Upload variant uses CriterionType ToolUpload - Document. Its JSON body repeats the
         // one above, differing only in its own folderId.
         folderIndex = resp.getVal("FolderIndex");
         DCInfo = "<DataDefinition><DataDefIndex>" + dataClassIndex + "</DataDefIndex>" 
                         + "<Fields>" + "<Field>" + "<IndexId>" +CriterionNameIndex+ "</IndexId>" 
                         + "<IndexType>S</IndexType>" + "<IndexValue>Document QC - Upload</IndexValue>"  
                         + "</Field><Field>" + "<IndexId>" 
                         + CriterionTypeIndex + "</IndexId>" + "<IndexType>S</IndexType>" 
                         + "<IndexValue>ToolUpload - Document</IndexValue></Field>" + "<Field>" 
                         + "<IndexId>" + CriterionCategoryIndex + "</IndexId>" + "<IndexType>S</IndexType>" 
                         + "<IndexValue>Tools</IndexValue></Field>" + "<Field>" + "<IndexId>" + ConfigXMLIndex + "</IndexId>" 
                         + "<IndexType>T</IndexType>" 
                         + "<IndexValue>{\"omniProcessData\":{\"initiateData\":{\"newFolderName\":\"\",\"name\":\"Document QC\",\"lookInFolderName\":\"//"
                         + strcabinetName + "\",\"lookInFolderId\":\"0\",\"type\":\"Document\",\"uploadMethods\":[{\"id\":\"Omniscan\",\"checked\":false},{\"id\":\"MSADDIN\",\"checked\":false},{\"id\":\"Email\",\"checked\":false},{\"id\":\"CSV\",\"checked\":false}]},\"flags\":{\"isDraft\":true,\"isNew\":false,\"parentFolderId\":\"14\",\"activeTab\":{\"id\":6,\"route\":\"/admin/adminDesktop/main/adminOmniprocess/summary\",\"value\":\"Summary\"},\"folderId\":\"" 
                         + folderIndex
                         + "\"},\"actionDefinitionData\":{\"uploadStep\":{\"submitFolder\":\"" 
                         + submitFolderID 
                         + "\"," + "\"draftFolder\":\"" 
                         + draftFolderID
                         + "\",\"newGroup\":{\"groupName\":\"\"}," + "\"uploadGroupOperations\":[{\"groupIndex\":\"1\",\"groupName\":\"Everyone\"}]}," 
                         + "\"step\":[{\"includeFolder\":\"" 
                         + submitFolderID + "\",\"source\":\"\",\"newGroup\":{\"groupName\":\"\"},\"action\":[{\"physicalCopy\":\"With Me\",\"actionName\":\"Accept\",\"actionId\":\"" 
                         + acceptFolderID + "\",\"actionType\":\"Standard\",\"actionPath\":\"//" 
                         + strcabinetName 
                         + "/Document Check-Accept\"},{\"physicalCopy\":\"With Me\",\"actionName\":\"Reject \",\"actionId\":\"" 
                         + rejectFolderID + "\",\"actionType\":\"Standard\",\"actionPath\":\"//" 
                         + strcabinetName + "/Document Check-Reject " + "\"}]," + "\"checkerGroupOperations\":" 
                         + "[{\"groupIndex\":\"2\",\"groupName\":\"Supervisors\"}],\"stepId\":\"1\",\"stepName\":\"Document Check\"}]},"
                         +"\"dataClassObject\":{\"fileNameConvList\":\"@Document ID@\",\"dataClass\":{\"dataFields\":" 
                         +"[{\"fieldIndex\":\"" + documentIdFieldIndex 
                         + "\",\"type\":\"S\",\"fieldName\":\"Document ID\",\"isDataEdit\":false,\"isDataEntry\":true},{\"fieldIndex\":\"" 
                         + departmentFieldIndex 
                         + "\",\"type\":\"S\",\"fieldName\":\"Department\",\"isDataEdit\":false,\"isDataEntry\":true}],"
                         + "\"dataClassIndex\":\"" + defaultDataClassIndex
                         + "\",\"dataClassName\":\"Document QC\"}}," 
                         + "\"reportData\":{\"report\":[{\"id\":\"Accept_1\",\"data\":\"This report will provide administrator the data related to actions configured during a specific time range.\",\"actionName\":\"Accept\",\"checked\":true,\"reportName\":\"Document Check Accept report\",\"stepName\":\"Document Check\"},{\"id\":\"Reject _1\",\"data\":\"This report will provide administrator the data related to actions configured during a specific time range.\",\"actionName\":\"Reject \",\"checked\":true,\"reportName\":\"Document Check Reject  report\",\"stepName\":\"Document Check\"},{\"id\":\"UserACLReport\",\"data\":\" This report will generate report for user rights on configured OmniProcess.\",\"actionName\":\"\",\"checked\":false,\"reportName\":\"User ACL report\",\"stepName\":\"\"},{\"id\":\"UploadStatusReport\",\"data\":\"This report will provide the number of files uploaded by the user.\",\"actionName\":\"\",\"checked\":false,\"reportName\":\"Upload status report\",\"stepName\":\"\"}]}," 
                         + "\"settingsData\":{\"zoomPercentage\":\"FitToWidth\"" 
                         +",\"docViewSettings\":[{\"id\":\"MenuBar\",\"checked\":true},"
                         +"{\"id\":\"Notes\",\"checked\":true},"
                         +"{\"id\":\"Printing\",\"checked\":true}],"
                         +"\"docViewSettingsForToolBar\":[{\"id\":\"Toolbar\",\"checked\":true},"
                         +"{\"id\":\"Annotation\",\"checked\":true}],"
                         +"\"sortOrder\":\"Ascending\","+"\"sortOn\":{\"id\":\"Name\",\"value\":\"Name\"}}}}"
                         +"</IndexValue>" 
                         +"</Field></Fields></DataDefinition>";
           
         changeFolderProperty(folderIndex, "ToolUpload - Document", DCInfo);

    //Build the rights input for the Upload Folder
         setDataclassRights = inSetDatadefRights.getSetACLXml(strcabinetName, userdbId,"W", folderIndex,"", groupACL);
         
      // This below block of code is responsible for the Creating of the Default_Criteria of Document QC With process type
         // Document Check    
         
           resp = getAddFolder(parentFolderId, "Document QC - Document Check", "ToolProcess - Document", "");
           
         // The Document Check variant uses CriterionType ToolProcess - Document and the same JSON
         // template, again with its own folderId.
         folderIndex = resp.getVal("FolderIndex");
         
         DCInfo = "<DataDefinition><DataDefIndex>" + dataClassIndex + "</DataDefIndex>" 
                         + "<Fields>" + "<Field>" + "<IndexId>" +CriterionNameIndex+ "</IndexId>" 
                         + "<IndexType>S</IndexType>" + "<IndexValue>Document QC - Document Check</IndexValue>"  
                         + "</Field><Field>" + "<IndexId>" 
                         + CriterionTypeIndex + "</IndexId>" + "<IndexType>S</IndexType>" 
                         + "<IndexValue>ToolProcess - Document</IndexValue></Field>" + "<Field>" 
                         + "<IndexId>" + CriterionCategoryIndex + "</IndexId>" + "<IndexType>S</IndexType>" 
                         + "<IndexValue>Tools</IndexValue></Field>" + "<Field>" + "<IndexId>" + ConfigXMLIndex + "</IndexId>" 
                         + "<IndexType>T</IndexType>" 
                         + "<IndexValue>{\"omniProcessData\":{\"initiateData\":{\"newFolderName\":\"\",\"name\":\"Document QC\",\"lookInFolderName\":\"//"
                         + strcabinetName + "\",\"lookInFolderId\":\"0\",\"type\":\"Document\",\"uploadMethods\":[{\"id\":\"Omniscan\",\"checked\":false},{\"id\":\"MSADDIN\",\"checked\":false},{\"id\":\"Email\",\"checked\":false},{\"id\":\"CSV\",\"checked\":false}]},\"flags\":{\"isDraft\":true,\"isNew\":false,\"parentFolderId\":\"14\",\"activeTab\":{\"id\":6,\"route\":\"/admin/adminDesktop/main/adminOmniprocess/summary\",\"value\":\"Summary\"},\"folderId\":\"" 
                         + folderIndex
                         + "\"},\"actionDefinitionData\":{\"uploadStep\":{\"submitFolder\":\"" 
                         + submitFolderID 
                         + "\"," + "\"draftFolder\":\"" 
                         + draftFolderID
                         + "\",\"newGroup\":{\"groupName\":\"\"}," + "\"uploadGroupOperations\":[{\"groupIndex\":\"1\",\"groupName\":\"Everyone\"}]}," 
                         + "\"step\":[{\"includeFolder\":\"" 
                         + submitFolderID + "\",\"source\":\"\",\"newGroup\":{\"groupName\":\"\"},\"action\":[{\"physicalCopy\":\"With Me\",\"actionName\":\"Accept\",\"actionId\":\"" 
                         + acceptFolderID + "\",\"actionType\":\"Standard\",\"actionPath\":\"//" 
                         + strcabinetName 
                         + "/Document Check-Accept\"},{\"physicalCopy\":\"With Me\",\"actionName\":\"Reject \",\"actionId\":\"" 
                         + rejectFolderID + "\",\"actionType\":\"Standard\",\"actionPath\":\"//" 
                         + strcabinetName + "/Document Check-Reject " + "\"}]," + "\"checkerGroupOperations\":" 
                         + "[{\"groupIndex\":\"2\",\"groupName\":\"Supervisors\"}],\"stepId\":\"1\",\"stepName\":\"Document Check\"}]},"
                         +"\"dataClassObject\":{\"fileNameConvList\":\"@Document ID@\",\"dataClass\":{\"dataFields\":" 
                         +"[{\"fieldIndex\":\"" + documentIdFieldIndex 
                         + "\",\"type\":\"S\",\"fieldName\":\"Document ID\",\"isDataEdit\":false,\"isDataEntry\":true},{\"fieldIndex\":\"" 
                         + departmentFieldIndex 
                         + "\",\"type\":\"S\",\"fieldName\":\"Department\",\"isDataEdit\":false,\"isDataEntry\":true}],"
                         + "\"dataClassIndex\":\"" + defaultDataClassIndex
                         + "\",\"dataClassName\":\"Document QC\"}}," 
                         + "\"reportData\":{\"report\":[{\"id\":\"Accept_1\",\"data\":\"This report will provide administrator the data related to actions configured during a specific time range.\",\"actionName\":\"Accept\",\"checked\":true,\"reportName\":\"Document Check Accept report\",\"stepName\":\"Document Check\"},{\"id\":\"Reject _1\",\"data\":\"This report will provide administrator the data related to actions configured during a specific time range.\",\"actionName\":\"Reject \",\"checked\":true,\"reportName\":\"Document Check Reject  report\",\"stepName\":\"Document Check\"},{\"id\":\"UserACLReport\",\"data\":\" This report will generate report for user rights on configured OmniProcess.\",\"actionName\":\"\",\"checked\":false,\"reportName\":\"User ACL report\",\"stepName\":\"\"},{\"id\":\"UploadStatusReport\",\"data\":\"This report will provide the number of files uploaded by the user.\",\"actionName\":\"\",\"checked\":false,\"reportName\":\"Upload status report\",\"stepName\":\"\"}]}," 
                         + "\"settingsData\":{\"zoomPercentage\":\"FitToWidth\"" 
                         +",\"docViewSettings\":[{\"id\":\"MenuBar\",\"checked\":true},"
                         +"{\"id\":\"Notes\",\"checked\":true},"
                         +"{\"id\":\"Printing\",\"checked\":true}],"
                         +"\"docViewSettingsForToolBar\":[{\"id\":\"Toolbar\",\"checked\":true},"
                         +"{\"id\":\"Annotation\",\"checked\":true}],"
                         +"\"sortOrder\":\"Ascending\","+"\"sortOn\":{\"id\":\"Name\",\"value\":\"Name\"}}}}"
                         +"</IndexValue>" 
                         +"</Field></Fields></DataDefinition>";
           
         // The reply is dropped. Only a thrown EWException would stop the method before the return
         // below.
         changeFolderProperty(folderIndex, "ToolProcess - Document", DCInfo);   
         
          
        // Returns the Status text of the Process File property change, read from retXml. That
        // reply passed checkOutputXmlStatus, so any Status it carries is 0, a positive code or one
        // of the tolerated negative codes.
        return retXml.getVal("Status");

    }

    
     /**
     * Checks the status of an output xml and throws when it reports an error.
     * 
     * @param outputXml
     * @throws EWException
     */
    private void checkOutputXmlStatus(String outputXml) throws EWException {

        // Locates the first <Status> tag by plain text search. A reply with no such tag passes
        // without error, so this check rejects only replies that state a failing status.
        int startPos = outputXml.indexOf("<Status>");
        int endPos = -1;
        if (startPos > -1) {
            String tagName = "<Status>";
            String errorTagName = "<Error>";
            // The text between the tags must be a bare integer. Integer.parseInt throws
            // NumberFormatException for padding or non-digits, e.g. "<Status> 0</Status>".
            endPos = outputXml.indexOf("</Status>");
            String stat = outputXml.substring(startPos + tagName.length(), endPos);
            int errorCode = Integer.parseInt(stat);
            // Accepts zero, any positive code and four specific negative codes.
            // "<Status>-50153</Status>" passes; "<Status>-1</Status>" falls through to the error
            // branch. The stat.equals("0") test is needed because 0 is not greater than 0.
            if (errorCode > 0 || stat.equals("0") || stat.equals("-50122") || stat.equals("-50153") || stat.equals("-50127") || stat.equals("-50241")) {
                // success or a tolerated status code
            } else {
                // The message comes from the first Error element. If the reply has no <Error> tag,
                // indexOf returns -1, the start index becomes -1 + 7 = 6, and substring(6, -1)
                // throws StringIndexOutOfBoundsException instead of EWException.
                startPos = outputXml.indexOf("<Error>");
                endPos = outputXml.indexOf("</Error>");
                String message = outputXml.substring((startPos + errorTagName.length()), endPos);
                // Keeps the server's own numeric code rather than the -90004 used for transport
                // failures.
                throw new EWException(message, errorCode);

            }
        }
    }
    
    
    /****************
     * Creates a folder used by the default configuration and returns its index
     * 
     * @param strcabinetName
     * @param userdbId
     * @param LookInFolderId
     * @param ownerIndex
     * @param folderName
     * @param comments
     * @param imageVolIndex
     * @return FolderId
     * @throws EWException
     * @throws IOException
     * 
     **********/
    
    public String addConfigurationSupportedFolders(String strcabinetName, String userdbId ,String LookInFolderId ,
            String ownerIndex ,String folderName ,String comments,String imageVolIndex)
                    throws EWException, IOException {
        // The parameters strcabinetName and userdbId shadow the fields of the same name, so inside
        // this method those names mean the arguments. jtsIp, jtsPort and isJ2ee still come from
        // the fields.
        String retAddFolderXml = "";
        String folderId = "";
        DMSInputXml dmsInputXml = new DMSInputXml();
        // This calls getAddFolderXml with 22 arguments, a different overload from the 24-argument
        // call in getAddFolder. It passes null where that call passes "W", an empty data class
        // name, and owner and volume taken from the arguments.
        String inputxml = dmsInputXml
                .getAddFolderXml(
                        strcabinetName,
                        userdbId,
                        LookInFolderId,
                        folderName,
                        null,
                        null,
                        imageVolIndex,
                        null,
                        null,
                        null,
                        null,
                        comments,
                        ownerIndex,
                        null, null,"",
                        null,"N", null, null,
                        null,null);
        // folderId keeps its "" start value only when an exception leaves first. A normal return
        // carries what getVal read from FolderIndex, and only after the status check has passed.
        if (isJ2ee.equals("1")) {
            try {
                retAddFolderXml = DMSCallBroker.execute(inputxml, jtsIp, Short.parseShort(jtsPort),
                        "", 0, true);
                checkOutputXmlStatus(retAddFolderXml);
                DMSXmlResponse xmlResp1 = new DMSXmlResponse(retAddFolderXml);
                folderId = xmlResp1.getVal("FolderIndex");
                
            } catch (IOException ioex) {
                throw new EWException("Unable to create Default Configurations", -90004, ioex);
            }
        }

        else {
            try {
                // With Default JTS Support
                retAddFolderXml = DMSCallBroker.execute(inputxml, jtsIp, Short.parseShort(jtsPort),
                        0);
                checkOutputXmlStatus(retAddFolderXml);
                DMSXmlResponse xmlResp1 = new DMSXmlResponse(retAddFolderXml);
                folderId = xmlResp1.getVal("FolderIndex");
               

            } catch (IOException ioex) {
                throw new EWException("Unable to create Default Configurations", -90004, ioex);
            }
        }

        // AddDefaultConfig feeds this id into a getSetACLXml request and, for the Document folder,
        // into later creations as their parent. An empty id here would carry into both.
        return folderId;
    }
    
    
    /********
     * This function sends the given setACL input xml to the server
     * @param setAclXml
     * @throws Exception 
     **********/
    public void provideRights(String setAclXml) throws Exception{
        // Sends a setACL request prepared by the caller with getSetACLXml; getSetACL, by contrast,
        // builds its own. Nothing is returned, so success means only that no exception was thrown.
        String outputXml = "";
        if (isJ2ee.equals("1")) {
            try {
                outputXml = DMSCallBroker.execute(setAclXml, jtsIp, Short.parseShort(jtsPort),
                        "", 0, true);
                checkOutputXmlStatus(outputXml);
            } catch (IOException ioex) {
                throw new EWException("Unable to create Default Configurations", -90004, ioex);
            }
        } else {
            try {
                outputXml = DMSCallBroker.execute(setAclXml, jtsIp, Short.parseShort(jtsPort), 0);
                checkOutputXmlStatus(outputXml);
            } catch (IOException ioex) {
                throw new EWException("Unable to create Default Configurations", -90004, ioex);
            }
        }
    }
}
