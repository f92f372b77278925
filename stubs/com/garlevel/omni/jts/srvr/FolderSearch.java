// Stand-in document server: the folder search (NGOSearchFolder) and the easy search over folder
// and document names and field values (NGOEasySearch).
package com.garlevel.omni.jts.srvr;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

class FolderSearch
{
	static final Set<String> OPERATORS = Set.of("=", "<>", "<", ">", "<=", ">=", "like", "between");

	/** Dates compare on the day alone when either side has no time; I, L and F values as numbers; others as text, case ignored. */
	static int compare(String type, String a, String b)
	{
		if ("D".equalsIgnoreCase(type))
		{
			String x = a.trim(), y = b.trim();
			if (x.length() <= 10 || y.length() <= 10)
			{
				x = x.substring(0, Math.min(10, x.length()));
				y = y.substring(0, Math.min(10, y.length()));
			}
			return x.compareTo(y);
		}
		if ("I".equalsIgnoreCase(type) || "L".equalsIgnoreCase(type) || "F".equalsIgnoreCase(type))
		{
			try
			{
				return new BigDecimal(a.trim()).compareTo(new BigDecimal(b.trim()));
			}
			catch (NumberFormatException e)
			{
				// not numbers: compared as text below
			}
		}
		return String.CASE_INSENSITIVE_ORDER.compare(a, b);
	}

	/**
	 * value (null when the object has none, which matches nothing) against target. = and <> take *
	 * patterns, like always does; Between takes "low,high" or "low\u0016high", an empty or \u0015
	 * bound being open.
	 */
	static boolean test(String type, String value, String operator, String target) throws ServerError
	{
		String op = operator.trim().toLowerCase();
		if (!OPERATORS.contains(op))
			throw new ServerError(FolderOptions.INVALID, "Invalid parameters.");
		if (value == null)
			return false;
		switch (op)
		{
			case "=": return target.contains("*") ? FolderOptions.matches(value, target) : compare(type, value, target) == 0;
			case "<>": return !(target.contains("*") ? FolderOptions.matches(value, target) : compare(type, value, target) == 0);
			case "like": return FolderOptions.matches(value, target);
			case "<": return compare(type, value, target) < 0;
			case ">": return compare(type, value, target) > 0;
			case "<=": return compare(type, value, target) <= 0;
			case ">=": return compare(type, value, target) >= 0;
			default:
				String[] bounds = target.split("[,\u0016]", -1);
				String low = bounds[0].replace("\u0015", "").trim();
				String high = bounds.length > 1 ? bounds[1].replace("\u0015", "").trim() : "";
				return (low.isEmpty() || compare(type, value, low) >= 0) && (high.isEmpty() || compare(type, value, high) <= 0);
		}
	}

	/** A date range "operator,from[,to]"; empty matches everything. */
	static boolean inRange(String date, String range) throws ServerError
	{
		if (range == null || range.trim().isEmpty())
			return true;
		int comma = range.indexOf(',');
		if (comma == -1)
			throw new ServerError(FolderOptions.INVALID, "Invalid parameters.");
		return test("D", date.isEmpty() ? null : date, range.substring(0, comma), range.substring(comma + 1));
	}

	/** The DataDefCriteria joined by their JoinCondition, AND before OR; no criteria match everything. */
	static boolean criteria(Cabinet cabinet, int dataDefIndex, Map<Integer, String> values, List<Request> criteria) throws ServerError
	{
		if (criteria.isEmpty())
			return true;
		boolean any = false, all = true;
		for (int i = 0; i < criteria.size(); i++)
		{
			Request c = criteria.get(i);
			int id = FolderOptions.number(c, "IndexId", 0);
			int criterionClass = FolderOptions.number(c, "DataDefIndex", 0);
			DataField field = cabinet.dataFields.get(id);
			String value = criterionClass == 0 || criterionClass == dataDefIndex ? values.get(id) : null;
			all &= test(field == null ? "S" : field.type, value, c.val("Operator", ""), c.val("IndexValue", ""));
			if (i == criteria.size() - 1 || "OR".equalsIgnoreCase(c.val("JoinCondition", "AND").trim()))
			{
				any |= all;
				all = true;
			}
		}
		return any;
	}

