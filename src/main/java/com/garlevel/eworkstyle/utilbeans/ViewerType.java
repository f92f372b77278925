/*
 * Picks a viewer for a document extension from INI settings. The "viewer" key lists viewers
 * separated by commas, and each viewer's own key lists the extensions it handles, or "all". When
 * several viewers claim an extension, the later one in the list wins. A viewer whose list is
 * exactly "all" is returned at once for every extension. With no match, docType "I" or "N" chooses
 * a default viewer; any other docType returns null.
 */
package com.garlevel.eworkstyle.utilbeans;

import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.util.HashMap;

public class ViewerType {


		
		public String  getViewerType(String docExt,String docType)
		{
			
			String viewerList = "";
			String supportedDocExtList = "";
			String viewerType = "";
			String[] viewerListArr = null;
			String[] supportedDocExtArr = null;
			HashMap viewerMap = new HashMap();
			
			viewerList = EWSessionBean.getIniValue( "viewer", "NEWGENViewer"); 
			
			// With viewers "v1,v2", v1 listing "pdf,tif" and v2 listing "all": pdf and tif map to
			// v1, then v2 is returned for every extension.
			if(viewerList.indexOf(",") != -1)
			{
				viewerListArr = viewerList.split(",");
				for(int i=0; i< viewerListArr.length; i++)
				{
					// A viewer with no key gets "NoSupport", which is then stored as an extension
					// key.
					supportedDocExtList = EWSessionBean.getIniValue( viewerListArr[i], "NoSupport");
					// "all" counts only as the whole list, so in "all,pdf" it is stored as an
					// extension key named "all".
					if(supportedDocExtList.indexOf(",") != -1)
					{
						supportedDocExtArr = supportedDocExtList.split(",");
						for(int j=0; j< supportedDocExtArr.length; j++)
							viewerMap.put(supportedDocExtArr[j],viewerListArr[i]);	
					}
					else
					{
						if(supportedDocExtList.equalsIgnoreCase("all"))
							return viewerListArr[i];
						else
							viewerMap.put(supportedDocExtList,viewerListArr[i]);
					}
				}
			}
			else
			{
				supportedDocExtList = EWSessionBean.getIniValue( viewerList, "NoSupport");
				if(supportedDocExtList.indexOf(",") != -1)
				{
					supportedDocExtArr = supportedDocExtList.split(",");
					for(int j=0; j< supportedDocExtArr.length; j++)
						viewerMap.put(supportedDocExtArr[j],viewerList);
				}
				else
				{
					if(supportedDocExtList.equalsIgnoreCase("all"))
						return viewerList;
					else
						viewerMap.put(supportedDocExtList,viewerList);
				}
			}
	
		// Lookup is exact and case-sensitive, and entries are not trimmed, so "pdf, tif" stores "
		// tif" with a leading space.
		viewerType = (String) viewerMap.get(docExt);
		
			
		if(viewerType == null && docType.equalsIgnoreCase("I"))
			viewerType = "docviewapl_main";
		else if(viewerType == null && docType.equalsIgnoreCase("N"))
			viewerType = "nonimagedocview_main";
		
		return viewerType;
		
		}
	
	
	

}
