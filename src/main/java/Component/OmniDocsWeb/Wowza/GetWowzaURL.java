/*
 * Builds a playback URL for a stored document and returns it, together with its URL-encoded form,
 * as JSON. Document fields are read from the JSONRequest attribute. When the cabinet's
 * VideoStreaming ini flag is "N" (the default), the URL points at the application's own
 * getdocstream servlet. Otherwise GetFileName_MT supplies the stored file name and volume label,
 * and the URL targets the streaming server: the configured protocol for flv, an HTTP f4m manifest
 * for other types. On success the input JSON is echoed back with Success, URL and EncodedURL
 * added. Other failures yield only a Status error. initializeObject must run first.
 */
package Component.OmniDocsWeb.Wowza;

import Component.ComponentBase;

import ISPack.CPISDocumentTxn;
import ISPack.ISUtil.JPISException;

import JSON.JSONException;
import JSON.JSONObject;

import Jdts.DataObject.JPDBString;

import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/* This class is used to get the Wowza URL.
 */
public class GetWowzaURL extends ComponentBase
{
    @Override
    public void generateInputXml() throws Exception
    {
    }

    @Override
    public String generateOutputParameterlist() throws Exception
    {
        String error = "";
        boolean isFolderExist = true;
        String encodeUrl = null;
        String url = "";
        String docName = "";
        String docExt = "";
        String docId = "";
        String folderId = "";
        JSONObject jsonInput = new JSONObject();
        try{
            jsonInput = new JSONObject(request.getAttribute("JSONRequest").toString());
            String doctype = "";
            // Missing keys leave the fields as empty strings, which then appear empty in the URL.
            if (jsonInput.has("docName"))
            {
                docName = jsonInput.getString("docName");
            }

            if (jsonInput.has("docExt"))
            {
                docExt = jsonInput.getString("docExt");
            }

            if (jsonInput.has("docId"))
            {
                docId = jsonInput.getString("docId");
            }

            if (jsonInput.has("folderId"))
            {
                folderId = jsonInput.getString("folderId");
            }
            
            if (jsonInput.has("docType"))
            {
                doctype = jsonInput.getString("docType");
            }
            
            String ImgCabinetName = sessionBean.getImgSrvrCabName();
            String VolId = "";
            if (jsonInput.has("VolId"))
            {
                VolId = jsonInput.getString("VolId");
            }

            String ImageId = "";
            if (jsonInput.has("ImageId"))
            {
                ImageId = jsonInput.getString("ImageId");
            }
            int SiteId = sessionBean.getPrefSiteId();
            // A non-positive preferred site falls back to site 1.
            if (SiteId <= 0)
            {
                SiteId = 1;
            }
            String videoStreamingProtocol = EWSessionBean.getIniValue(this.sessionBean.getCabinetName(), "VideoStreamingProtocol", "rtmp");
            String videoStreamingIP = EWSessionBean.getIniValue(this.sessionBean.getCabinetName(), "VideoStreamingIP", "127.0.0.1");
            String videoStreamingPort = EWSessionBean.getIniValue(this.sessionBean.getCabinetName(), "VideoStreamingPort", "1935");
            String videoStreaming = EWSessionBean.getIniValue(this.sessionBean.getCabinetName(), "VideoStreaming", "N");
            JPDBString oSiteName = new JPDBString();
            JPDBString fileName = new JPDBString();
            JPDBString label = new JPDBString();
            // Only the exact value "N" selects the servlet URL; any other value, including "n",
            // selects streaming.
            if("N".equals(videoStreaming))
            {
                url =sessionBean.getProtocol()+"://" + request.getServerName() + ":" +request.getServerPort()+"/";
                // The session id is carried in the path through the ;jsessionid parameter, ahead
                // of the query string.
                url += EWSessionBean.getIniValue(this.sessionBean.getCabinetName(), "ContextName", "omnidocs")+"/"+"servlet/getdocstream;jsessionid="+session.getId()+"?";

                // Everything after '#' is a URL fragment, so toolbar and navpanes reach the
                // client-side viewer rather than the servlet.
                url += "ImgCabinetName=" + ImgCabinetName + "&JtsIpAdd=" + sessionBean.getJtsIpAddress() + "&JtsPort=" + sessionBean.getJtsPort() + "&VolId=" + VolId + "&SiteId=" + SiteId + "&ImageId=" + ImageId + "&DocId=" + docId + "&docExt=" + docExt + "&Option=" + "DocView" + "&PageNo=1&FolderId=" + folderId + "&J2EE=" + EWSessionBean.getIniValue("J2EE") + "&bAllow=true&bAssembly=false&bPrinting=false&docType="+doctype+"&#toolbar=0&navpanes=";

            }
            else
            {
                // VolId and ImageId must be numeric here; empty values throw
                // NumberFormatException, which ends up in the Status error. fileName and label are
                // read afterwards as output values.
                CPISDocumentTxn.GetFileName_MT(null, sessionBean.getJtsIpAddress(), Short.parseShort(sessionBean.getJtsPort()), ImgCabinetName, new Short(Short.parseShort("" + SiteId)), new Short(Short.parseShort(VolId)), Integer.valueOf(ImageId), "", oSiteName, fileName, label);

                // Only the two exact spellings "flv" and "FLV" choose the configured protocol.
                if("flv".equals(docExt) || "FLV".equals(docExt))
                {
                    url=videoStreamingProtocol+"://"+videoStreamingIP+":"+videoStreamingPort+"/"+label.value+"/"+EWUtility.getDocExtension(docExt)+":"+fileName.value;
                }
                else
                {
                    // Non-flv files always use http, whatever the protocol setting, and point at
                    // the f4m manifest.
                    url = "http://"+videoStreamingIP+":"+videoStreamingPort+"/"+label.value+"/"+EWUtility.getDocExtension(docExt)+":"+fileName.value+"/manifest.f4m";
                }

            }
            // The single-argument encode uses the platform default charset.
            encodeUrl = URLEncoder.encode(url);
        }catch ( JSONException ex){
            ex.printStackTrace();
            // Only JSON parse errors escape as an exception; every other failure becomes a Status
            // error below.
            throw new IOException("Error parsing JSON request string");
        }
        catch (JPISException ex) {
            ex.printStackTrace();
            error = ex.toString();
        } catch (Exception ex){
            ex.printStackTrace();
            error = ex.toString();
        }
        // encodeUrl stays null only when an exception was caught before encoding.
        if (encodeUrl == null)
        {
            JSONObject jsonFailureOut = new JSONObject();
            jsonFailureOut.put("Status", "Error:" + error);
            return jsonFailureOut.toString();
        }
        else
        {
            // The success output is the request JSON plus three keys, so callers receive their own
            // input fields back.
            jsonInput.put("Success", "Success");
            jsonInput.put("URL", url);
            jsonInput.put("EncodedURL", encodeUrl);
            return jsonInput.toString();
        }
    }

    @Override
    public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception
    {
        this.request = request;
        this.sessionBean = sessionBean;
        this.session = session;
        String reqOptionalParameters = "";
        // OptionalParameters is a comma-separated list; null, "null" or an empty value adds
        // nothing.
        reqOptionalParameters = this.request.getParameter("OptionalParameters");
        if (reqOptionalParameters == null || reqOptionalParameters.equalsIgnoreCase("null") || reqOptionalParameters.equals(""))
        {
        }
        else
        {
            StringTokenizer str = new StringTokenizer(reqOptionalParameters, ",");
            while (str.hasMoreElements())
            {
                requiredParameters.add((String) str.nextElement());
            }
        }
    }
}