	/**
	 * Folders below LookInFolder (a plain index or FolderIndex elements; all levels with
	 * IncludeSubFolder Y; inside a Trash folder only with IncludeTrashFlag Y) by FolderType, Name (*
	 * patterns), Owner, date ranges, data class and DataDefCriterion; sorted by SortDDTfield
	 * ("dataDefIndex,fieldIndex") or OrderBy, paged by StartFrom (1-based) and
	 * NoOfRecordsToFetch. DataAlsoFlag Y gives each folder its DataDefinition with the fields.
	 * ReportFlag Y writes all the folders found into a report workbook and answers its ReportFileName.
	 */
	static String searchFolder(Request in, Cabinet cabinet) throws ServerError
	{
		User user = cabinet.sessionUser(in);
		String lookIn = in.val("LookInFolder", "0");
		List<Folder> bases = new ArrayList<>();
		List<Request> indexes = new Request("<x>" + lookIn + "</x>").list("x", "FolderIndex");
		for (Request index : indexes)
			bases.add(FolderOptions.folder(cabinet, index.xml));
		if (indexes.isEmpty())
			bases.add(FolderOptions.folder(cabinet, lookIn.trim().isEmpty() ? "0" : lookIn));
		boolean subFolders = "Y".equalsIgnoreCase(in.val("IncludeSubFolder"));
		boolean trash = "Y".equalsIgnoreCase(in.val("IncludeTrashFlag"));
		String type = in.val("FolderType", "");
		String name = in.val("Name", "");
		String owner = in.val("Owner", "");
		String list = in.val("DataDefinitionList");
		int dataDefIndex = list == null ? 0 : FolderOptions.number(new Request(list), "DataDefIndex", 0);
		List<Request> criteria = in.list("DataDefCriterion", "DataDefCriteria");
		for (Request c : criteria)
			test("S", null, c.val("Operator", ""), "");
		Set<Folder> found = new LinkedHashSet<>();
		for (Folder f : cabinet.folders.values())
		{
			List<Folder> chain = FolderOptions.chain(cabinet, f);
			boolean below = false;
			for (Folder base : bases)
				below |= f != base && (subFolders ? chain.contains(base) : f.parentIndex == base.index);
			if (below && (trash || !FolderOptions.inTrash(cabinet, f)) && (type.isEmpty() || f.type.equalsIgnoreCase(type))
					&& (name.isEmpty() || FolderOptions.matches(f.name, name))
					&& (owner.isEmpty() || FolderOptions.ownerName(cabinet, f).equalsIgnoreCase(owner))
					&& inRange(f.creationDateTime, in.val("CreationDateRange"))
					&& inRange(f.accessDateTime, in.val("AccessDateRange"))
					&& inRange(f.revisedDateTime, in.val("RevisedDateRange"))
					&& (dataDefIndex == 0 || f.dataDefIndex == dataDefIndex)
					&& criteria(cabinet, f.dataDefIndex, f.fields, criteria))
				found.add(f);
		}
		String[] sortField = in.val("SortDDTfield", "").split(",");
		Comparator<Folder> order;
		if (sortField.length == 2 && sortField[1].trim().matches("\\d+"))
		{
			int id = Integer.parseInt(sortField[1].trim());
			DataField field = cabinet.dataFields.get(id);
			String fieldType = field == null ? "S" : field.type;
			order = (a, b) -> compare(fieldType, a.fields.getOrDefault(id, ""), b.fields.getOrDefault(id, ""));
		}
		else
			order = Comparator.comparing(FolderOptions.folderKey(cabinet, in.val("OrderBy", "")), String.CASE_INSENSITIVE_ORDER);
		order = order.thenComparingInt(f -> f.index);
		List<Folder> sorted = new ArrayList<>(found);
		sorted.sort("D".equalsIgnoreCase(in.val("SortOrder")) ? order.reversed() : order);
		if ("Y".equalsIgnoreCase(in.val("ReportFlag")))
			return new Reply().add("ReportFileName", ReportOptions.searchReport(cabinet, sorted)).toString();
		int from = Math.max(FolderOptions.number(in, "StartFrom", 1), 1) - 1;
		int count = FolderOptions.number(in, "NoOfRecordsToFetch", sorted.size());
		List<Folder> batch = sorted.subList(Math.min(from, sorted.size()), Math.min(from + Math.max(count, 0), sorted.size()));
		Reply items = new Reply();
		for (Folder f : batch)
		{
			Reply item = FolderOptions.folderItem(cabinet, f, user).add("DeletedDateTime", f.deletedDateTime)
					.add("FolderPath", FolderOptions.path(cabinet, cabinet.folders.get(f.parentIndex)))
					.add("FolderLock", "N").add("ISSecureFlag", "N").add("ObjectType", "F");
			DataClass dataClass = cabinet.dataClasses.get(f.dataDefIndex);
			if ("Y".equalsIgnoreCase(in.val("DataAlsoFlag")) && dataClass != null)
				item.add("DataDefinition", new Reply().add("DataDefIndex", dataClass.index).add("DataDefName", dataClass.name)
						.raw(FolderOptions.fieldValues(cabinet, dataClass, f.fields).toString()));
			items.add("Folder", item);
		}
		Reply reply = new Reply().add("NoOfRecordsFetched", batch.size()).add("TotalNoOfRecords", sorted.size());
		if ("Y".equalsIgnoreCase(in.val("MaximumHitCountFlag")))
			reply.add("MaximumHitCount", sorted.size());
		return reply.add("Folders", items).toString();
	}

