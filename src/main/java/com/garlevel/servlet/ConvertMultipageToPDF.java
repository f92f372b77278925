/*
 * Fetches an image from this same server and returns it converted to PDF. doGet rebuilds the
 * target URL from the query string, forwards the caller's jsessionid cookie and checks that the
 * URL points at this server. It then downloads the image on a helper thread, converts the bytes
 * and writes the PDF. Any failure is printed and leaves the response body empty; POST does
 * nothing.
 */
package com.garlevel.servlet;

import com.garlevel.niplj.codec.pdf.NGIP_PDFImplementation;
import com.garlevel.niplj.generic.NGIMException;
import com.garlevel.niplj.io.RandomInputStreamSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ConvertMultipageToPDF extends HttpServlet {
	private static final long serialVersionUID = 1L;

	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		RandomInputStreamSource riss = null;
		ByteArrayOutputStream pdfStream = null;
		ByteArrayOutputStream tifStream = null;
		try {

			String strImageURL = request.getQueryString();

			String startPart = strImageURL.substring(0,strImageURL.indexOf("strImageURL="));
			String endPart = strImageURL.substring(strImageURL.indexOf("strImageURL=") + "strImageURL=".length());
			strImageURL =  endPart + startPart;

			StringBuffer cookieKeysBuff = new StringBuffer();
			Cookie[] cookies = request.getCookies();
			if(cookies!=null){
				for(Cookie cook: cookies){
					// Only cookies named jsessionid, in any case, are forwarded with their own
					// name. One such cookie gives "JSESSIONID=abc" once the trailing semicolon is
					// cut.
					if("jsessionid".equalsIgnoreCase(cook.getName())){
						cookieKeysBuff.append(cook.getName());
						cookieKeysBuff.append("=");
						cookieKeysBuff.append(cook.getValue());
						cookieKeysBuff.append(";");
					}
				}
			}
			String cookieKeysStr = cookieKeysBuff.toString();
			if(cookieKeysStr.indexOf(";")!=-1){
				cookieKeysStr = cookieKeysStr.substring(0,cookieKeysStr.lastIndexOf(";"));
			}
			
			URL Imageurl = new URL(strImageURL);
			// only this web app's own server is asked for the image
			if(!Imageurl.getProtocol().equalsIgnoreCase(request.getScheme()) || !Imageurl.getHost().equalsIgnoreCase(request.getServerName())
					|| (Imageurl.getPort() == -1 ? Imageurl.getDefaultPort() : Imageurl.getPort()) != request.getServerPort()){
				throw new IOException("The image URL is not on this server");
			}
			riss = new RandomInputStreamSource(Imageurl, 5000, cookieKeysStr);
			// join blocks until the download thread finishes, so getStream below sees the complete
			// data.
			Thread t = new Thread(riss); 
			t.start(); 
			t.join(); 	

			byte[] byteArray = riss.getStream().getByteSource();
			tifStream = new ByteArrayOutputStream();
			tifStream.write(byteArray);

			NGIP_PDFImplementation pdfobj = new NGIP_PDFImplementation();
			pdfStream = pdfobj.convertImageToPDF(tifStream);
			if(pdfStream==null){
				throw new NGIMException(-7081);
			}				
			ServletOutputStream sos = response.getOutputStream();			
			sos.write(pdfStream.toByteArray());	
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if(riss!=null){
				riss.getStream().close();
			}
			if(tifStream!=null){
				tifStream.close();
			}
			if(pdfStream!=null){
				pdfStream.close();
			}	
		}
		return;
	}

	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

	}
}
