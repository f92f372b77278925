/*
 * Merges the shared stamp.ini and the logged-in user's own ini into a new temporary stamp ini and
 * returns its file name as JSON. generateOutputParameterlist calls fetchCombinedStampFileName.
 * That method scans both files line by line, collecting bitmap-stamp titles and file names and
 * keeping each file's raw text. It then writes a [StampHeader] with the summed bitmap count,
 * renumbered [BmpStamp] sections, and the text-stamp sections cut from the shared file followed by
 * the user's. initializeObject must run first because the fetch reads sessionBean. When neither
 * file declares any stamps, nothing is written and the returned name is empty.
 */
package Component.OmniDocsWeb.Stamp;

import Component.ComponentBase;

import JSON.JSONObject;

import com.garlevel.eworkstyle.supportbeans.EWContext;
import com.garlevel.eworkstyle.supportbeans.EWException;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/* This Class is used to combine the stamps from stamp.ini and the
   logged in user's stamp ini into a temporary stamp ini file
 */
public class GetCombinedStampFileName extends ComponentBase
{

    @Override
    public void generateInputXml() throws Exception
    {
        return ;
    }

    @Override
    public String generateOutputParameterlist() throws Exception
    {
        boolean boolStampFlag = false;
        String stampFileName = "";
        // The returned name is empty when no stamps are declared, so the JSON then carries an
        // empty stampFileName.
        stampFileName = fetchCombinedStampFileName(boolStampFlag);
        JSONObject outJsonObject = new JSONObject();
        outJsonObject.put("stampFileName", stampFileName);
        return outJsonObject.toString();
    }

    @Override
    public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception
    {
        // fetchCombinedStampFileName reads sessionBean, so these fields must be set before
        // generateOutputParameterlist runs.
        this.request = request;
        this.sessionBean = sessionBean;
        this.session = session;
    }