	// ---- easy search ----

	/** A folder or document as the easy search sees it. */
	private static class Hit
	{
		String type;
		int index;
		String name;
		int owner;
		String ownerName;
		String created;
		String revised;
		Folder parent;
		DataClass dataClass;
		Map<Integer, String> fields;
		String nameHighlight = "";
		String fieldHighlight = "";

		/** The fields by name. */
		Map<String, String> named(Cabinet cabinet)
		{
			Map<String, String> named = new LinkedHashMap<>();
			for (Map.Entry<Integer, String> value : fields.entrySet())
				if (cabinet.dataFields.containsKey(value.getKey()))
					named.put(cabinet.dataFields.get(value.getKey()).name, value.getValue());
			return named;
		}

		String source(Cabinet cabinet)
		{
			StringBuilder fieldJson = new StringBuilder();
			for (Map.Entry<String, String> value : named(cabinet).entrySet())
				fieldJson.append(fieldJson.length() == 0 ? "" : ",").append(json(value.getKey())).append(':').append(json(value.getValue()));
			return "{\"name\":" + json(name) + ",\"type\":" + json(type) + ",\"owner\":" + json(ownerName)
					+ ",\"creationDateTime\":" + json(created) + ",\"revisedDateTime\":" + json(revised)
					+ ",\"dataClass\":" + json(dataClass == null ? "" : dataClass.name) + ",\"fields\":{" + fieldJson + "}}";
		}

		/** The value the Sort key names (name, owner, creationDateTime, revisedDateTime, dataClass), else "". */
		String sortKey(String key)
		{
			switch (key.toLowerCase())
			{
				case "name": return name;
				case "owner": return ownerName;
				case "creationdatetime": return created;
				case "reviseddatetime": return revised;
				case "dataclass": return dataClass == null ? "" : dataClass.name;
				default: return "";
			}
		}
	}

	static String json(String text)
	{
		StringBuilder out = new StringBuilder("\"");
		for (char c : text.toCharArray())
		{
			if (c == '"' || c == '\\')
				out.append('\\').append(c);
			else if (c < ' ')
				out.append(String.format("\\u%04x", (int) c));
			else
				out.append(c);
		}
		return out.append('"').toString();
	}

	/** The text as XML character data, each match of mark inside <em>. */
	static String marked(Pattern mark, String text)
	{
		Reply marked = new Reply();
		Matcher match = mark.matcher(text);
		int last = 0;
		for (; match.find(); last = match.end())
			marked.raw(Reply.escape(text.substring(last, match.start()))).add("em", match.group());
		return marked.raw(Reply.escape(text.substring(last))).toString();
	}

	/** An easy-search element as the user typed it: the servlet escapes it and writes a missing one as "null". */
	static String text(Request in, String tag)
	{
		String value = in.val(tag, "");
		return "null".equals(value) ? "" : value.trim();
	}

