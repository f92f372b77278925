/*
 * Returns one batch of keyword-dictionary entries as a JSON array. generateOutputParameterlist
 * reads filter and paging parameters from the request, fills in defaults, picks ascending or
 * descending order from BatchOption and calls getKeywordList. getKeywordList builds the request
 * XML, executes it through the session bean, writes the fetched and total counts into two
 * JPDBInteger holders and maps each KeywordProperty to a JSON object. initializeObject must run
 * first to store the request and session bean these methods use.
 */
package Component.OmniDocsWeb.Keyword;

import Component.ComponentBase;

import JSON.JSONArray;
import JSON.JSONObject;

import Jdts.DataObject.JPDBInteger;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class Keywords extends ComponentBase 
{
	/**
	 * Left empty because getKeywordList builds and runs its own request XML.
	 */
	public void generateInputXml() throws Exception
	{
	}
		public String generateOutputParameterlist() throws Exception
		{
			String authorizationFlag = null;
			String queryOnName = null;
			String query="";
			String orderBy = null;
			String prevIndex = "0";
			String lastSortFld = "";
			String batchSize = "1000";
			boolean isAscending = false;
			String sortOrder = null;
			boolean boolNextBatch = false;
			boolean boolPrevBatch = false;
	    	String noOfRecordsFetched = "0";
	    	String totalNoOfRecords = "0";
	    	// These act as out-parameters: getKeywordList sets their value fields, and their
	    	// string forms are read back after the call.
	    	JPDBInteger fetchedCount = new JPDBInteger();
	    	JPDBInteger totalCount = new JPDBInteger();
	    	JSONArray keywordArray = null;
			String batchOption = "";
			authorizationFlag = request.getParameter("AuthorizationFlag");
			    if (authorizationFlag == null || authorizationFlag.equals(""))//If not Supplied Default is * Case SensItive
			    	authorizationFlag = "*";
			    queryOnName = request.getParameter("QueryOnName");
			    // An empty QueryOnName becomes null, and null is what getKeywordList passes on as
			    // the name filter.
			    if (queryOnName == null || queryOnName.equals(""))
			    	queryOnName = null;
			        if (queryOnName == null)
			        	query = "";
			        else
			        	query = queryOnName;
			    orderBy = request.getParameter("OrderBy");//Order By if not Supplied Default is 2
			    if (orderBy == null || orderBy.equals(""))
			        orderBy = "2";
			    prevIndex = request.getParameter("PrevIndex");//Previous Index Supplied by User if Any // Default is 0
			    if (prevIndex == null || prevIndex.equals(""))
			        prevIndex = "0";
			    lastSortFld = request.getParameter("LastSortFld");//Last Sort Field if User wish to provide // Default is Blank
			    if (lastSortFld == null)
			        lastSortFld = "";
			    batchOption = request.getParameter("BatchOption");// Batch Option: Next or Prev
			    if (batchOption != null && !batchOption.equals("Next"))// anything but Next is fetched in Descending order
			    {
			    	
			            // Both branches make the same call and differ only in sortOrder. An absent
			            // BatchOption or exactly "Next" gives A. "Prev", or any other value such
			            // as "next", gives D, because the check is case-sensitive.
			            sortOrder = "D";
			            keywordArray = getKeywordList(sessionBean,authorizationFlag, queryOnName, orderBy, sortOrder, prevIndex, lastSortFld, batchSize, fetchedCount, totalCount);
			            
			    }
			        else
			        {

			            sortOrder = "A";
			            keywordArray = getKeywordList(sessionBean,authorizationFlag, queryOnName, orderBy, sortOrder, prevIndex, lastSortFld, batchSize, fetchedCount, totalCount);

			        }
			    isAscending = true;
			    if (sortOrder.equals("D")) 
			        isAscending = false;
			    	noOfRecordsFetched = fetchedCount.toString();
			        totalNoOfRecords = totalCount.toString();
			  // For Identifying which button to active or deActive
			    if (batchOption == null)//No batch option supplied
			    {            
			        if(!noOfRecordsFetched.equals(totalNoOfRecords))
			            boolNextBatch = true;

			    }
			    else if (batchOption.equals("Next"))// If Option is Next
			    {
			    			         
			        boolPrevBatch = true;
			        if(!noOfRecordsFetched.equals(totalNoOfRecords))
			            boolNextBatch = true;

			    } 
			    else if (batchOption.equals("Prev"))// If Option is Prev
			    {
			        boolNextBatch = true;
			        if(!noOfRecordsFetched.equals(totalNoOfRecords))
			            boolPrevBatch = true;					

			    }

			    // Exceptions from getKeywordList, such as a failed execute, are not caught here
			    // and propagate to the caller.
			    return keywordArray.toString();
			}
			
		@Override
		public void initializeObject(HttpServletRequest request,EWSessionBean sessionBean, HttpSession session) throws Exception 
		{
			this.request=request;
			this.sessionBean=sessionBean;
			this.session=session;
			String optionalParam=this.request.getParameter("OptionalParameters");
			// The literal text "null", in any case, counts as absent; each comma-separated name is
			// added to requiredParameters.
			if(optionalParam!=null	&& !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals(""))
			{
				StringTokenizer str=new StringTokenizer(optionalParam,",");
				while(str.hasMoreElements())
					requiredParameters.add((String)str.nextElement());
			}
		}
		
		//Get All Keyword From Keyword Library
		/**
		 * Fetches one batch of keywords from the keyword dictionary and returns
		 * them as a JSON array. The fetched and total record counts are written
		 * into fetchedCount and totalCount (0 when missing).
		 * 
		 * @throws Exception 
		 */
		public JSONArray getKeywordList(EWSessionBean sessionBean,String authorizationFlag,String queryOnName,String orderBy,String sortOrder,String prevIndex,String lastSortField,String batchSize,JPDBInteger fetchedCount,JPDBInteger totalCount) throws Exception
		{
			String ipXml = null;
			String retKeywordListXml = null;
			DMSXmlResponse xmlKeywordListResponse = null;
			DMSInputXml inKeywordListXml = new DMSInputXml();
			
			// The cabinet name and user database id from the session bean scope the query; the
			// remaining arguments pass through as received.
			ipXml = inKeywordListXml.getGetAllKeyWordFromDictExtXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "0", authorizationFlag, queryOnName, orderBy, sortOrder, prevIndex, lastSortField, batchSize);

	        retKeywordListXml = sessionBean.execute(ipXml);
	        
	        xmlKeywordListResponse = new DMSXmlResponse(retKeywordListXml);
	        
	        String noOfRecords = xmlKeywordListResponse.getVal("NoOfRecordsFetched");
	        String totalRecords = xmlKeywordListResponse.getVal("TotalNoOfRecords");
	         
	        // The parsed value is copied into the caller's holder rather than replacing it, which
	        // is how the count reaches generateOutputParameterlist; for example,
	        // NoOfRecordsFetched "250" sets fetchedCount.value to 250.
	        if(noOfRecords!=null && !noOfRecords.equals(""))
	        {
	            fetchedCount.value = JPDBInteger.parseInt(noOfRecords).value;
	        }
	        else
	        {
	        	noOfRecords = "0";
	            fetchedCount.value = JPDBInteger.parseInt(noOfRecords).value;
	        }
	        if(totalRecords!=null && !totalRecords.equals(""))
	        {
	            totalCount.value = JPDBInteger.parseInt(totalRecords).value;
	        }
	        else
	        {
	        	totalRecords = "0";
	            totalCount.value = JPDBInteger.parseInt(totalRecords).value;
	        }
	        
	        // reInitialize rewinds to the first KeywordProperty under Keywords and skip advances
	        // to the next one, so each entry yields one object with four fields.
	        DMSXmlList keywordList = xmlKeywordListResponse.createList("Keywords", "KeywordProperty");
	        JSONArray jsonArray = new JSONArray();
	        keywordList.reInitialize(true);
	        while (keywordList.hasMoreElements(true)) 
			{
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("KeywordIndex",keywordList.getVal("KeywordIndex"));
				jsonObject.put("GroupId", keywordList.getVal("GroupId"));
				jsonObject.put("KeywordValue", keywordList.getVal("KeywordValue"));
				jsonObject.put("AuthorizationFlag", keywordList.getVal("AuthorizationFlag"));
				jsonArray.put(jsonObject);
				keywordList.skip(true);
			}
			return jsonArray;
		}
}
