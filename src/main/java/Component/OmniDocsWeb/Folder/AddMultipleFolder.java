/*
 * Creates nested folder paths under one parent folder, making only the segments that do not exist
 * yet. generateOutputParameterlist reads the parent index and an array of path strings from the
 * JSON request. It fetches the parent's properties once to get its full-text-search flag, then
 * resolves each path segment through getIDforName and adds folders from the first missing segment
 * onward. initializeObject must run first to supply the request and session bean.
 */
package Component.OmniDocsWeb.Folder;

import Component.ComponentBase;

import JSON.JSONArray;
import JSON.JSONException;
import JSON.JSONObject;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.io.IOException;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class AddMultipleFolder extends ComponentBase
{
	public void generateInputXml() throws Exception
	{

	}
	public String generateOutputParameterlist() throws Exception
	{

		JSONObject jsonObject = new JSONObject();
		DMSXmlResponse xmlResponse = null;
		boolean isFolderExist = true;

		try
		{
			jsonObject = new JSONObject(request.getAttribute("JSONRequest").toString());
			String parentFolderIndex = "";

			if (jsonObject.has("ParentFolderIndex"))
				parentFolderIndex = jsonObject.getString("ParentFolderIndex");

			JSONArray arrayOfFolder = null;

			if (jsonObject.has("ArrayOfFolders"))
				arrayOfFolder = jsonObject.getJSONArray("ArrayOfFolders");

			DMSInputXml inputXml = new DMSInputXml();

			String folderPropertyXml = inputXml.getGetFolderPropertyXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), sessionBean.getCurrentDateTime(),
					parentFolderIndex, "Y");
			String returnXml = sessionBean.execute(folderPropertyXml);
			DMSXmlResponse xmlResponseParent = new DMSXmlResponse(returnXml);
			String enableFts = xmlResponseParent.getVal("EnableFTSFlag");
			// Each entry is one path; backslashes become slashes, so "A\B" and "A/B" behave the
			// same.
			for (int j = 0; j < arrayOfFolder.length(); j++)
			{
				String folderName = arrayOfFolder.getString(j);
				folderName = folderName.trim().replace("\\", "/");
				String[] folderArray = folderName.split("/");
				// Every path starts again from the given parent and assumes its segments exist
				// until a lookup fails.
				String parentIndex = parentFolderIndex;
				String retXml = null;
				isFolderExist = true;
				for (int i = 0; i < folderArray.length; i++)
				{
					// Empty segments from leading, trailing or doubled slashes are skipped.
					if (folderArray[i] != null && !folderArray[i].equals(""))
					{
						String currentFolderId = "";

						// Walk existing folders until the first missing one; create the rest
						if (isFolderExist)
						{
							// For example, with "A/B/C" where only A exists, A's index becomes the
							// parent, the lookup for B fails, and B and C are then created without
							// further lookups.
							currentFolderId = getIDforName(sessionBean.getCabinetName(), sessionBean.getUserDbId(), "F", folderArray[i], parentIndex);

							if (!"-1".equals(currentFolderId) && !"".equals(currentFolderId))
							{
								isFolderExist = true;
								parentIndex = currentFolderId;
							}
							else
								isFolderExist = false;
						}
						if (!isFolderExist)
						{
							// Every new folder inherits the parent's EnableFTSFlag and is owned by
							// the logged-in user.
							retXml = sessionBean.execute(inputXml.getAddFolderXml(sessionBean.getCabinetName(), sessionBean.getUserDbId(), parentIndex, folderArray[i],
									null, "S", sessionBean.getImageVolId(), "G", "", "G", null, "", sessionBean.getLoggedInUser().getUserIndex()+"", "N", "",
									"", "Y", enableFts, null, null, null, null));

							DMSXmlResponse addResponse = new DMSXmlResponse(retXml);
							// The first failed AddFolder is kept for the result
							if (xmlResponse == null || xmlResponse.getVal("Status").equalsIgnoreCase("0"))
								xmlResponse = addResponse;
							// The new folder's index becomes the parent for the next segment of
							// the same path.
							parentIndex = addResponse.getVal("FolderIndex");
						}

					}
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			throw new IOException("Error parsing JSON request string");
		}

		// The first failed AddFolder response, else the last one, decides the result. When every
		// segment already existed, xmlResponse stays null and success is reported.
		if (xmlResponse != null && !xmlResponse.getVal("Status").equalsIgnoreCase("0"))
		{
			return new JSONObject().put("Status", xmlResponse.getVal("Error")).toString();
		}
		else
		{
			// On success the original request JSON is returned with a Success message added.
			jsonObject.put("Success", "Folder structure created Successfully");
		}

		return jsonObject.toString();

	}

	public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception
	{
		this.request = request;
		this.sessionBean = sessionBean;
		this.session = session;

		// OptionalParameters is a comma-separated list; each token is added to requiredParameters,
		// and null, "null" or an empty value adds nothing.
		String optionalParam = this.request.getParameter("OptionalParameters");

		if (optionalParam != null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals(""))
		{
			StringTokenizer tokenizer = new StringTokenizer(optionalParam, ",");

			while (tokenizer.hasMoreElements())
			{
				requiredParameters.add((String) tokenizer.nextElement());
			}
		}

	}

	/**
	 * Looks up an object's index by name under a parent; every caught failure returns "-1", which
	 * callers treat, like an empty index, as not existing.
	 */
	public String getIDforName(String sCabinet, String userDBId, String objectType, String objectname, String parentIndex)
	{
		try
		{
			String sInputXml = "";
			DMSInputXml dmsInputXml = new DMSInputXml();
			sInputXml = dmsInputXml.getGetIDFromNameXml(sCabinet, userDBId, objectType, objectname, parentIndex);
			String sOutputXml = sessionBean.execute(sInputXml);
			DMSXmlResponse oXMLResponse = new DMSXmlResponse(sOutputXml);
			return oXMLResponse.getVal("ObjectIndex");
		}
		catch (EWException e)
		{
			int ErrorCode = e.getErrorCode();
			// This error code returns "-1" without printing a stack trace; other failures print
			// one and fall through to the same "-1".
			if (ErrorCode == -50017)
			{
				return "-1";
			}

			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();

		}

		return "-1";

	}
}