	/**
	 * Folders (type G) and documents outside the Trash folders, SearchIn F or D alone, whose name or
	 * field values (only SearchField when given: "name" or a field name) contain every word of
	 * SearchText, case ignored; sorted by Sort and Order, from From (0-based), BatchSize of them.
	 * Facets counts the values of each DataDefFacets ("Class.Field[.P|.N]") and GlobalFacets
	 * ("Index[.P|.N]") key over all hits. From in the reply is where the next batch starts.
	 */
	static String easySearch(Request in, Cabinet cabinet) throws ServerError
	{
		User user = cabinet.sessionUser(in);
		String searchIn = text(in, "SearchIn").toUpperCase();
		String field = text(in, "SearchField");
		List<String> words = new ArrayList<>();
		for (String word : text(in, "SearchText").toLowerCase().split("\\s+"))
			if (!word.isEmpty())
				words.add(word);
		List<Hit> hits = new ArrayList<>();
		if (!"D".equals(searchIn))
			for (Folder f : cabinet.folders.values())
				if ("G".equals(f.type) && f.index != Cabinet.ROOT_FOLDER && !FolderOptions.inTrash(cabinet, f))
				{
					Hit hit = new Hit();
					hit.type = "F";
					hit.index = f.index;
					hit.name = f.name;
					hit.owner = f.owner;
					hit.ownerName = FolderOptions.ownerName(cabinet, f);
					hit.created = f.creationDateTime;
					hit.revised = f.revisedDateTime;
					hit.parent = cabinet.folders.get(f.parentIndex);
					hit.dataClass = cabinet.dataClasses.get(f.dataDefIndex);
					hit.fields = f.fields;
					hits.add(hit);
				}
		if (!"F".equals(searchIn))
			for (Document d : cabinet.documents.values())
			{
				Folder parent = cabinet.folders.get(d.parentFolderIndex);
				if (parent != null && !FolderOptions.inTrash(cabinet, parent))
				{
					Hit hit = new Hit();
					hit.type = "D";
					hit.index = d.index;
					hit.name = d.name;
					hit.owner = d.owner;
					hit.ownerName = cabinet.users.containsKey(d.owner) ? cabinet.users.get(d.owner).name : "";
					hit.created = d.creationDateTime;
					hit.revised = d.revisedDateTime;
					hit.parent = parent;
					hit.dataClass = cabinet.dataClasses.get(d.dataDefIndex);
					hit.fields = d.fields;
					hits.add(hit);
				}
			}
		Pattern mark = words.isEmpty() ? null
				: Pattern.compile(words.stream().map(Pattern::quote).collect(Collectors.joining("|")), Pattern.CASE_INSENSITIVE);
		List<Hit> found = new ArrayList<>();
		for (Hit hit : hits)
		{
			Map<String, String> texts = new LinkedHashMap<>();
			if (field.isEmpty() || "name".equalsIgnoreCase(field))
				texts.put("", hit.name);
			for (Map.Entry<String, String> value : hit.named(cabinet).entrySet())
				if (field.isEmpty() || value.getKey().equalsIgnoreCase(field)
						|| (hit.dataClass != null && (hit.dataClass.name + "." + value.getKey()).equalsIgnoreCase(field)))
					texts.put(value.getKey(), value.getValue());
			String all = String.join(" ", texts.values()).toLowerCase();
			if (!words.stream().allMatch(all::contains))
				continue;
			for (Map.Entry<String, String> text : texts.entrySet())
				if (mark != null && mark.matcher(text.getValue()).find())
				{
					String marked = marked(mark, text.getValue());
					if (text.getKey().isEmpty())
						hit.nameHighlight = marked;
					else if (hit.fieldHighlight.isEmpty())
						hit.fieldHighlight = Reply.escape(text.getKey() + ": ") + marked;
				}
			found.add(hit);
		}
		String sort = text(in, "Sort");
		Comparator<Hit> order = Comparator.comparing((Function<Hit, String>) h -> h.sortKey(sort), String.CASE_INSENSITIVE_ORDER)
				.thenComparing(h -> h.type, Comparator.reverseOrder()).thenComparingInt(h -> h.index);
		found.sort("D".equalsIgnoreCase(text(in, "Order")) ? order.reversed() : order);

		StringBuilder facets = new StringBuilder();
		for (String list : new String[] {"DataDefFacets", "GlobalFacets"})
			for (String key : text(in, list).split(","))
				if (!key.trim().isEmpty())
				{
					String[] parts = key.trim().split("\\.");
					Map<String, Integer> counts = new LinkedHashMap<>();
					for (Hit hit : found)
					{
						String value = null;
						if ("GlobalFacets".equals(list))
						{
							for (DataField f : cabinet.dataFields.values())
								if (f.dataDefIndex == 0 && f.name.equalsIgnoreCase(parts[0]))
									value = hit.fields.get(f.index);
						}
						else if (parts.length > 1 && hit.dataClass != null && hit.dataClass.name.equalsIgnoreCase(parts[0]))
							value = hit.named(cabinet).entrySet().stream().filter(v -> v.getKey().equalsIgnoreCase(parts[1]))
									.map(Map.Entry::getValue).findFirst().orElse(null);
						if (value != null)
							counts.merge(value, 1, Integer::sum);
					}
					facets.append(facets.length() == 0 ? "" : ",").append(json(key.trim())).append(":{")
							.append(counts.entrySet().stream().map(e -> json(e.getKey()) + ":" + e.getValue()).collect(Collectors.joining(",")))
							.append('}');
				}

		int from = Math.max(FolderOptions.number(text(in, "From"), 0), 0);
		int size = FolderOptions.number(text(in, "BatchSize"), found.size());
		List<Hit> batch = found.subList(Math.min(from, found.size()), Math.min(from + Math.max(size, 0), found.size()));
		Reply documents = new Reply();
		for (Hit hit : batch)
			documents.add("Document", new Reply().add("Highlight0", new Reply().raw(hit.nameHighlight)).add("Highlight1", new Reply().raw(hit.fieldHighlight))
					.add("DocumentID", hit.index).add("DocumentSource", hit.source(cabinet)).add("DocumentRights", user.privileges)
					.add("ObjectPath", FolderOptions.path(cabinet, hit.parent)).add("OwnerIndex", hit.owner)
					.add("CheckOutStatus", "N").add("DocumentLock", "N").add("ParentFolderIndex", hit.parent.index)
					.add("ReferenceFlag", "N").add("RecordFlag", "N"));
		return new Reply().add("Facets", "{" + facets + "}").add("From", from + batch.size())
				.add("NoOfRecordsReturned", batch.size()).add("Documents", documents).toString();
	}
}
