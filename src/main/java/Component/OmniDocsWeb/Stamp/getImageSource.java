/*
 * Returns the SVG text of one or more stamp images as a JSON array. The request attribute
 * JSONRequest carries ImageElement.svgName, a '#'-separated list of names or paths. Bare names are
 * resolved under stamps/AllImages in the ini configuration path. Every resolved file must lie
 * inside that folder, or an exception stops the whole request. Each file's lines are joined and
 * returned with the entry as given. initializeObject must run first; it also collects
 * comma-separated OptionalParameters into requiredParameters.
 */
package Component.OmniDocsWeb.Stamp;

import Component.ComponentBase;

import JSON.JSONArray;
import JSON.JSONObject;

import com.garlevel.eworkstyle.supportbeans.EWContext;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.eworkstyle.supportbeans.EWUtility;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class getImageSource extends ComponentBase{

    @Override
    public void generateInputXml() throws Exception {
        
    }

    @Override
    public String generateOutputParameterlist() throws Exception {
        int width = 1000;
        int height = 500;
        BufferedImage image = null;
        File f = null;
        String imgPath= "";
		String ImageString = null;
        JSONArray jsonarray = new JSONArray();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        JSONObject JSONImgReq = new JSONObject(this.request.getAttribute("JSONRequest").toString());
        String imagename = JSONImgReq.getJSONObject("ImageElement").getString("svgName");
        // Example: "a.svg#b.svg" yields two array entries, in that order.
        StringTokenizer st = new StringTokenizer(imagename, "#");
        while(st.hasMoreTokens())
        {
            String img = "";
            imgPath = st.nextToken();
            StringTokenizer st1 = new StringTokenizer(imgPath, "/");
            // An entry that splits into two or more '/'-separated parts is used as a path as
            // given; otherwise it is treated as a file name inside AllImages.
            if(st1.countTokens() > 1) {
                img = imgPath;
            }
            else {          
                img = EWContext.getIniConfigurationPath() + "stamps"  +File.separator+"AllImages" +File.separator+imgPath;
            }              
            File fileInput = new File(img);
            // The check covers both forms, so a given path is accepted only when it points inside
            // AllImages.
            if (!EWUtility.isWithin(new File(EWContext.getIniConfigurationPath() + "stamps" + File.separator + "AllImages"), fileInput))
                throw new Exception("Invalid File Name");
            FileReader fr = new FileReader(fileInput);
            BufferedReader br = new BufferedReader(fr);
            String line = "";
            line = br.readLine();
            String svg = "";
            while (line != null) {
                // readLine strips line terminators, so the SVG is joined into a single line.
                svg = svg + line;
                line = br.readLine();
            }
            br.close();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("imagesrc", svg);
            // imagename echoes the request entry, not the resolved path.
            jsonObject.put("imagename", imgPath);
            jsonarray.put(jsonObject);
            svg = "";
        }
        return jsonarray.toString();
    }

    @Override
    public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception {
        this.request = request;
        this.sessionBean = sessionBean;
        this.session = session;
        String reqOptionalParameters = "";
        reqOptionalParameters = this.request.getParameter("OptionalParameters");
        if (reqOptionalParameters == null || reqOptionalParameters.equalsIgnoreCase("null") || reqOptionalParameters.equals("")) {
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
