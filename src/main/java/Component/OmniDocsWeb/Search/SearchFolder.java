/*
 * Builds a folder-search request for the document service from a client JSON request, then turns
 * the service's XML reply into JSON. initializeObject must run first, because it stores the
 * request, session bean and session that both other methods read. generateInputXml then reads the
 * "Parameters" object of the "JSONRequest" attribute and converts dates to the cabinet's
 * DateFormat. It turns data-class field filters into criteria XML, works out the batch start and
 * stores the built request in the inherited inputXml. generateOutputParameterlist sends that
 * inputXml, maps known service errors to readable messages and returns CabinetInfo, FolderInfo and
 * BatchingInfo as one JSON string.
 */
package Component.OmniDocsWeb.Search;

import Component.ComponentBase;

import JSON.JSONArray;
import JSON.JSONException;
import JSON.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWSuperSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SearchFolder extends ComponentBase
{
	/**
	 * Copied from dataAlsoFlag in generateInputXml: "Y" once a data class is given, otherwise "N".
	 * When not sorting on a data-class field, it picks which request variant is built.
	 */
	String dataAlsoFlagFinal="";

	@Override
	public void generateInputXml() throws Exception
	{
    	// The cabinet's date format, "DD/MM/YYYY" by default. Client dates are converted from it
    	// with EWUtility.convertDate, and dates in the reply are rendered back with it.
    	String dateFormat = EWSuperSessionBean.getIniValue(sessionBean.getCabinetName(),"DateFormat","DD/MM/YYYY");
    	String incSubFolders="";
    	String strLookInFolder="";
    	String name="";
    	String ownerName="";
    	String dataclass = "";

    	String ddCriteria="";

    	String sortDDTField = "";

		//Parameters for Batching
		String numberOfRecToFetch  = "10";
		// Batch 1 starts at record 1; only a batch above 1 recomputes startFrom below.
		int currBatch 	       	   =1;
		String startFrom           = "1";

		String orderBy ="";
		String sortOrder="";
		String crdate_criteria="";
		String acdate_criteria="";
		String revdate_criteria="";
		String dataclassIndex="";
		String dataclassName="";
		String dataDefCriterion="";
		String strDataDefListXml="";
		String dataFieldIndex="";
		String selectedDataDefIndex="";
		String dataAlsoFlag="N";

		JSONObject jsonObject=null;
		DMSInputXml dmsinputxml=new DMSInputXml();
		String batch="";
		String from="";
		// Subfolders are not searched; incSubFolders stays "N" for every request built here.
		incSubFolders="N";
		try
		{
				// A JSONException raised while parsing or reading any of the keys below is
				// rethrown as an IOException, so the search stops before any XML is built.
				jsonObject = new JSONObject(request.getAttribute("JSONRequest").toString());
				strLookInFolder=jsonObject.getJSONObject("Parameters").getString("folderIndex");
				name=jsonObject.getJSONObject("Parameters").getString("folderName");
				ownerName=jsonObject.getJSONObject("Parameters").getString("ownerName");
				//creation date
				crdate_criteria=jsonObject.getJSONObject("Parameters").getString("creationDate");
				acdate_criteria = "";

				//revison date
				revdate_criteria=jsonObject.getJSONObject("Parameters").getString("modifiedDate");

				// Expects groups of "operator,firstDate,secondDate". For example "BETWEEN,d1,d2"
				// becomes "BETWEEN,<d1 converted> 00:00:01,<d2 converted> 23:59:59", which widens
				// the range to whole days. A group with fewer than three tokens makes nextToken
				// throw NoSuchElementException.
				if(revdate_criteria!=null && revdate_criteria!="")
				{
					StringTokenizer stRevDate=new StringTokenizer(revdate_criteria,",");
					while(stRevDate.hasMoreTokens())
					{
						String operator=stRevDate.nextToken();
						String firstDate=stRevDate.nextToken();
						firstDate=EWUtility.convertDate(firstDate,dateFormat);

						String secondDate=stRevDate.nextToken();
						secondDate=EWUtility.convertDate(secondDate,dateFormat);

						// Each group overwrites the criteria, so with several groups only the last
						// one is kept.
						revdate_criteria = operator+","+firstDate+" 00:00:01,"+ secondDate+" 23:59:59";
					}
				}

				orderBy=jsonObject.getJSONObject("Parameters").getString("orderBy");
				sortOrder=jsonObject.getJSONObject("Parameters").getString("sortOrder");

				//changes for batching
				batch=jsonObject.getJSONObject("Parameters").getString("currentBatch");
				from=jsonObject.getJSONObject("Parameters").getString("from");
				// currentBatch must be numeric; a NumberFormatException from parseInt is not
				// caught here.
				currBatch  = Integer.parseInt(batch);
				dataclass=jsonObject.getJSONObject("Parameters").getString("dataClassName");
				ddCriteria=jsonObject.getJSONObject("Parameters").getString("dataClassFields");
				sortDDTField=jsonObject.getJSONObject("Parameters").getString("sortOnDDTField");
				numberOfRecToFetch=jsonObject.getJSONObject("Parameters").getString("noOfRecordsToFetch");

			}

			 catch (JSONException e)
			{
				e.printStackTrace();
				throw new IOException("Error parsing JSON request string");
			}

						// dataclass has the form "name#index", e.g. "Invoice#12" gives the name
						// "Invoice" and the index "12". A value without '#' makes indexOf return
						// -1, and substring then throws.
						if(!"".equals(dataclass) && dataclass!=null)
						{
							dataclassName=dataclass.substring(0,dataclass.indexOf("#"));
							dataclassIndex=dataclass.substring(dataclass.indexOf("#")+1);
							dataAlsoFlag="Y";

							String dataDefCriteria="";

							// fields are separated by \u0018, the parts of a field by \u0017
							StringTokenizer stFirst = new StringTokenizer(ddCriteria,"\u0018");

							while(stFirst.hasMoreTokens())
							{
								String token = stFirst.nextToken();
								// A field holds, in order: name (unused), id, type, position,
								// operator, value and join condition. The inner loop reads all of
								// them in that order, so a field with fewer tokens throws
								// NoSuchElementException.
								StringTokenizer stSecond = new StringTokenizer(token,"\u0017");

								while(stSecond.hasMoreTokens())
								{
									String indexName=stSecond.nextToken();//Not in Use
									String  indexId=stSecond.nextToken();
									String  indexType=stSecond.nextToken();
									String pos=stSecond.nextToken();
									String  operator=stSecond.nextToken();

									// Maps the client's operator words to the comparison operators
									// the service expects. "LessThan" gives "<=" while "lt" gives
									// "<", and likewise for greater. Any unmatched operator is
									// passed on unchanged.
									if("contains".equalsIgnoreCase(operator))
									{
										operator="like";
									}
									else if("equals".equalsIgnoreCase(operator))
									{
										operator="=";
									}
									else if("NotEquals".equalsIgnoreCase(operator))
									{
										operator="<>";
									}
									else if("Less Than".equalsIgnoreCase(operator) || "LessThan".equalsIgnoreCase(operator))
									{
										operator="<=";
									}
									else if("Greater Than".equalsIgnoreCase(operator) || "GreaterThan".equalsIgnoreCase(operator))
									{
										operator=">=";
									}
									else if("bt".equalsIgnoreCase(operator))
									{
										operator="Between";
									}

									else if("lt".equalsIgnoreCase(operator))
									{
										operator="<";
									}
									else if("gt".equalsIgnoreCase(operator))
									{
										operator=">";
									}

									String indexVal=stSecond.nextToken();

									// if date is blank at searching then date is set to *
									if("\u0015".equals(indexVal) || "\u0015\u0016".equals(indexVal)){
									indexVal="*";
									}


									// Single date values are converted here. Between values are
									// left as they are because their two bounds are split and
									// converted one by one below.
									if("D".equalsIgnoreCase(indexType) && !"*".equalsIgnoreCase(indexVal))
									{
										StringTokenizer str=new StringTokenizer(indexVal,"/");
										if("Between".equalsIgnoreCase(operator))
										{}else
										{
										indexVal=EWUtility.convertDate(indexVal,dateFormat);
										}
									}

									// A contains search on a string field wraps the value in
									// wildcards, e.g. "abc" becomes "*abc*".
									if("like".equalsIgnoreCase(operator) && !"*".equals(indexVal)  && "S".equalsIgnoreCase(indexType) )
									{
											indexVal ="*"+indexVal+"*";
									}

									String joinCondition=stSecond.nextToken();

									// a between value holds both bounds separated by \u0016
									if("Between".equals(operator) && indexVal.indexOf("\u0016")!=-1 && !"".equals(indexVal.substring(0,indexVal.indexOf("\u0016"))) && !"\u0015".equals(indexVal.substring(0,indexVal.indexOf("\u0016"))))
									{
											// A between with a non-empty lower bound becomes two
											// criteria: ">= lower" joined by AND, then "<= upper"
											// joined by the field's own join condition. For
											// example "10", separator, "20" gives ">= 10 AND"
											// followed by "<= 20" with that join.
											String boundValue=indexVal.substring(0,indexVal.indexOf("\u0016"));
											if("d".equalsIgnoreCase(indexType))
											{
												boundValue=EWUtility.convertDate(boundValue,dateFormat);
											}
											String oper=">=";
											dataDefCriteria=dataDefCriteria+dmsinputxml.getDataDefCriteriaXml(dataclassIndex,indexId,oper,boundValue,"AND");
											boundValue=indexVal.substring(indexVal.indexOf("\u0016")+1,indexVal.length());
											if("d".equalsIgnoreCase(indexType))
											{
												boundValue=EWUtility.convertDate(boundValue,dateFormat);
											}
											oper="<=";
											dataDefCriteria=dataDefCriteria+dmsinputxml.getDataDefCriteriaXml(dataclassIndex,indexId,oper,boundValue,joinCondition);
									}

									else if(!indexVal.trim().equals("*"))
									{
										dataDefCriteria=dataDefCriteria + dmsinputxml.getDataDefCriteriaXml(dataclassIndex,indexId,operator,indexVal,joinCondition);
									}
								}
							}
							//DataDefinition work
						if("".equals(dataDefCriteria))
							{
								dataDefCriterion=null;

							}
						else
						{
								dataDefCriterion=dmsinputxml.getDataDefCriterionXml(dataclassIndex,dataDefCriteria);

							}
							if("None#0".equalsIgnoreCase(dataclass))
							{
								dataDefCriteria=dmsinputxml.getDataDefXml("0");
							}
						}

					// Stays "" when no data class was sent, so the sort-on-field request then
					// carries an empty data-class index.
					selectedDataDefIndex=dataclassIndex;
					// When sorting on a data-class field, orderBy holds that field's index. It is
					// moved into dataFieldIndex and orderBy is cleared, so the request sorts by
					// the field rather than by a folder property.
					if("Y".equalsIgnoreCase(sortDDTField))
					{
						dataFieldIndex = orderBy;
						orderBy = "";
					}

					if(!"".equalsIgnoreCase(dataclass) && dataclass!=null)
					{
						strDataDefListXml = dmsinputxml.getDataDefXml(dataclassIndex);
					}

					// A browse with no creation date gets a default range from a fixed start date
					// in the code to today at 23:59:59, in yyyy-MM-dd. Otherwise the value is
					// converted exactly like the modified date above, and an empty value yields no
					// tokens and stays empty.
					if((crdate_criteria.equalsIgnoreCase("") || crdate_criteria==null) && from.equalsIgnoreCase("browse"))
					{
						Date date = new Date();
				        String finalToDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
				        crdate_criteria = "BETWEEN,1990-01-01 00:00:01," +finalToDate+" 23:59:59";
					}
					else
					{
						StringTokenizer stCreatedDate=new StringTokenizer(crdate_criteria,",");
						while(stCreatedDate.hasMoreTokens())
						{
							String operator=stCreatedDate.nextToken();
							String firstDate=stCreatedDate.nextToken();
							firstDate=EWUtility.convertDate(firstDate,dateFormat);

							String secondDate=stCreatedDate.nextToken();
							secondDate=EWUtility.convertDate(secondDate,dateFormat);

							crdate_criteria = operator+","+firstDate+" 00:00:01,"+ secondDate+" 23:59:59";
						}
					}
					// The trash flag is "Y" only when the folder being searched is the logged-in
					// user's trash folder.
					String strIncludeTrashFlag = "N";
					if(strLookInFolder.equals(sessionBean.getLoggedInUser().getTrashFolderId()))
						 strIncludeTrashFlag = "Y";

					// The folder index is wrapped into the look-in-folder XML that the search
					// request expects.
					strLookInFolder = dmsinputxml.getLookInFolderXml(strLookInFolder);
					String lookInFolderList=strLookInFolder;

					dataAlsoFlagFinal = dataAlsoFlag;
					if (currBatch>1) 													//changes for batching
					{
						// The first record of the batch, e.g. 10 records per batch and batch 3
						// give 10*2+1 = 21. noOfRecordsToFetch is parsed only on this path, so a
						// non-numeric value fails only for batches above 1.
						int sFrom  = (Integer.parseInt(numberOfRecToFetch)*(currBatch-1)) + 1;
						startFrom  = String.valueOf(sFrom);

					}
					// The sort-on-field variant also passes selectedDataDefIndex and
					// dataFieldIndex. The other two variants end with "" and differ only in the
					// second-to-last flag: "Y" when a data class was given and "N" when not.
					if("Y".equalsIgnoreCase(sortDDTField))
					{
						 inputXml = dmsinputxml.getSearchFolderXml(
															sessionBean.getCabinetName(),
															sessionBean.getUserDbId(),
															lookInFolderList,
															incSubFolders,
															name,
															ownerName,
															crdate_criteria,
															"",
															acdate_criteria,
															revdate_criteria,
															strDataDefListXml,
															dataDefCriterion,
															"0",
															"",
															"O",
															startFrom,
															numberOfRecToFetch,
															orderBy,
															sortOrder,
															"Y",
															"G",

															strIncludeTrashFlag,
															"N",
															"Y",
															selectedDataDefIndex,
															dataFieldIndex
															);

					}
					else if("Y".equals(dataAlsoFlagFinal))
					{
							inputXml = dmsinputxml.getSearchFolderXml(
															sessionBean.getCabinetName(),
															sessionBean.getUserDbId(),
															lookInFolderList,
															incSubFolders,
															name,
															ownerName,
															crdate_criteria,
															"",
															acdate_criteria,
															revdate_criteria,
															strDataDefListXml,
															dataDefCriterion,
															"0",
															"",
															"O",
															startFrom,
															numberOfRecToFetch,
															orderBy,
															sortOrder,
															"Y",
															"G",
															strIncludeTrashFlag,
															"N",
															"Y",
															""
															);
						}
						else if("N".equals(dataAlsoFlagFinal))
							{

							inputXml = dmsinputxml.getSearchFolderXml(
															sessionBean.getCabinetName(),
															sessionBean.getUserDbId(),
															lookInFolderList,
															incSubFolders,
															name,
															ownerName,
															crdate_criteria,
															"",
															acdate_criteria,
															revdate_criteria,
															strDataDefListXml,
															dataDefCriterion,
															"0",
															"",
															"O",
															startFrom,
															numberOfRecToFetch,
															orderBy,
															sortOrder,
															"Y",
															"G",
															strIncludeTrashFlag,
															"N",
															"N",
															""
															);
							}
	}

		@Override
	public String generateOutputParameterlist() throws Exception
	{
	    	// The reply's dates are rendered back in this cabinet format.
	    	String dateFormat = EWSuperSessionBean.getIniValue(sessionBean.getCabinetName(),"DateFormat","DD/MM/YYYY");
	    	String outputxml="";
	    	DMSXmlResponse xmlResponse=new DMSXmlResponse();
	    	JSONArray jsonArray=new JSONArray();
    	try
    	{
    		// Sends the request that generateInputXml stored in inputXml and parses the XML reply.
    		outputxml = sessionBean.execute(inputXml);
	    	xmlResponse=new DMSXmlResponse(outputxml);
		}
	    catch(EWException excp)
	    {
			String errStr = excp.getMessage();
			// Known service messages are turned into readable errors. "not available." and
			// CONTAINS/FREETEXT errors mean full-text search is down, ignored words mean a
			// noise-word query, and an ODBC syntax error means an invalid condition. Any other
			// EWException is rethrown unchanged.
			if(errStr.indexOf("not available.")!=-1 || (errStr.indexOf("Cannot use a CONTAINS or FREETEXT")!=-1) )
			{
				throw new  EWException("FTS Service not Currently Available. Please try after some Time");
			}
			else if(errStr.indexOf("query contained only ignored words")!=-1)
			{
				throw new  EWException("Extraneous (noise) words such as a, and, is, or the do not help Full Text Search. Click Help for details.");
			}
			else if(errStr.indexOf("[ODBC SQL Server Driver][SQL Server]Syntax error")!=-1)
			{
				throw new  EWException("Invalid Search Condition");
			}
			throw excp;
		}

		// Status "0" means success. Any other status raises an EWException carrying the reply's
		// Error text, with the status parsed as an int.
		if("0".equalsIgnoreCase(xmlResponse.getVal("Status")))
		{

			int i=0;
			DMSXmlList folderList=xmlResponse.createList("Folders","Folder");
			jsonArray=new JSONArray();

			JSONObject cabinetObject=new JSONObject();
			cabinetObject.put("CabinetName",sessionBean.getCabinetName());
			// The cabinet ID is always reported as "0".
			cabinetObject.put("CabinetID","0");
			JSONObject batching=new JSONObject();
			batching.put("NoOfRecordsFetched",xmlResponse.getVal("NoOfRecordsFetched"));
			batching.put("TotalNoOfRecords",xmlResponse.getVal("TotalNoOfRecords"));
			batching.put("MaximumHitCount",xmlResponse.getVal("MaximumHitCount"));
			JSONObject finalObject=new JSONObject();
			finalObject.put("CabinetInfo",cabinetObject);


			// The list is reset before iterating. Each pass ends with skip() to move to the next
			// folder, and the field loop below uses the same pattern.
			folderList.reInitialize();
			while(folderList.hasMoreElements())
			{
				JSONArray jsonFieldArray=new JSONArray();
				JSONObject jsonObject = new JSONObject();
				// i counts the fields of the current folder only. It is reset for each folder and
				// reported as NoOfFields.
				i=0;
				jsonObject.put("FolderIndex",folderList.getVal("FolderIndex"));
				jsonObject.put("FolderName",folderList.getVal("FolderName"));

				String creationDateTime=folderList.getVal("CreationDateTime");
				jsonObject.put("CreationDateTime",EWUtility.dateAndTimeWithOutMilliSec(creationDateTime,dateFormat));

				String revisedDateTime=folderList.getVal("RevisedDateTime");
				jsonObject.put("RevisedDateTime",EWUtility.dateAndTimeWithOutMilliSec(revisedDateTime,dateFormat));
				jsonObject.put("Owner",folderList.getVal("Owner"));


				String dataDefIndex = "";
				String dataDefName="";
				dataDefIndex=folderList.getVal("DataDefIndex");
				// A data-definition index of "0" means no data class and is shown as "None",
				// matching the "None#0" value handled on the input side.
				if(dataDefIndex.equalsIgnoreCase("0"))
				{
					dataDefName="None";
				}
				else
				{
					dataDefName=folderList.getVal("DataDefName");
				}
				jsonObject.put("DataDefIndex",dataDefIndex);
				jsonObject.put("DataDefName",dataDefName);
				String dataDefinition = folderList.getVal("DataDefinition");

				// Each folder's DataDefinition is itself an XML string, parsed on its own here to
				// list that folder's fields.
				DMSXmlResponse fieldResponse=new DMSXmlResponse(dataDefinition);

				DMSXmlList dataFieldList=fieldResponse.createList("Fields","Field");
				while(dataFieldList.hasMoreElements())
				{
					JSONObject jsonFieldObject = new JSONObject();
					i++;

					jsonFieldObject.put("FieldName",dataFieldList.getVal("IndexName"));
					String indexType=dataFieldList.getVal("IndexType");
					String indexValue=dataFieldList.getVal("IndexValue");
					// Date fields are rendered in the cabinet format without milliseconds; all
					// other field values are copied as they are.
					if(indexType.equalsIgnoreCase("D"))
					{
						jsonFieldObject.put("FieldValue",EWUtility.dateAndTimeWithOutMilliSec(indexValue,dateFormat));
					}
					else
						jsonFieldObject.put("FieldValue",indexValue);

					jsonFieldObject.put("FieldIndex",dataFieldList.getVal("IndexId"));
					jsonFieldObject.put("FieldType",indexType);
					jsonFieldArray.put(jsonFieldObject);
					dataFieldList.skip();

				}
				jsonObject.put("FieldArray",jsonFieldArray);
				jsonObject.put("NoOfFields",i);
				jsonArray.put(jsonObject);

				folderList.skip();

			}
			finalObject.put("FolderInfo",jsonArray);
			finalObject.put("BatchingInfo",batching);

			return finalObject.toString();
		}
		else
		{
			// Reached for any status other than "0"; a non-numeric status would make parseInt
			// throw instead.
			throw new EWException(xmlResponse.getVal("Error"),Integer.parseInt(xmlResponse.getVal("Status")));
		}

	}


	@Override
	public void initializeObject(HttpServletRequest request,EWSessionBean sessionBean,HttpSession session) throws Exception {
		// Both generate methods read these three fields, so this method must run before either of
		// them.
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;

		// OptionalParameters is a comma-separated list, and each token is added to
		// requiredParameters. A missing value, the literal "null" (in any case) or an empty string
		// adds nothing.
		String optionalParam = this.request.getParameter("OptionalParameters");
		if(optionalParam!=null && !"null".equalsIgnoreCase(optionalParam) && !"".equals(optionalParam))
		{
			StringTokenizer str = new StringTokenizer(optionalParam,",");
			while(str.hasMoreElements())
				requiredParameters.add((String)str.nextElement());
		}
	}
}