    public String fetchCombinedStampFileName(Boolean boolStampFlag) throws IOException, EWException, Exception
    {
        sessionBean.MakeUniqueNumber();
        String enableOpAll = EWSessionBean.getIniValue(sessionBean.getCabinetName(), "EnableDisableOpAllFlag", "N");
        // This suffix is appended to every collected FileName value; for example "a.bmp" becomes
        // "a.bmp&enableOpalViewer=N" when the ini key is absent.
        String strAppendOpAllParam = "&enableOpalViewer=" + enableOpAll;
        File stampIniFile = null;
        String iniPath = null;
        String userIni = sessionBean.getLoggedInUser().getUserName() + ".ini";

        // The cabinet-specific stamps folder is preferred, with the global configuration folder as
        // the fallback; both stamp.ini and the user's ini are looked up in whichever folder is
        // chosen, and the temporary file is created there too.
        iniPath = EWContext.getCustomNgdbConfigurationPath() + sessionBean.getCabinetName() + "/stamps/conf/";

        File dir = new File(iniPath);
        if (!dir.exists())
        {
            iniPath = EWContext.getIniConfigurationPath() + "stamps/conf/";
            dir = new File(iniPath);
        }

        stampIniFile = new File(dir, "stamp.ini");
        File userStampIniFile = new File(dir, userIni);
        int NOOFBmpStamps = 0;
        int NOOFUserStamp = 0;

        int NOOFTextStamps = 0;
        int NOOFTextUserStamp = 0;



        String temp1 = null;
        // Counts lines since the last [TextStamp header: the header resets it to -1 and the
        // increment at the loop end makes it 0, so a Title line directly after that header is kept
        // out of the bitmap title list. It is not reset between the two files.
        int txtstmpcount = -1;
        String adminTextStamp = "";
        String userTextStamp = "";

        FileInputStream fr1 = null;
        BufferedReader br1 = null;
        FileInputStream fr2 = null;
        BufferedReader br2 = null;

        int NOOFStamps = 0;

        ArrayList titles = new ArrayList();
        ArrayList fileNames = new ArrayList();
        String fileName = "";

        boolean stampFlag = false;
        if ((stampIniFile.exists()) && (stampIniFile.isFile()))
        {
            try
            {
                fr1 = new FileInputStream(stampIniFile);
                br1 = new BufferedReader(new InputStreamReader(fr1, "UTF-8"));
                while ((temp1 = br1.readLine()) != null)
                {
                    temp1 = temp1.trim();
                    if (temp1.indexOf("[TextStamp") != -1)
                    {
                        txtstmpcount = -1;
                    }

                    if (temp1.startsWith("NoOfBmp"))
                    {
                        // A non-numeric count makes parseInt throw; that is caught below and
                        // reported as the generic read error.
                        NOOFBmpStamps = Integer.parseInt(temp1.substring(temp1.indexOf("=") + 1));
                    }
                    if (temp1.startsWith("NoOfText"))
                    {
                        NOOFTextStamps = Integer.parseInt(temp1.substring(temp1.indexOf("=") + 1));
                    }
                    // Titles and file names are appended in reading order, shared file first and
                    // then the user's, so index i pairs the i-th Title with the i-th FileName.
                    if (temp1.startsWith("Title") && txtstmpcount != 0)
                    {
                        titles.add(temp1.substring(temp1.indexOf("=") + 1));
                    }

                    if (temp1.startsWith("FileName"))
                    {
                        fileNames.add(temp1.substring(temp1.indexOf("=") + 1) + strAppendOpAllParam);
                    }

                    // The whole trimmed file is kept so its text-stamp sections can later be cut
                    // out as raw text.
                    adminTextStamp += temp1 + "\n";
                    txtstmpcount++;
                }
            }

            catch (Exception ex)
            {
                // Every read or parse failure is reported under this one message key, and the
                // original cause is not attached.
                throw new Exception("Error_Reading_Stamp_Ini_File");
            }
            finally
            {
                // Close failures are ignored so they cannot replace a result or an exception
                // already produced.
                try
                {
                    if (br1 != null)
                    {
                        br1.close();
                    }
                    if (fr1 != null)
                    {
                        fr1.close();
                    }
                }
                catch (Exception closeException)
                {
                }
            }

        }



        // The user's file is parsed the same way, but its counts go to separate variables and its
        // titles and file names follow the shared ones.
        if ((userStampIniFile.exists()) && (userStampIniFile.isFile()))
        {
            try
            {
                fr2 = new FileInputStream(userStampIniFile);
                br2 = new BufferedReader(new InputStreamReader(fr2, "UTF-8"));
                while ((temp1 = br2.readLine()) != null)
                {
                    temp1 = temp1.trim();
                    if (temp1.indexOf("[TextStamp") != -1)
                    {
                        txtstmpcount = -1;
                    }

                    if (temp1.startsWith("NoOfBmp"))
                    {
                        NOOFUserStamp = Integer.parseInt(temp1.substring(temp1.indexOf("=") + 1));
                    }
                    if (temp1.startsWith("NoOfText"))
                    {
                        NOOFTextUserStamp = Integer.parseInt(temp1.substring(temp1.indexOf("=") + 1));
                    }
                    if (temp1.startsWith("Title") && txtstmpcount != 0)
                    {
                        titles.add(temp1.substring(temp1.indexOf("=") + 1));
                    }

                    if (temp1.startsWith("FileName"))
                    {
                        fileNames.add(temp1.substring(temp1.indexOf("=") + 1) + strAppendOpAllParam);
                    }

                    userTextStamp += temp1 + "\n";
                    txtstmpcount++;

                }
            }

            catch (Exception ex)
            {
                throw new Exception("Error_Reading_Stamp_Ini_File");
            }
            finally
            {
                try
                {
                    if (br2 != null)
                    {
                        br2.close();
                    }
                    if (fr2 != null)
                    {
                        fr2.close();
                    }
                }
                catch (Exception closeException)
                {
                }
            }

        }

        // Only bitmap counts are summed, because bitmap sections are renumbered while text
        // sections are copied as whole blocks.
        NOOFStamps = NOOFBmpStamps + NOOFUserStamp;

        if (NOOFStamps > 0 || NOOFTextUserStamp > 0 || NOOFTextStamps > 0)
        {
            File temp = new File(iniPath);
            // The temporary file is created in the chosen stamps folder with a name such as
            // "stamps<digits>.ini" and is removed when the JVM exits.
            File tempStampIniFile = File.createTempFile("stamps", ".ini", temp);
            tempStampIniFile.deleteOnExit();

            String strStampFilePath = tempStampIniFile.getAbsolutePath();
            fileName = tempStampIniFile.getName();


            FileOutputStream fStream = new FileOutputStream(tempStampIniFile);

            String fileData = "";
            fileData += "[StampHeader]\n";
            fileData += "NoOfBmpStamps=" + NOOFStamps + "\n";
            stampFlag = true;
            // Example: shared NoOfBmpStamps=2 and user NoOfBmpStamps=1 give [BmpStamp1] to
            // [BmpStamp3], taking the first three collected titles and file names. If fewer were
            // collected than declared, get throws IndexOutOfBoundsException.
            for (int i = 0; i < NOOFStamps; i++)
            {
                fileData += "[BmpStamp" + (i + 1) + "]" + "\n";
                fileData += "Title=" + titles.get(i) + "\n";
                fileData += "FileName=" + fileNames.get(i) + "\n";
            }

            if (NOOFTextUserStamp > 0)
            {
                // The user's block starts at its first [TextStamp header. If the last [BmpStamp
                // header comes before the last [TextStamp header (or is absent, giving -1), the
                // block runs to the end; otherwise it stops at that [BmpStamp header.
                int si1 = userTextStamp.lastIndexOf("[BmpStamp");
                int si2 = userTextStamp.lastIndexOf("[TextStamp");
                if (si1 < si2)
                {
                    userTextStamp = userTextStamp.substring(userTextStamp.indexOf("[TextStamp"));
                }
                else
                {
                    userTextStamp = userTextStamp.substring(userTextStamp.indexOf("[TextStamp"), si1);
                }
            }
            else
            {
                // Text sections are dropped when NoOfTextStamps is missing or zero, even if
                // [TextStamp sections exist.
                userTextStamp = "";
            }

            if (NOOFTextStamps > 0)
            {
                // Unlike the user case, this uses the first [BmpStamp header. When bitmap sections
                // precede the text ones, the text block runs to the end of the shared file.
                int si1 = adminTextStamp.indexOf("[BmpStamp");
                int si2 = adminTextStamp.lastIndexOf("[TextStamp");
                if (si1 < si2)
                {
                    adminTextStamp = adminTextStamp.substring(adminTextStamp.indexOf("[TextStamp"));
                }
                else
                {
                    adminTextStamp = adminTextStamp.substring(adminTextStamp.indexOf("[TextStamp"), si1);
                }

            }
            else
            {
                adminTextStamp = "";
            }
            try
            {
                // The text sections of the shared file come before the user's, with their section
                // names kept exactly as in the source files.
                fileData += adminTextStamp + userTextStamp;


                // A failed write is not reported, and the caller still receives the file name.
                fStream.write(fileData.getBytes("UTF-8"));
            }
            catch (Exception ex)
            {
            }
            finally
            {
                if (fStream != null)
                {
                    fStream.close();
                }
            }
        }
        boolStampFlag = stampFlag;
        // This is the temporary file's bare name, not its path; it is empty when no stamps were
        // found.
        return fileName;
    }
}
