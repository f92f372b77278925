/*
 * Lists the logged-in user's registered stamps as a JSON array, with an ID, a title and an image
 * URL for each stamp. The user's stamp ini is read into three-entry groups (header, title, URL).
 * Each group is stored by position and then emitted in file order. If the ini file is missing, the
 * result is an empty array.
 */
package Component.Stamp;

import Component.ComponentBase;

import JSON.JSONArray;
import JSON.JSONObject;

import com.garlevel.eworkstyle.supportbeans.EWContext;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class RegisteredStampList extends ComponentBase {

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

		JSONArray stampArray = new JSONArray();
		String stampPath = EWContext.getCustomNgdbConfigurationPath()+this.sessionBean.getCabinetName()+"/stamps/AllImages/";
		String userName = this.sessionBean.getLoggedInUser().getUserName();
		
		File dir = new File(stampPath);
		
		String iniPath = null;
		
		if((EWSessionBean.getIniValue("J2EE")).equals("0")){
			iniPath = EWSessionBean.getIniValue("StampIniPath");
		}else{
			iniPath = EWContext.getContextPath() + EWSessionBean.getIniValue("StampIniPath");
		}
		
		// Uses the per-cabinet configuration directory, or the global one when that does not
		// exist, as RegisterStamp does.
		iniPath = EWContext.getCustomNgdbConfigurationPath()+this.sessionBean.getCabinetName()+"/stamps/conf/";
		dir = new File(iniPath);
		if(!dir.exists()){
			iniPath = EWContext.getIniConfigurationPath()+"stamps/conf/";
			dir = new File(iniPath);
		}
		String userIni = this.sessionBean.getLoggedInUser().getUserName()+".ini";
		File iniFile = new File(dir, userIni);
		FileInputStream fr = null;
		BufferedReader br = null;
		
		HashMap stampMap = new HashMap();
		
		if(iniFile.exists() && iniFile.isFile()){
			try{
				fr = new FileInputStream(iniFile);
				br = new BufferedReader(new InputStreamReader(fr, "UTF-8"));

				String temp = null;
				Vector v = new Vector();

				/* 
				 * Reading iniFile to extract FileName and Title for particular respective BmpStamp.
				 * BmpStamp has to be same for ex. [BmpStamp1] data to be extracted
				 * [BmpStamp1] 
				 * Title=SampleStamp1
				 * FileName=http://webserver.example:8080/omnidocs/servlet/GetStampImage?stampFileName=stm1BBe23.tif&cabinetName=cabinet1
				 */

				while((temp = br.readLine())!=null)
				{
					// Lines are tested before trimming, so a header with leading whitespace is not
					// recognised. The [StampHeader] and NoOfBmpStamps lines match neither branch
					// and are skipped.
					if(temp.startsWith("[BmpStamp"))
					{
						// A group is stored only if it holds exactly three entries when the next
						// header arrives or the file ends. This relies on each header being
						// followed by one Title line and one FileName line.
						if(v.size()==3)
						{
							// Keys are the map size as text ("0", "1", ...), so the loop below
							// reads the groups back in file order whatever order the HashMap
							// keeps.
							stampMap.put(stampMap.size()+"", v);
							v = new Vector();
						}
						v.add(temp.trim());
					}
					else if (temp.startsWith("Title") || temp.startsWith("FileName") )
					{
						v.add(temp.trim().substring(temp.indexOf("=")+1));
					}
				}

				if(v.size()==3)
				{
					stampMap.put(stampMap.size()+"", v);
				}

				String stampId = "";
				String stampTitle = "";
				String stampURL = "";

				// Adding stampId,StampTitle and STampURL into JsonArray
				for(int i=0;i<stampMap.size();i++)
				{
					Vector stampDataVector =  (Vector)stampMap.get(i+"");

					if(stampDataVector != null)
					{
						JSONObject jsonObject =  new JSONObject();
						// stampId is the trimmed header, such as [BmpStamp1], which is the form
						// DeleteStamps expects in StampId.
						stampId = stampDataVector.elementAt(0)+"";
						stampTitle = stampDataVector.elementAt(1)+"";
						stampURL = stampDataVector.elementAt(2)+"";
						// The cabinet name and the custom configuration path are appended again as
						// query parameters, and here the path is not URL-encoded.
						stampURL = stampURL+"&cabinetName="+this.sessionBean.getCabinetName()+"&iniPath="+EWContext.getCustomNgdbConfigurationPath();
						
						jsonObject.put("stampId", stampId);
						jsonObject.put("stampTitle", stampTitle);
						jsonObject.put("stampURL", stampURL);
						stampArray.put(jsonObject);
					}

				}
			}catch(Exception ex){
				// Any read or parse failure reaches the caller only as
				// Error_Reading_Stamp_Ini_File.
				throw new Exception("Error_Reading_Stamp_Ini_File");
			}finally{
				try{
					if(br != null){
						br.close();
					}
					if(fr != null){
						fr.close();
					}
				}catch(Exception ex){
					throw new Exception("Error_Reading_Stamp_Ini_File");
				}
			}
		}
		return stampArray.toString();
	}
}
