// Stand-in document server: the Options of documents: adding (after the content is stored on the
// image server), listing a folder's documents and references page by page, changing properties,
// copying, moving, deleting, references (shortcuts), index values and annotations.
// Refusals: -50017 no such folder, -50018 no such document, -50019 the document is already in the
// folder, -50020 no such reference, -50021 no such data class, -50022 no such page, -50132 the
// object has no such index value, -50137 a document of that name is in the folder; 50015 (a
// warning, not a refusal) when only some of the listed documents could be handled.
package com.garlevel.omni.jts.srvr;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class DocumentOptions
{
	static void register(Map<String, Option> options)
	{
		options.put("NGOAddDocument", DocumentOptions::add);
		options.put("NGOGetDocumentListExt", DocumentOptions::list);
		options.put("NGOChangeDocumentProperty", DocumentOptions::change);
		options.put("NGOCopyDocumentExt", DocumentOptions::copy);
		options.put("NGOMoveDocumentExt", DocumentOptions::move);
		options.put("NGODeleteDocument", DocumentOptions::delete);
		options.put("NGOCreateReferences", DocumentOptions::createReferences);
		options.put("NGODeleteReferences", DocumentOptions::deleteReferences);
		options.put("NGODeleteGlobalIndexFromDocument", DocumentOptions::deleteIndexValue);
		options.put("NGOAddAnnotation", DocumentOptions::addAnnotation);
		options.put("NGOGetAnnotationGroupList", DocumentOptions::annotations);
	}

	static Integer number(String text)
	{
		return text != null && text.trim().matches("-?\\d{1,9}") ? Integer.valueOf(text.trim()) : null;
	}

	/**
	 * Sets the data class (DataDefIndex, or DataDefName) and the Field values (IndexId, IndexValue)
	 * of a DataDefinition fragment; a value of \u0016 clears the field. Fields without a data class
	 * are the document's global index values.
	 */
	static void applyDataDefinition(Document document, String fragment, Cabinet cabinet) throws ServerError
	{
		Request data = new Request("<X>" + fragment + "</X>");
		Integer dataDefIndex = number(data.val("DataDefIndex"));
		String dataDefName = data.val("DataDefName", "");
		if (dataDefIndex == null && !dataDefName.isEmpty())
		{
			dataDefIndex = -1;
			for (DataClass dataClass : cabinet.dataClasses.values())
				if (dataClass.name.equalsIgnoreCase(dataDefName))
					dataDefIndex = dataClass.index;
		}
		if (dataDefIndex != null && dataDefIndex != 0 && !cabinet.dataClasses.containsKey(dataDefIndex))
			throw new ServerError(-50021, "Data class " + (dataDefName.isEmpty() ? dataDefIndex : dataDefName) + " does not exist.");
		if (dataDefIndex != null)
			document.dataDefIndex = dataDefIndex;
		for (Request field : data.list("X", "Field"))
		{
			Integer id = number(field.val("IndexId"));
			String value = field.val("IndexValue", "");
			if (id != null && "\u0016".equals(value))
				document.fields.remove(id);
			else if (id != null)
				document.fields.put(id, value);
		}
	}

	static String add(Request in, Cabinet cabinet) throws ServerError
	{
		User user = cabinet.sessionUser(in);
		Folder folder = cabinet.existingFolder(in, "ParentFolderIndex");
		User owner = in.val("OwnerIndex", "").isEmpty() ? user : cabinet.users.get(number(in.val("OwnerIndex")));
		if (owner == null)
			throw new ServerError(-50003, "User does not exist.");
		Document document = new Document(Cabinet.nextIndex(cabinet.documents), folder.index, in.val("DocumentName", ""), owner.index);
		document.comment = in.val("Comment", "");
		document.isIndex = in.val("ISIndex", "");
		document.createdByAppName = in.val("CreatedByAppName", "");
		document.documentType = in.val("DocumentType", "N");
		document.noOfPages = in.intVal("NoOfPages", 1);
		document.documentSize = Long.parseLong(in.val("DocumentSize", "0").trim());
		document.keywords = in.val("Keywords", "");
		document.expiryDateTime = in.val("ExpiryDateTime", "");
		document.mediaMetaData = in.val("MediaMetaData", "");
		applyDataDefinition(document, in.val("DataDefinition", ""), cabinet);
		cabinet.documents.put(document.index, document);
		AlarmOptions.happened(cabinet, "F", folder.index, "A");
		return new Reply().raw("<Document>" + new Reply().add("DocumentIndex", document.index).add("DocumentName", document.name)
				.add("ParentFolderIndex", document.parentFolderIndex).add("ISIndex", document.isIndex)
				.add("NoOfPages", document.noOfPages).add("DocumentType", document.documentType)
				.add("CreatedByAppName", document.createdByAppName) + "</Document>").toString();
	}

	/** The value a document is sorted by under the list's OrderBy code. */
	static Comparable<?> sortValue(Document document, String orderBy, Cabinet cabinet)
	{
		switch (orderBy)
		{
			case "2": return document.name.toLowerCase();
			case "3": return cabinet.users.containsKey(document.owner) ? cabinet.users.get(document.owner).name.toLowerCase() : "";
			case "4": return document.createdByAppName.toLowerCase();
			case "5": return document.revisedDateTime;
			case "11": return document.documentSize;
			default: return (long) document.index;
		}
	}

	/** The sort value LastSortField gives, when the document PreviousIndex names is gone. */
	static Comparable<?> lastSortValue(String orderBy, String lastSortField, int previous)
	{
		switch (orderBy)
		{
			case "2": case "3": case "4": return lastSortField.toLowerCase();
			case "5": return lastSortField;
			case "11": return lastSortField.trim().matches("\\d+") ? Long.parseLong(lastSortField.trim()) : 0L;
			default: return (long) previous;
		}
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	static int compare(Comparable a, int aIndex, Comparable b, int bIndex)
	{
		int c = a.compareTo(b);
		return c != 0 ? c : Integer.compare(aIndex, bIndex);
	}

	/**
	 * The documents of FolderIndex and those referenced there (ReferenceFlag Y), sorted by OrderBy
	 * in the direction SortOrder (A or D), from after the one PreviousIndex and LastSortField name,
	 * NoOfRecordsToFetch of them (all when not given).
	 */
	static String list(Request in, Cabinet cabinet) throws ServerError
	{
		User user = cabinet.sessionUser(in);
		Folder folder = cabinet.existingFolder(in, "FolderIndex");
		String orderBy = in.val("OrderBy", "");
		boolean descending = "D".equalsIgnoreCase(in.val("SortOrder", "A"));
		Integer only = number(in.val("DocumentIndex"));
		List<Document> documents = new ArrayList<>();
		for (Document document : cabinet.documents.values())
			if ((document.parentFolderIndex == folder.index || document.referenceFolders.contains(folder.index))
					&& (only == null || only == document.index))
				documents.add(document);
		Comparator<Document> order = (a, b) -> compare(sortValue(a, orderBy, cabinet), a.index, sortValue(b, orderBy, cabinet), b.index);
		documents.sort(descending ? order.reversed() : order);
		int total = documents.size();
		Integer previous = number(in.val("PreviousIndex"));
		if (previous != null && previous > 0)
		{
			Document last = cabinet.documents.get(previous);
			Comparable<?> anchor = last != null ? sortValue(last, orderBy, cabinet) : lastSortValue(orderBy, in.val("LastSortField", ""), previous);
			documents.removeIf(d -> (descending ? -1 : 1) * compare(sortValue(d, orderBy, cabinet), d.index, anchor, previous) <= 0);
		}
		int fetch = in.intVal("NoOfRecordsToFetch", documents.size());
		List<Document> batch = documents.subList(0, Math.min(Math.max(fetch, 0), documents.size()));
		boolean metaData = "Y".equalsIgnoreCase(in.val("MetaDataAlsoFlag"));
		StringBuilder items = new StringBuilder();
		for (Document d : batch)
		{
			User owner = cabinet.users.get(d.owner);
			DataClass dataClass = cabinet.dataClasses.get(d.dataDefIndex);
			boolean annotated = cabinet.annotations.values().stream().anyMatch(a -> a.documentIndex == d.index);
			Reply item = new Reply().add("DocumentIndex", d.index).add("DocumentName", d.name)
					.add("DocumentSize", d.documentSize).add("CreationDateTime", d.creationDateTime)
					.add("RevisedDateTime", d.revisedDateTime).add("AccessDateTime", d.accessDateTime)
					.add("ExpiryDateTime", d.expiryDateTime).add("CreatedByAppName", d.createdByAppName)
					.add("NoOfPages", d.noOfPages).add("Owner", owner == null ? "" : owner.name).add("OwnerIndex", d.owner)
					.add("DataDefIndex", d.dataDefIndex).add("DataDefName", dataClass == null ? "" : dataClass.name)
					.add("LoginUserRights", user.privileges).add("CheckoutStatus", "N").add("CheckoutBy", "")
					.add("ReferenceFlag", d.parentFolderIndex == folder.index ? "N" : "Y")
					.add("ParentFolderIndex", d.parentFolderIndex).add("DocumentVersionNo", d.versionNo)
					.add("DocOrderNo", d.index).add("UsefulInfo", "").add("AnnotationFlag", annotated ? "Y" : "N")
					.add("LinkDocFlag", d.dataDefIndex == 0 && !d.fields.isEmpty() ? "Y" : "N").add("ISSecureFlag", "N")
					.add("DocumentType", d.documentType).add("ISIndex", d.isIndex).add("RecordFlag", "N")
					.add("AccessType", d.accessType).add("Comment", d.comment).add("Keywords", d.keywords);
			if (metaData && !d.mediaMetaData.isEmpty())
				item.add("MediaMetadata", new Reply().raw(d.mediaMetaData));
			items.append("<Document>").append(item).append("</Document>");
		}
		return new Reply().add("TotalNoOfRecords", total).add("NoOfRecordsFetched", batch.size())
				.add("TotalNoOfReference", 0).add("NoOfReferenceFetched", 0)
				.add("Documents", items).add("FolderReferences", "").toString();
	}

	/** Renames (unique within the folder), sets the access type, comment and data-class values. */
	static String change(Request in, Cabinet cabinet) throws ServerError
	{
		cabinet.sessionUser(in);
		Document document = cabinet.document(in, "DocumentIndex");
		String name = in.val("DocumentName", "");
		if (!name.isEmpty())
		{
			for (Document other : cabinet.documents.values())
				if (other != document && other.parentFolderIndex == document.parentFolderIndex && other.name.equalsIgnoreCase(name))
					throw new ServerError(-50137, "UNIQUE_KEY_VALUE_CONSTRAINT: a document named " + name + " is in the folder.");
			document.name = name;
		}
		document.accessType = in.val("AccessType", document.accessType);
		document.comment = in.val("Comment", document.comment);
		if (in.val("DataDefinition") != null)
			applyDataDefinition(document, in.val("DataDefinition"), cabinet);
		document.revisedDateTime = Cabinet.now();
		AlarmOptions.happened(cabinet, "D", document.index, "P");
		return "";
	}

	/** No error when every listed document was handled, 50015 when some were, -50018 when none. */
	static String outcome(int done, int failed) throws ServerError
	{
		if (done == 0)
			throw new ServerError(-50018, "Document does not exist.");
		if (failed > 0)
			throw new ServerError(50015, failed + " of the documents could not be handled.");
		return "";
	}

	/** Copies each listed document (found in its ParentFolderIndex, as original or reference). */
	static String copy(Request in, Cabinet cabinet) throws ServerError
	{
		User user = cabinet.sessionUser(in);
		Folder destination = cabinet.existingFolder(in, "DestFolderIndex");
		int done = 0;
		int failed = 0;
		for (Request item : in.list("Documents", "Document"))
		{
			Integer index = number(item.val("DocumentIndex"));
			Integer parent = number(item.val("ParentFolderIndex"));
			Document document = index == null ? null : cabinet.documents.get(index);
			if (document == null || parent != null && document.parentFolderIndex != parent && !document.referenceFolders.contains(parent))
				failed++;
			else
			{
				Document copy = document.copy(Cabinet.nextIndex(cabinet.documents), destination.index, user.index);
				cabinet.documents.put(copy.index, copy);
				AlarmOptions.happened(cabinet, "D", document.index, "C");
				done++;
			}
		}
		return outcome(done, failed);
	}

	/** Moves each listed document out of its ParentFolderIndex into DestFolderIndex. */
	static String move(Request in, Cabinet cabinet) throws ServerError
	{
		cabinet.sessionUser(in);
		Folder destination = cabinet.existingFolder(in, "DestFolderIndex");
		int done = 0;
		int failed = 0;
		for (Request item : in.list("Documents", "Document"))
		{
			Integer index = number(item.val("DocumentIndex"));
			Integer parent = number(item.val("ParentFolderIndex"));
			Document document = index == null ? null : cabinet.documents.get(index);
			if (document == null || parent != null && document.parentFolderIndex != parent)
				failed++;
			else
			{
				document.parentFolderIndex = destination.index;
				document.referenceFolders.remove(destination.index);
				document.revisedDateTime = Cabinet.now();
				AlarmOptions.happened(cabinet, "D", document.index, FolderOptions.inTrash(cabinet, destination) ? "D" : "M");
				done++;
			}
		}
		return outcome(done, failed);
	}

	/** Removes the document, with its references and annotations, for good. */
	static String delete(Request in, Cabinet cabinet) throws ServerError
	{
		cabinet.sessionUser(in);
		Document document = cabinet.document(in, "DocumentIndex");
		Integer parent = number(in.val("ParentFolderIndex"));
		if (parent != null && parent != document.parentFolderIndex)
			throw new ServerError(-50018, "Document " + document.index + " is not in folder " + parent + ".");
		AlarmOptions.happened(cabinet, "D", document.index, "D");
		cabinet.documents.remove(document.index);
		cabinet.annotations.values().removeIf(a -> a.documentIndex == document.index);
		return "";
	}

	static String createReferences(Request in, Cabinet cabinet) throws ServerError
	{
		cabinet.sessionUser(in);
		Document document = cabinet.document(in, "ObjectIndex");
		Folder folder = cabinet.existingFolder(in, "FolderIndex");
		if (document.parentFolderIndex == folder.index || !document.referenceFolders.add(folder.index))
			throw new ServerError(-50019, "The document is already in folder " + folder.name + ".");
		return "";
	}

	/** Removes the references of the listed Objects from ParentFolderIndex. */
	static String deleteReferences(Request in, Cabinet cabinet) throws ServerError
	{
		cabinet.sessionUser(in);
		Folder folder = cabinet.existingFolder(in, "ParentFolderIndex");
		int done = 0;
		int failed = 0;
		for (Request object : in.list("Objects", "Object"))
		{
			Integer index = number(object.val("ObjectIndex"));
			Document document = index == null ? null : cabinet.documents.get(index);
			if (document != null && document.referenceFolders.remove(folder.index))
				done++;
			else
				failed++;
		}
		if (done == 0)
			throw new ServerError(-50020, "The folder holds no such reference.");
		return outcome(done, failed);
	}

	/** Clears the object's IndexId when it holds IndexValue; -50132 when it does not. */
	static String deleteIndexValue(Request in, Cabinet cabinet) throws ServerError
	{
		cabinet.sessionUser(in);
		Integer index = number(in.val("ObjectIndex"));
		Integer indexId = number(in.val("IndexId"));
		Document document = index == null ? null : cabinet.documents.get(index);
		if (document == null || indexId == null || !in.val("IndexValue", "").equals(document.fields.get(indexId)))
			throw new ServerError(-50132, "The object has no such index value.");
		document.fields.remove(indexId);
		document.revisedDateTime = Cabinet.now();
		return "";
	}

	static String addAnnotation(Request in, Cabinet cabinet) throws ServerError
	{
		User user = cabinet.sessionUser(in);
		Document document = cabinet.document(in, "DocumentIndex");
		int pageNo = in.intVal("PageNo", 1);
		if (pageNo < 1 || pageNo > document.noOfPages)
			throw new ServerError(-50022, "Document " + document.index + " has no page " + pageNo + ".");
		Annotation annotation = new Annotation(Cabinet.nextIndex(cabinet.annotations), document.index);
		annotation.pageNo = pageNo;
		annotation.groupName = in.val("AnnotGroupName", "");
		annotation.accessType = in.val("AccessType", "S");
		annotation.buffer = in.val("AnnotationBuffer", "");
		annotation.type = in.val("AnnotationType", "");
		annotation.loginUserRights = in.val("LoginUserRights", "");
		annotation.owner = in.val("Owner", user.name);
		annotation.comment = in.val("Comment", "");
		annotation.finalizedFlag = in.val("FinalizedFlag", "N");
		cabinet.annotations.put(annotation.index, annotation);
		return new Reply().add("AnnotGroupIndex", annotation.index).toString();
	}

	/**
	 * The document's annotation groups on PageNo (all pages for 0 or none) of AnnotationType (all
	 * for none), by index in SortOrder, from after PreviousIndex, NoOfRecordsToFetch of them.
	 */
	static String annotations(Request in, Cabinet cabinet) throws ServerError
	{
		cabinet.sessionUser(in);
		Document document = cabinet.document(in, "DocumentIndex");
		int pageNo = in.intVal("PageNo", 0);
		String type = in.val("AnnotationType", "");
		boolean descending = "D".equalsIgnoreCase(in.val("SortOrder", "A"));
		int previous = in.intVal("PreviousIndex", 0);
		List<Annotation> found = new ArrayList<>();
		for (Annotation a : cabinet.annotations.values())
			if (a.documentIndex == document.index && (pageNo == 0 || a.pageNo == pageNo) && (type.isEmpty() || type.equalsIgnoreCase(a.type)))
				found.add(a);
		int total = found.size();
		if (descending)
			java.util.Collections.reverse(found);
		if (previous > 0)
			found.removeIf(a -> descending ? a.index >= previous : a.index <= previous);
		List<Annotation> batch = found.subList(0, Math.min(in.intVal("NoOfRecordsToFetch", found.size()), found.size()));
		StringBuilder items = new StringBuilder();
		for (Annotation a : batch)
			items.append("<AnnotationGroup>").append(new Reply().add("AnnotGroupIndex", a.index).add("PageNo", a.pageNo)
					.add("AnnotGroupName", a.groupName).add("AccessType", a.accessType).add("AnnotationBuffer", a.buffer)
					.add("AnnotationType", a.type).add("CreationDateTime", a.creationDateTime)
					.add("RevisedDateTime", a.revisedDateTime).add("LoginUserRights", a.loginUserRights).add("Owner", a.owner)
					.add("FinalizedFlag", a.finalizedFlag).add("FinalizedDateTime", a.finalizedDateTime)
					.add("FinalizedBy", a.finalizedBy)).append("</AnnotationGroup>");
		return new Reply().add("TotalNoOfRecords", total).add("NoOfRecordsFetched", batch.size())
				.add("AnnotationGroups", items).toString();
	}
}
