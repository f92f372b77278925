/*
 * Removes registered stamps from the logged-in user's stamp ini file and deletes their image
 * files. StampId in the request JSON lists the stamps to remove. The ini is rewritten line by
 * line: the stamp count is lowered, each matched section is dropped, and the remaining sections
 * are renumbered before the file is overwritten. The IDs are the section headers that
 * RegisteredStampList returns as stampId, for example [BmpStamp2].
 */
package Component.Stamp;

import Component.ComponentBase;

import JSON.JSONException;
import JSON.JSONObject;

import com.garlevel.eworkstyle.supportbeans.EWContext;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class DeleteStamps extends ComponentBase{

	@Override
	public void initializeObject(HttpServletRequest request,EWSessionBean sessionBean,HttpSession session) throws Exception
	{
		this.sessionBean =  sessionBean;
		this.request =  request;
		this.session = session;		
	}

	@Override
	public void generateInputXml() throws Exception
	{

	}

	@Override
	public String generateOutputParameterlist() throws Exception{
		String stampId = "";
		try {

			// Only JSONException is caught here. On bad JSON, stampId stays empty and yields no
			// IDs, so the ini is still rewritten with its count unchanged and its sections
			// renumbered.
			JSONObject inputJson = new JSONObject(request.getAttribute("JSONRequest").toString());
			stampId = inputJson.getString("StampId");
		} catch (JSONException e1) {

			e1.printStackTrace();
		} 
		ArrayList stampIdArray = new ArrayList();
		if(stampId != null)
		{
			String iniPath = null; 
			// IDs are separated by '#', so "[BmpStamp2]#[BmpStamp5]" gives two entries. Each entry
			// is compared case-insensitively with a trimmed header line, which means the brackets
			// are part of the ID.
			StringTokenizer st = new StringTokenizer(stampId, "#");
			while(st.hasMoreElements())
			{
				stampIdArray.add(st.nextToken());
			}

			iniPath = EWContext.getCustomNgdbConfigurationPath()+this.sessionBean.getCabinetName()+"/stamps/conf/";
			File dir = new File(iniPath);
			if(!dir.exists()){
				iniPath = EWContext.getIniConfigurationPath()+"stamps/conf/";
				dir = new File(iniPath);
			}

			String userIni = this.sessionBean.getLoggedInUser().getUserName()+".ini";
			File iniFile = new File(dir, userIni);
			FileInputStream fr = null;
			BufferedReader br = null;
			if(iniFile.exists() && iniFile.isFile())
			{
				String fileData = "";
				try{
					fr = new FileInputStream(iniFile);
					br = new BufferedReader(new InputStreamReader(fr, "UTF-8"));

					String temp = null;
					Vector tempVector = new Vector();

					boolean writeFlag  = true;
					int stampNo = 1;
					while((temp = br.readLine()) != null)
					{
						temp = temp.trim();
						if(temp.startsWith("NoOfBmp"))
						{
							// The count drops by the number of requested IDs, whether or not each
							// one matches a section; for example, NoOfBmpStamps=5 with two IDs
							// becomes NoOfBmpStamps=3.
							int stampsCount = Integer.parseInt(temp.substring(temp.indexOf("=")+1));
							stampsCount = stampsCount - stampIdArray.size();
							temp =  "NoOfBmpStamps="+stampsCount;

							writeFlag  = true;
						}

						else if(temp.startsWith("[BmpStamp"))
						{
							boolean inFor = false;
							for(int i =0 ; i < stampIdArray.size() ; i++)
							{
								String tempString = (String)stampIdArray.get(i);

								if(tempString==null || !temp.equalsIgnoreCase(tempString)){

									// The header stays as read until every requested ID has been
									// compared with it; a surviving section is renumbered below.
									writeFlag  = true;
								}

								else
								{
									String stampFilePath = "";


									stampFilePath = EWContext.getCustomNgdbConfigurationPath()+this.sessionBean.getCabinetName()+"/stamps/AllImages/";
									// The loop does not see the two lines after a matched header,
									// so they are never copied; this assumes the header is
									// followed by Title and then FileName.
									br.readLine(); // Title not needed

									//To read "FileName" and delete the respective file for the stamp selected by user to be deleted 
									String fileName = br.readLine();
									// 14 is the length of "stampFileName=", so the name is the
									// text up to the first '&'. If there is no '&', substring
									// throws and the method ends with
									// Error_Reading_Stamp_Ini_File.
									fileName = fileName.substring(fileName.indexOf("stampFileName=")+14, fileName.indexOf("&"));
									File stampFile = new File(stampFilePath,fileName);
									// Comparing canonical paths means a name that resolves outside
									// AllImages is left in place.
									File stampDir = new File(stampFilePath).getCanonicalFile();
									File stampParent = stampFile.getCanonicalFile().getParentFile();
									if(stampFile.exists() && stampDir.equals(stampParent)){
										stampFile.delete();
									}

									writeFlag  = false;
									inFor = true;
									//Computing StampNo values after deletion of that stamp.
									stampNo--;
									// The matched ID is removed so it is not compared again. The
									// decrement here and the increment after the loop leave
									// stampNo unchanged, so with sections 1, 2 and 3 and
									// [BmpStamp2] deleted, section 3 is written as [BmpStamp2].
									stampIdArray.remove(i);
									break;
								}
							}
							if(!inFor){
								temp = "[BmpStamp"+stampNo+"]";
								writeFlag  = true;
							}
							stampNo++;
						}
						else
						{
							writeFlag  = true;
						}
						if(writeFlag)
						{ 
							fileData = fileData + temp + "\n";
							writeFlag  = false;
						}				
					}
				}catch(Exception ex){
					// Any failure in the loop leaves the ini unwritten, but an image deleted
					// before the failure stays deleted.
					throw new Exception("Error_Reading_Stamp_Ini_File");
				}
				finally
				{
					try{
						if(br != null){
							br.close();
						}
						if(fr != null){
							fr.close();
						}

					}catch(Exception ex){}
				}
				if(fileData.length() > 0)
				{
					FileOutputStream fos = null;
					FileInputStream inFile = null;
					try{
						fos = new FileOutputStream(iniFile);
						fos.write(fileData.getBytes("UTF-8"));
						fos.flush();
						fos.close();
					}
					catch(Exception ex){
						throw new Exception("Error_Writing_Stamp_Ini_File");
					}finally{
						try{
							if(fos != null){
								fos.close();
							}
							if(inFile != null){
								inFile.close();
							}
						}catch(Exception ex){
							throw new Exception("Error_Writing_Stamp_Ini_File");
						}
					}
				}
			}
		}

		JSONObject jsonObj = new JSONObject();
		// The same status is returned when the ini file does not exist or when no ID matched.
		jsonObj.put("Status","Stamp UnRegistered Successfully");
		return jsonObj.toString();
	}
}
