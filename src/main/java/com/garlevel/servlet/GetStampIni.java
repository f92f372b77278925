/*
 * Builds and serves the stamp.ini that lists the stamps a logged-in user can use.
 * fetchCombinedStampFileName reads the admin stamp.ini and the user's own <username>.ini from the
 * cabinet's stamps/conf folder, or from the common one. It merges their bitmap titles and file
 * names, plus their text stamp sections, into a temporary stamps*.ini and returns only that file's
 * name. service calls it first, chooses between that file and plain stamp.ini, and falls back to
 * the common INI folder. It then reads the chosen file into memory, deletes the temporary file and
 * sends the bytes as "stamp.ini". An existing session holding "sessionBean" is needed, and every
 * exception is printed.
 */
package com.garlevel.servlet;

import com.garlevel.eworkstyle.supportbeans.EWContext;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class GetStampIni extends HttpServlet {
	private static final long serialVersionUID = 1L;

	public void init() throws ServletException {

	}

	/**
	 * Loads the whole file into memory using File.length. For a missing file the length is 0, the
	 * FileNotFoundException is printed and an empty stream is returned.
	 */
	private OutputStream getStampIni(String iniFilepath) throws Exception {
		ByteArrayOutputStream bos = null;
		File iniFile = new File(iniFilepath);
		if (iniFile.exists()) {
			bos = null;
		}
		byte[] fileBytes = new byte[(int) iniFile.length()];
		FileInputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(iniFile);
			fileInputStream.read(fileBytes);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			// An IOException from close is not caught and reaches the caller.
			if (fileInputStream != null)
				fileInputStream.close();
		}

		bos = new ByteArrayOutputStream(fileBytes.length);
		bos.write(fileBytes, 0, fileBytes.length);
		return bos;
	}

	/**
	 * to fetch combined stamps, header details from user.ini & stamp.ini, combine
	 * them
	 * 
	 * @param sessionBean
	 * @param genRSB
	 * @param boolStampFlag
	 * @return
	 * @throws IOException
	 * @throws Exception
	 */
	public String fetchCombinedStampFileName(EWSessionBean sessionBean, ResourceBundle genRSB, Boolean boolStampFlag)
			throws IOException, EWException, Exception {
		// The cabinet's EnableDisableOpAllFlag, "N" by default, is appended to every FileName
		// value as the enableOpalViewer query parameter that GetStampImage reads.
		String enableOpAll = EWSessionBean.getIniValue(sessionBean.getCabinetName(), "EnableDisableOpAllFlag", "N");
		String strAppendOpAllParam ="&enableOpalViewer="+enableOpAll;
		/* --- Sending StampFileName --- */
		String iniPath = null;
		String userIni = sessionBean.getLoggedInUser().getUserName() + ".ini";
		// The cabinet folder under the custom NGDB path is used when it exists. Otherwise both ini
		// files are read from, and the temporary file written to, the common INI stamps/conf
		// folder.
		iniPath = EWContext.getCustomNgdbConfigurationPath() + sessionBean.getCabinetName()
				+ "/stamps/conf/";
		File dir = new File(iniPath);
		if (!dir.exists()) {
			iniPath = EWContext.getIniConfigurationPath() + "stamps/conf/";
			dir = new File(iniPath);			
		}
		File adminStampIni = new File(dir, "stamp.ini");
		File userStampIni = new File(dir, userIni);
		int adminStampsCount = 0, userStampsCount = 0, adminTextStampCount = 0, userTextStampCount = 0,
				totalStampsCount = 0, txtstmpcount = -1;
		String adminTextStamp = "", userTextStamp = "", temp1, temp2;
		FileInputStream fr1 = null;
		BufferedReader br1 = null;
		FileInputStream fr2 = null;
		BufferedReader br2 = null;
		ArrayList titles = new ArrayList();
		ArrayList fileNames = new ArrayList();
		String tempFileName = "";
		boolean stampFlag = false;

		// if admin has created stamp.ini for certain user
		if (adminStampIni.exists() && adminStampIni.isFile()) {
			try {
				fr1 = new FileInputStream(adminStampIni);
				br1 = new BufferedReader(new InputStreamReader(fr1, "UTF-8"));
				temp1 = null;
				while ((temp1 = br1.readLine()) != null) {
					temp1 = temp1.trim();
					if (temp1.indexOf("[TextStamp") != -1) {
						txtstmpcount = -1;
					}
					// The "NoOfBmp..." and "NoOfText..." keys give the counts. A non-numeric value
					// makes parseInt throw, which the catch turns into the localized read error.
					if (temp1.startsWith("NoOfBmp")) {
						adminStampsCount = Integer.parseInt(temp1.substring(temp1.indexOf("=") + 1));
					}
					if (temp1.startsWith("NoOfText")) {
						adminTextStampCount = Integer.parseInt(temp1.substring(temp1.indexOf("=") + 1));
					}
					// A header sets the counter to -1 and the increment below brings it to 0, so a
					// Title on the line straight after "[TextStamp" is not collected. For example,
					// "[TextStamp1]" followed by "Title=Draft" keeps Draft out of the bitmap
					// titles.
					if (temp1.startsWith("Title") && txtstmpcount != 0) {
						titles.add(temp1.substring(temp1.indexOf("=") + 1));
					}
					if (temp1.startsWith("FileName")) {
						// Titles and file names are collected in file order, admin first, so index
						// i pairs them later.
						fileNames.add(temp1.substring(temp1.indexOf("=") + 1)+strAppendOpAllParam);
					}
					// Every trimmed line, headers included, is kept so the text stamp sections can
					// be cut out below.
					adminTextStamp += temp1 + "\n";
					txtstmpcount++;
				}
			} catch (Exception e) {
				// Any read or parse failure is replaced by the localized
				// Error_Reading_Stamp_Ini_File message.
				throw new Exception(genRSB.getString("Error_Reading_Stamp_Ini_File"));
			} finally {
				try {
					if (br1 != null)
						br1.close();
					if (fr1 != null)
						fr1.close();
				} catch (Exception ex) {
				}
			}
		}

		// if user has created stamp.ini for him/her
		if (userStampIni.exists() && userStampIni.isFile()) {
			try {
				fr2 = new FileInputStream(userStampIni);
				br2 = new BufferedReader(new InputStreamReader(fr2, "UTF-8"));
				temp2 = null;
				while ((temp2 = br2.readLine()) != null) {
					temp2 = temp2.trim();
					if (temp2.indexOf("[TextStamp") != -1) {
						txtstmpcount = -1;
					}
					if (temp2.startsWith("NoOfBmp")) {
						userStampsCount = Integer.parseInt(temp2.substring(temp2.indexOf("=") + 1));
					}
					if (temp2.startsWith("NoOfText")) {
						userTextStampCount = Integer.parseInt(temp2.substring(temp2.indexOf("=") + 1));
					}
					if (temp2.startsWith("Title") && txtstmpcount != 0) {
						titles.add(temp2.substring(temp2.indexOf("=") + 1));
					}
					if (temp2.startsWith("FileName")) {
						fileNames.add(temp2.substring(temp2.indexOf("=") + 1)+strAppendOpAllParam);
					}
					userTextStamp += temp2 + "\n";
					txtstmpcount++;
				}
			} catch (Exception e) {
				throw new Exception(genRSB.getString("Error_Reading_Stamp_Ini_File"));
			}
			finally {
				try {
					if (br2 != null)
						br2.close();
					if (fr2 != null)
						fr2.close();
				} catch (Exception ex) {
				}
			}
		}
		// A temporary file is made only when at least one bitmap or text stamp is counted.
		// Otherwise the method returns "".
		totalStampsCount = adminStampsCount + userStampsCount;
		if (totalStampsCount > 0 || userTextStampCount > 0 || adminTextStampCount > 0) // if total stamps are > 0
		{
			File tempDir = new File(iniPath);
			// createTempFile gives a unique "stamps...ini" name in the chosen folder. Only the
			// name is returned, so service rebuilds the folder itself.
			File tempFile = File.createTempFile("stamps", ".ini", tempDir);
			tempFile.getAbsolutePath();
			tempFileName = tempFile.getName();
			FileOutputStream fStream = new FileOutputStream(tempFile);
			String fileData = "";
			fileData += "[StampHeader]\n";
			fileData += "NoOfBmpStamps=" + totalStampsCount + "\n";
			stampFlag = true;
			// Writes totalStampsCount bitmap sections. If fewer Title or FileName lines were read
			// than the NoOfBmp totals add up to, get throws IndexOutOfBoundsException.
			for (int i = 0; i < totalStampsCount; i++) {
				fileData += "[BmpStamp" + (i + 1) + "]" + "\n";
				fileData += "Title=" + titles.get(i) + "\n";
				fileData += "FileName=" + fileNames.get(i) + "\n";
			}
			if (userTextStampCount > 0) {

				// The user's text stamps run from the first "[TextStamp" to the end when the last
				// "[BmpStamp" comes earlier. Otherwise they stop at the last "[BmpStamp". For
				// example, "[BmpStamp1]...[TextStamp1]..." keeps everything from "[TextStamp1]"
				// on.
				int si1 = userTextStamp.lastIndexOf("[BmpStamp");
				int si2 = userTextStamp.lastIndexOf("[TextStamp");
				if (si1 < si2) {
					userTextStamp = userTextStamp.substring(userTextStamp.indexOf("[TextStamp"));
				} else {
					userTextStamp = userTextStamp.substring(userTextStamp.indexOf("[TextStamp"), si1);
				}
			} else
				userTextStamp = "";

			if (adminTextStampCount > 0) {

				// The admin text uses the first "[BmpStamp" index. With no bitmap section si1 is
				// -1, which is below si2, so everything from the first "[TextStamp" to the end is
				// kept.
				int si1 = adminTextStamp.indexOf("[BmpStamp");
				int si2 = adminTextStamp.lastIndexOf("[TextStamp");
				if (si1 < si2) {
					adminTextStamp = adminTextStamp.substring(adminTextStamp.indexOf("[TextStamp"));
				} else {
					adminTextStamp = adminTextStamp.substring(adminTextStamp.indexOf("[TextStamp"), si1);
				}

			} else
				adminTextStamp = "";

			try {
				// Admin text sections come before the user's. A write failure is swallowed, and
				// the stream is still closed.
				fileData += adminTextStamp + userTextStamp;
				fStream.write(fileData.getBytes("UTF-8"));
			} catch (Exception e) {
			} finally {
				if (fStream != null)
					fStream.close();
			}
		}

		boolStampFlag = stampFlag;
		// An empty name tells the caller that no combined file was written.
		return tempFileName;
	}

	public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException {
		ServletOutputStream oStream = null;
		ByteArrayOutputStream boutStream = null;
		try {
			String inipath = "";
			// With no existing session, getSession(false) returns null, and the next line throws
			// into the catch.
			HttpSession session = request.getSession(false);
			EWSessionBean sessionBean = (EWSessionBean) session.getAttribute("sessionBean");
			ResourceBundle genRSB = null;

			genRSB = EWUtility.getResourceBundle(session, "odwebgen");
			// The combined file is created before any path is chosen, and is deleted below once it
			// has been read.
			String strTempStampIniFile = fetchCombinedStampFileName(sessionBean, genRSB, false);

			String strIsCloudEnv = request.getParameter("isCloudEnv");
			
			inipath = EWContext.getCustomNgdbConfigurationPath();

			String cabinetName = "";
			cabinetName = request.getParameter("cabinetName");
			String iniFilePath = null;

			// use combined ini file if exists
			if (strTempStampIniFile != null && !"".equals(strTempStampIniFile)) {
				// With isCloudEnv "Y" the combined file is looked for in the common INI folder.
				// Otherwise it is looked for under the custom path plus the cabinetName request
				// parameter.
				if(strIsCloudEnv != null && "Y".equals(strIsCloudEnv)){
					iniFilePath = EWContext.getIniConfigurationPath() + "/stamps/conf/" + strTempStampIniFile;				
				}
				else
					iniFilePath = inipath + cabinetName + "/stamps/conf/" + strTempStampIniFile;
			} else {

				iniFilePath = inipath + cabinetName + "/stamps/conf/" + "stamp.ini";
			}
			File iniFile = new File(iniFilePath);
			// Falls back when the chosen file is missing or under neither root. It tries the
			// combined file in the common folder first, then the common stamp.ini when there is no
			// combined name or no such file there.
			if (!iniFile.exists() || !(EWUtility.isWithin(new File(inipath), iniFile)
					|| EWUtility.isWithin(new File(EWContext.getIniConfigurationPath()), iniFile))) {
				// without a stamps folder of the cabinet's own, the combined ini is in the common one
				iniFilePath = EWContext.getIniConfigurationPath() + "stamps/conf/" + strTempStampIniFile;
				if (strTempStampIniFile == null || "".equals(strTempStampIniFile) || !new File(iniFilePath).exists())
					iniFilePath = EWContext.getIniConfigurationPath() + "stamps/conf/" + "stamp.ini";
			}
			oStream = response.getOutputStream();
			response.setContentType("application/octet-stream");
			response.setHeader("Content-Disposition", "attachment;filename=\"stamp.ini\"");
			// The file is read fully before the temporary copy is deleted, so the bytes outlive
			// the deletion.
			boutStream = (ByteArrayOutputStream) getStampIni(iniFilePath);
			byte[] bytes = boutStream.toByteArray();
			// the combined ini was made for this request alone
			if (strTempStampIniFile != null && !"".equals(strTempStampIniFile)) {
				// Only the name was returned, so the name is deleted in both candidate folders.
				// File.delete on the folder without it just returns false.
				new File(EWContext.getCustomNgdbConfigurationPath() + sessionBean.getCabinetName() + "/stamps/conf/" + strTempStampIniFile).delete();
				new File(EWContext.getIniConfigurationPath() + "stamps/conf/" + strTempStampIniFile).delete();
			}
			oStream.write(bytes);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
