/*
 * Converts an image posted as the raw request body into a PDF and writes the PDF bytes as the
 * response. The whole body is buffered in memory and handed to the library converter. Any failure,
 * including a null converter result, is only printed and leaves the response body empty; GET
 * requests do nothing.
 */
package com.garlevel.servlet;

import com.garlevel.niplj.codec.pdf.NGIP_PDFImplementation;
import com.garlevel.niplj.generic.NGIMException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.compress.utils.IOUtils;

public class ConvertImagetoPdf extends HttpServlet {
	private static final long serialVersionUID = 1L;

	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

		ByteArrayOutputStream pdfStream = null;
		ByteArrayOutputStream tifStream = null;

		try {
			byte[] byteArray = IOUtils.toByteArray(request.getInputStream());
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
			if(tifStream!=null){
				tifStream.close();
			}
			if(pdfStream!=null){
				pdfStream.close();
			}			
		}
		return;
	}

	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

	}
}
