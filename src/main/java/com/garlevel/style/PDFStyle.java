package com.garlevel.style;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Element;
import com.itextpdf.text.pdf.PdfPCell;

/**
 * The cell styles of the report PDFs: padding and alignment for label and value cells, and the
 * report's blue for headings. Callers set the fonts and borders themselves.
 */
public class PDFStyle
{
	public static final BaseColor HEADER = new BaseColor(0, 121, 182);
	private static final BaseColor LABEL = new BaseColor(235, 241, 247);

	/** A criterion's name: shaded, left aligned. */
	public static void labelCellStyle(PdfPCell cell)
	{
		cell.setBackgroundColor(LABEL);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.setPadding(4f);
	}

	/** A value: centred vertically, with the same padding as its label. */
	public static void valueCellStyle(PdfPCell cell)
	{
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.setPadding(4f);
	}

	/** A heading across the table: the report's blue, centred. */
	public static void headerCellStyle(PdfPCell cell)
	{
		cell.setBackgroundColor(HEADER);
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.setPadding(6f);
	}
}
