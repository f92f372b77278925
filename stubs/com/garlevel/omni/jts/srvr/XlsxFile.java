// Stand-in document server: writes the report files the web front end opens as Excel workbooks
// (.xlsx: a zip of SpreadsheetML parts), with the JDK alone, as the server has no libraries. One
// sheet; each row a list of cells, a Number as a number and anything else as text; a null or
// empty row is written as an empty row, so that row numbers stay as given.
package com.garlevel.omni.jts.srvr;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class XlsxFile
{
	private static final String SPREADSHEETML = "http://schemas.openxmlformats.org/spreadsheetml/2006/main";
	private static final String RELATIONSHIPS = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";
	private static final String PACKAGE_RELATIONSHIPS = "http://schemas.openxmlformats.org/package/2006/relationships";
	private static final String CONTENT_TYPE_PREFIX = "application/vnd.openxmlformats-officedocument.spreadsheetml.";

	static void write(Path file, List<List<Object>> rows) throws IOException
	{
		Map<String, Integer> strings = new LinkedHashMap<>();
		StringBuilder sheet = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?><worksheet xmlns=\"")
				.append(SPREADSHEETML).append("\"><sheetData>");
		for (int r = 0; r < rows.size(); r++)
		{
			sheet.append("<row r=\"").append(r + 1).append("\">");
			List<Object> row = rows.get(r);
			for (int c = 0; row != null && c < row.size(); c++)
			{
				Object value = row.get(c);
				String ref = column(c) + (r + 1);
				if (value instanceof Number)
					sheet.append("<c r=\"").append(ref).append("\"><v>").append(value).append("</v></c>");
				else
				{
					Integer index = strings.computeIfAbsent(String.valueOf(value == null ? "" : value), s -> strings.size());
					sheet.append("<c r=\"").append(ref).append("\" t=\"s\"><v>").append(index).append("</v></c>");
				}
			}
			sheet.append("</row>");
		}
		sheet.append("</sheetData></worksheet>");
		StringBuilder shared = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?><sst xmlns=\"")
				.append(SPREADSHEETML).append("\" count=\"").append(strings.size()).append("\" uniqueCount=\"").append(strings.size()).append("\">");
		for (String s : strings.keySet())
			shared.append("<si><t xml:space=\"preserve\">").append(escape(s)).append("</t></si>");
		shared.append("</sst>");

		try (OutputStream out = Files.newOutputStream(file); ZipOutputStream zip = new ZipOutputStream(out))
		{
			put(zip, "[Content_Types].xml", "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>"
					+ "<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
					+ "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>"
					+ "<Default Extension=\"xml\" ContentType=\"application/xml\"/>"
					+ "<Override PartName=\"/xl/workbook.xml\" ContentType=\"" + CONTENT_TYPE_PREFIX + "sheet.main+xml\"/>"
					+ "<Override PartName=\"/xl/worksheets/sheet1.xml\" ContentType=\"" + CONTENT_TYPE_PREFIX + "worksheet+xml\"/>"
					+ "<Override PartName=\"/xl/sharedStrings.xml\" ContentType=\"" + CONTENT_TYPE_PREFIX + "sharedStrings+xml\"/>"
					+ "<Override PartName=\"/xl/styles.xml\" ContentType=\"" + CONTENT_TYPE_PREFIX + "styles+xml\"/></Types>");
			put(zip, "_rels/.rels", "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?><Relationships xmlns=\""
					+ PACKAGE_RELATIONSHIPS + "\"><Relationship Id=\"rId1\" Type=\"" + RELATIONSHIPS
					+ "/officeDocument\" Target=\"xl/workbook.xml\"/></Relationships>");
			put(zip, "xl/workbook.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?><workbook xmlns=\"" + SPREADSHEETML
					+ "\" xmlns:r=\"" + RELATIONSHIPS + "\"><sheets><sheet name=\"Report\" sheetId=\"1\" r:id=\"rId1\"/></sheets></workbook>");
			put(zip, "xl/_rels/workbook.xml.rels", "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?><Relationships xmlns=\""
					+ PACKAGE_RELATIONSHIPS + "\"><Relationship Id=\"rId1\" Type=\"" + RELATIONSHIPS
					+ "/worksheet\" Target=\"worksheets/sheet1.xml\"/><Relationship Id=\"rId2\" Type=\"" + RELATIONSHIPS
					+ "/sharedStrings\" Target=\"sharedStrings.xml\"/><Relationship Id=\"rId3\" Type=\"" + RELATIONSHIPS
					+ "/styles\" Target=\"styles.xml\"/></Relationships>");
			put(zip, "xl/styles.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?><styleSheet xmlns=\"" + SPREADSHEETML
					+ "\"><fonts count=\"1\"><font><sz val=\"11\"/><name val=\"Calibri\"/></font></fonts>"
					+ "<fills count=\"1\"><fill><patternFill patternType=\"none\"/></fill></fills>"
					+ "<borders count=\"1\"><border><left/><right/><top/><bottom/><diagonal/></border></borders>"
					+ "<cellStyleXfs count=\"1\"><xf numFmtId=\"0\" fontId=\"0\" fillId=\"0\" borderId=\"0\"/></cellStyleXfs>"
					+ "<cellXfs count=\"1\"><xf numFmtId=\"0\" fontId=\"0\" fillId=\"0\" borderId=\"0\" xfId=\"0\"/></cellXfs></styleSheet>");
			put(zip, "xl/worksheets/sheet1.xml", sheet.toString());
			put(zip, "xl/sharedStrings.xml", shared.toString());
		}
	}

	/** A, B, ..., Z, AA, ... */
	private static String column(int index)
	{
		String name = "";
		for (int i = index + 1; i > 0; i = (i - 1) / 26)
			name = (char) ('A' + (i - 1) % 26) + name;
		return name;
	}

	/** Text as XML character data; characters XML cannot hold are left out. */
	private static String escape(String text)
	{
		StringBuilder out = new StringBuilder();
		for (char ch : text.toCharArray())
		{
			if (ch == '&')
				out.append("&amp;");
			else if (ch == '<')
				out.append("&lt;");
			else if (ch == '>')
				out.append("&gt;");
			else if (ch >= 0x20 || ch == '\t' || ch == '\n' || ch == '\r')
				out.append(ch);
		}
		return out.toString();
	}

	private static void put(ZipOutputStream zip, String name, String content) throws IOException
	{
		zip.putNextEntry(new ZipEntry(name));
		zip.write(content.getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
	}
}
