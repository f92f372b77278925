/*
 * Saves each part of a multipart upload as a stamp image and appends a matching section to the
 * logged-in user's stamp ini file. Each part's bytes go to a new stm*.tif file. The ini is then
 * read, its count raised, and a numbered [BmpStamp] section added with a Title and a FileName URL
 * that points at the saved image, after which the file is rewritten. DeleteStamps later extracts
 * stampFileName from that URL, and RegisteredStampList lists the Title and FileName lines.
 */
package Component.Stamp;

import Component.ComponentBase;

import JSON.JSONObject;

import com.garlevel.eworkstyle.supportbeans.EWContext;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class RegisterStamp extends ComponentBase{

	@Override
	public void initializeObject(HttpServletRequest request,EWSessionBean sessionBean,HttpSession session) throws Exception 
	{
		this.sessionBean = sessionBean;
		this.request = request;
		this.session = session;
	}

	@Override
	public void generateInputXml() throws Exception
	{		

	}

	@Override
	public String generateOutputParameterlist() throws Exception {

		// lines is not reset between parts, so when a second part in the same request is processed
		// it already holds the first part's line count.
		int lines = 0;
		
		String userName = this.sessionBean.getLoggedInUser().getUserName();
		String stampTitle = "";
		try {
			// Form fields and file parts are treated alike, and each one becomes a stamp.
			List<FileItem> items = new ServletFileUpload(new DiskFileItemFactory()).parseRequest(request);
			for (FileItem item : items) 
			{
				String stampPath = EWContext.getCustomNgdbConfigurationPath()+this.sessionBean.getCabinetName()+"/stamps/AllImages/";
				
				File dir = new File(stampPath);
				if(!dir.exists()){
					stampPath = EWContext.getIniConfigurationPath()+"stamps/AllImages/";
				}
				
				// createTempFile creates a new file under a unique name in the chosen directory,
				// so an upload never overwrites an existing image.
				File stampFile = File.createTempFile("stm", ".tif",new File(stampPath)); 
				InputStream fileContent = item.getInputStream();
				
				// The part's field name, not its file name, becomes the title. Line breaks are
				// turned into spaces so a title cannot add lines to the ini.
				stampTitle = item.getFieldName();
				if(stampTitle != null){
					stampTitle = stampTitle.replaceAll("[\\r\\n]", " ");
				}
				String iniPath = null;
				try
				{
					if(fileContent != null){
						FileUtils.writeByteArrayToFile(stampFile,  IOUtils.toByteArray(fileContent));
						
						if((EWSessionBean.getIniValue("J2EE")).equals("0")){
							iniPath = EWSessionBean.getIniValue("StampIniPath");
						}else{
							iniPath = EWContext.getContextPath() + EWSessionBean.getIniValue("StampIniPath");
						}
						
						// Uses the per-cabinet configuration directory, or the global one when
						// that does not exist; DeleteStamps and RegisteredStampList make the same
						// choice.
						iniPath = EWContext.getCustomNgdbConfigurationPath()+this.sessionBean.getCabinetName()+"/stamps/conf/";
						dir = new File(iniPath);
						if(!dir.exists()){
							iniPath = EWContext.getIniConfigurationPath()+"stamps/conf/";
							dir = new File(iniPath);
						}
						
						String stampIniName = userName + ".ini";
						File iniFile = new File(dir, stampIniName);

						FileInputStream fr = null;
						BufferedReader br = null;
						String fileData = "";
						
						int stampNo = 0;
						boolean newFile = true;
						// Creating the file when it is absent lets a first registration follow the
						// same read-and-rewrite path; an empty file leaves newFile true.
						iniFile.createNewFile();
						
						if(iniFile.exists() && iniFile.isFile())
						{
							try{
								fr = new FileInputStream(iniFile);
								br = new BufferedReader(new InputStreamReader(fr, "UTF-8"));

								String temp = null;
								while((temp = br.readLine()) != null)
								{
									newFile = false;
									lines++;
									temp = temp.trim();
									if(temp.startsWith("NoOfBmp"))
									{
										int stampsCount = Integer.parseInt(temp.substring(temp.indexOf("=")+1));
										stampsCount = stampsCount + 1;
										temp =  "NoOfBmpStamps="+stampsCount;
									}
									else if(temp.startsWith("[BmpStamp"))
									{	
										stampNo++;
									}
									
									fileData = fileData + temp + "\n";
								}
							}catch(Exception ex){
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

							// An empty file, or one with a single line, is replaced by a fresh
							// header with a count of 1 before the new section is added.
							if(newFile || lines==1)
							{
								fileData = "";
								fileData = fileData + "[StampHeader]" + "\n";
								fileData = fileData + "NoOfBmpStamps=1" + "\n";
							}

							//To amend the stamp numbering in the ini
							
							stampNo = stampNo+1;
							// For example, a file with [BmpStamp1] and [BmpStamp2] gives stampNo
							// 2, so [BmpStamp3] is appended and NoOfBmpStamps went from 2 to 3
							// during the read. An empty file gives [BmpStamp1].
							fileData = fileData+"[BmpStamp"+stampNo+"]"+"\n";
							fileData = fileData+"Title="+stampTitle+"\n";
							String protocol = this.sessionBean.getProtocol();
							String hostIp ="";						
							if(EWSessionBean.getIniValue(this.sessionBean.getCabinetName(), "EnableCloud", "N").equals("Y")){
								hostIp=EWSessionBean.getIniValue(this.sessionBean.getCabinetName(), "webserverhost", "127.0.0.1");
							} else {
								InetAddress iadr = InetAddress.getLocalHost();
								hostIp = iadr.getHostAddress();								}

							// The URL joins the session protocol, the request's server name and
							// port, the ContextName ini value, the image file name, the cabinet
							// name and the URL-encoded custom configuration path. stampFileName
							// must be followed directly by '&' for DeleteStamps to read it. This
							// line has no trailing newline, and readLine still returns it.
							fileData = fileData+"FileName="+protocol+"://"+request.getServerName()+":"+request.getServerPort()+"/"+
								EWSessionBean.getIniValue(this.sessionBean.getCabinetName(), "ContextName", "omnidocs")+"/servlet/GetStampImage?stampFileName="+stampFile.getName()+"&cabinetName="+this.sessionBean.getCabinetName()+"&iniPath="+URLEncoder.encode(EWContext.getCustomNgdbConfigurationPath());
										
							if(fileData.length() > 0)
							{
								FileOutputStream fos1 = null;
								String mpMasterFilePath = "";
								try{
									fos1 = new FileOutputStream(iniFile);
									byte[] utf8BOM = new byte[3];
									utf8BOM[0] = (byte) 0xef;
									utf8BOM[1] = (byte) 0xbb;
									utf8BOM[2] = (byte) 0xbf;

									// The three utf8BOM bytes go ahead of the UTF-8 text.
									fos1.write(utf8BOM);
									fos1.write(fileData.getBytes("UTF-8"));
									fos1.flush();
								}
								catch(Exception ex){
									throw new Exception("Error_Writing_Stamp_Ini_File");
								}
								finally{
									try{
										if(fos1 != null){
											fos1.close();
										}
									}catch(Exception ex){
										throw new Exception("Error_Writing_Stamp_Ini_File");
									}
								}
							}
						}
					}
				}catch(Exception ex){
					// Every failure for a part, including the reading and writing errors above,
					// reaches the caller as Error_Uploading_Stamp. An image already written for
					// that part stays on disk.
					throw new Exception("Error_Uploading_Stamp");
				}
			}
		}
		catch(Exception e){
			throw e;
		}

		JSONObject jsonObj = new JSONObject();
		jsonObj.put("Status","Stamp Registered Successfully");
		return jsonObj.toString();
	}
}
