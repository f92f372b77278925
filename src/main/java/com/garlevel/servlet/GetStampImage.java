/*
 * Serves one stamp image from a cabinet's stamps/AllImages folder as a download. When
 * enableOpalViewer is "Y", the image is first converted to a PDF. service builds the path from the
 * iniPath, cabinetName and stampFileName request parameters and rejects names with
 * parent-directory segments. It falls back to the common INI configuration folder when the cabinet
 * copy is missing or outside the allowed roots, then loads the whole file through getStampImage
 * before writing it. Any exception is printed, and the response keeps only what was already
 * written.
 */
package com.garlevel.servlet;

import com.garlevel.eworkstyle.supportbeans.EWUtility;
import com.garlevel.eworkstyle.supportbeans.EWContext;
import com.garlevel.niplj.codec.pdf.NGIP_PDFImplementation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GetStampImage extends HttpServlet {
	public void init() throws ServletException {
	}

	/**
	 * Reads the whole file into a byte array sized by File.length cast to int. A missing file has
	 * length 0, so the FileNotFoundException is printed and an empty stream comes back.
	 */
	private OutputStream getStampImage(String imageFilePath) throws Exception {
		File imageFile = new File(imageFilePath);
		ByteArrayOutputStream bos = null;
		byte[] fileBytes = new byte[(int) imageFile.length()];
		FileInputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(imageFile);
			fileInputStream.read(fileBytes);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fileInputStream != null)
					fileInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The stream holds exactly the bytes read, and service casts it back to
		// ByteArrayOutputStream.
		bos = new ByteArrayOutputStream(fileBytes.length);
		bos.write(fileBytes, 0, fileBytes.length);
		return bos;
	}

	public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException {
		ServletOutputStream oStream = null;
		ByteArrayOutputStream boutStream = null;
		byte[] bytes = null;
		try {
			String inipath = "";
			inipath = request.getParameter("iniPath");
			
			String cabinetName = "";
			cabinetName = request.getParameter("cabinetName");
			String stampFileName= request.getParameter("stampFileName");
		// Rejects a name holding "../" or "..\", so "a/../b.bmp" throws. A missing stampFileName
		// makes length() throw instead, and both cases end in the catch at the bottom.
		if(((stampFileName.length() >=3) && stampFileName.contains("../")) 
		   || ((stampFileName.length() >= 4) && stampFileName.contains("..\\"))) {
	        throw new ServletException("Invalid File Name");
	    }	
			String enableOpAll= request.getParameter("enableOpalViewer");
			// An absent flag means the image is sent as raw bytes.
			if(enableOpAll == null )
				enableOpAll = "N";
			// Stamp path; falls back to the common configuration path
			String imageFilePath = inipath+cabinetName+ "/stamps/AllImages" + "/" + stampFileName;
			File imageFile = new File(imageFilePath);
			// The cabinet path is kept only if the file exists, lies in the cabinet's
			// stamps/AllImages folder, and lies under either the custom NGDB or the INI
			// configuration root. Otherwise the name is resolved again under the common INI
			// stamps/AllImages folder and must stay inside it.
			if (!imageFile.exists() || !EWUtility.isWithin(new File(inipath + cabinetName + "/stamps/AllImages"), imageFile)
					|| !(EWUtility.isWithin(new File(EWContext.getCustomNgdbConfigurationPath()), imageFile)
							|| EWUtility.isWithin(new File(EWContext.getIniConfigurationPath()), imageFile))) {
				imageFilePath = EWContext.getIniConfigurationPath() + "stamps/AllImages" + "/" + stampFileName;
				if (!EWUtility.isWithin(new File(EWContext.getIniConfigurationPath() + "stamps/AllImages"), new File(imageFilePath)))
					throw new ServletException("Invalid File Name");
			}
			oStream = response.getOutputStream();
			boutStream = (ByteArrayOutputStream) getStampImage(imageFilePath);
			if("Y".equals(enableOpAll)) {
				// Drops the last four characters, taking them as a dot and a three-letter
				// extension, so "seal.bmp" becomes "seal.pdf". Names shorter than four characters
				// throw here.
				String stampFilePdfName=stampFileName.substring(0,stampFileName.length()-4);
				stampFilePdfName=stampFilePdfName+".pdf"; 
				response.setContentType("application/pdf");
				response.setHeader("Content-Disposition", "attachment;filename=\"" +stampFilePdfName + "\"");
				NGIP_PDFImplementation pdfobj = new NGIP_PDFImplementation();
				// The in-memory image is handed to the PDF codec, and its output is what gets
				// sent.
				ByteArrayOutputStream pdfStream = pdfobj.convertImageToPDF(boutStream);
				bytes = pdfStream.toByteArray();
			}
			else {
				response.setHeader("Content-Disposition", "attachment;filename=\"" + stampFileName + "\"");
				response.setContentType("application/octet-stream");
				bytes = boutStream.toByteArray();
			}
			oStream.write(bytes);
			response.addHeader("Access-Control-Allow-Origin", "*");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
