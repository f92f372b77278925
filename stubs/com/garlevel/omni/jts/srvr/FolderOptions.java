// Stand-in document server: the Options of folders, data classes, global indexes, pick lists and
// keywords (the searches are in FolderSearch). Refusals: -50017 the object does not exist, -50124
// the name is taken, -50011 invalid parameters, -50019 a folder cannot go into itself or below
// itself, -50003 the user does not exist.
package com.garlevel.omni.jts.srvr;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.ToIntFunction;
import java.util.regex.Pattern;

class FolderOptions
{
	static final int NOT_FOUND = -50017;
	static final int EXISTS = -50124;
	static final int INVALID = -50011;
	static final int INTO_ITSELF = -50019;

	static void register(Map<String, Option> options)
	{
		options.put("NGOGetIDFromName", FolderOptions::idFromName);
		options.put("NGOGetFolderProperty", FolderOptions::folderProperty);
		options.put("NGOGetFolderListExt", FolderOptions::folderList);
		options.put("NGOGetAncestorList", FolderOptions::ancestors);
		options.put("NGOAddFolder", FolderOptions::addFolder);
		options.put("NGOChangeFolderProperty", FolderOptions::changeFolder);
		options.put("NGOMoveFolder", FolderOptions::moveFolder);
		options.put("NGOCopyFolder", FolderOptions::copyFolder);
		options.put("NGODeleteFolder", FolderOptions::deleteFolder);
		options.put("NGOSearchFolder", FolderSearch::searchFolder);
		options.put("NGOEasySearch", FolderSearch::easySearch);
		options.put("NGOAddDataDefinition", FolderOptions::addDataClass);
		options.put("NGOGetDataDefProperty", FolderOptions::dataClassProperty);
		options.put("NGOGetDataDefListExt", FolderOptions::dataClassList);
		options.put("NGOAddGlobalIndex", FolderOptions::addGlobalIndex);
		options.put("NGOGetGlobalIndexList", FolderOptions::globalIndexList);
		options.put("NGOAddPickList", FolderOptions::addPickList);
		options.put("NGOGetPickList", FolderOptions::pickList);
		options.put("NGOAddKeyword", FolderOptions::addKeyword);
		options.put("NGOGetAllKeyWordFromDictExt", FolderOptions::keywordList);
	}

	// ---- helpers ----

	static Folder folder(Cabinet cabinet, String index) throws ServerError
	{
		Folder folder = index == null || !index.trim().matches("\\d+") ? null : cabinet.folders.get(Integer.valueOf(index.trim()));
		if (folder == null)
			throw new ServerError(NOT_FOUND, "Folder " + index + " does not exist.");
		return folder;
	}

	static DataClass dataClass(Cabinet cabinet, String index) throws ServerError
	{
		DataClass dataClass = index == null || !index.trim().matches("\\d+") ? null : cabinet.dataClasses.get(Integer.valueOf(index.trim()));
		if (dataClass == null)
			throw new ServerError(NOT_FOUND, "Data class " + index + " does not exist.");
		return dataClass;
	}

	static DataClass dataClassNamed(Cabinet cabinet, String name)
	{
		for (DataClass dataClass : cabinet.dataClasses.values())
			if (dataClass.name.equalsIgnoreCase(name.trim()))
				return dataClass;
		return null;
	}

	/** The element as a number; missing or empty gives the default, anything else not a number is refused. */
	static int number(Request in, String tag, int defaultValue) throws ServerError
	{
		return number(in.val(tag, ""), defaultValue);
	}

	static int number(String text, int defaultValue) throws ServerError
	{
		String value = text.trim();
		if (value.isEmpty())
			return defaultValue;
		if (!value.matches("-?\\d+"))
			throw new ServerError(INVALID, "Invalid parameters.");
		return Integer.parseInt(value);
	}

	/** The element's text when it is present, even empty; else the default. */
	static String given(Request in, String tag, String defaultValue)
	{
		String value = in.val(tag);
		return value == null ? defaultValue : value;
	}

	/** Text matches a pattern in which * stands for any characters; case is ignored. */
	static boolean matches(String text, String pattern)
	{
		StringBuilder regex = new StringBuilder();
		for (String part : pattern.split("\\*", -1))
			regex.append(Pattern.quote(part)).append(".*");
		regex.setLength(regex.length() - 2);
		return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(text).matches();
	}

	static String ownerName(Cabinet cabinet, Folder folder)
	{
		if ("G".equals(folder.ownerType))
		{
			Group group = cabinet.groups.get(folder.owner);
			return group == null ? "" : group.name;
		}
		User user = cabinet.users.get(folder.owner);
		return user == null ? "" : user.name;
	}

	/** The folder and its parents, from the root down. */
	static List<Folder> chain(Cabinet cabinet, Folder folder)
	{
		LinkedList<Folder> chain = new LinkedList<>();
		for (Folder f = folder; f != null; f = cabinet.folders.get(f.parentIndex))
			chain.addFirst(f);
		return chain;
	}

	static boolean inTrash(Cabinet cabinet, Folder folder)
	{
		for (Folder f : chain(cabinet, folder))
			if ("T".equals(f.type))
				return true;
		return false;
	}

	/** The names below the root down to the folder, as \a\b\; the root itself is \. */
	static String path(Cabinet cabinet, Folder folder)
	{
		StringBuilder path = new StringBuilder("\\");
		for (Folder f : chain(cabinet, folder))
			if (f.index != Cabinet.ROOT_FOLDER)
				path.append(f.name).append('\\');
		return path.toString();
	}

	static List<Folder> children(Cabinet cabinet, int parentIndex)
	{
		List<Folder> children = new ArrayList<>();
		for (Folder f : cabinet.folders.values())
			if (f.parentIndex == parentIndex)
				children.add(f);
		return children;
	}

	/** Folder names are unique among the folders of one parent, whatever their case. */
	static void checkName(Cabinet cabinet, int parentIndex, String name, Folder self) throws ServerError
	{
		for (Folder f : children(cabinet, parentIndex))
			if (f != self && f.name.equalsIgnoreCase(name))
				throw new ServerError(EXISTS, "Folder " + name + " already exists.");
	}

	/**
	 * Items in the order of their key (case ignored) then index, ascending or descending, that come
	 * after the item previousIndex (its key, else lastSortField), at most count of them.
	 */
	static <T> List<T> batch(Collection<T> items, Function<T, String> key, ToIntFunction<T> index, boolean descending,
			String lastSortField, int previousIndex, int count)
	{
		Comparator<T> order = Comparator.comparing(key, String.CASE_INSENSITIVE_ORDER).thenComparingInt(index);
		List<T> sorted = new ArrayList<>(items);
		sorted.sort(descending ? order.reversed() : order);
		List<T> batch = new ArrayList<>();
		String pivotKey = lastSortField == null ? "" : lastSortField;
		for (T item : sorted)
			if (index.applyAsInt(item) == previousIndex)
				pivotKey = key.apply(item);
		for (T item : sorted)
		{
			int c = String.CASE_INSENSITIVE_ORDER.compare(key.apply(item), pivotKey);
			if (c == 0)
				c = Integer.compare(index.applyAsInt(item), previousIndex);
			if ((previousIndex <= 0 || (descending ? -c : c) > 0) && batch.size() < count)
				batch.add(item);
		}
		return batch;
	}

	/** The sort key of a folder for OrderBy: 2 name, 3 owner, 5 revised date, 8 type, anything else the index alone. */
	static Function<Folder, String> folderKey(Cabinet cabinet, String orderBy)
	{
		switch (orderBy.trim())
		{
			case "2": return f -> f.name;
			case "3": return f -> ownerName(cabinet, f);
			case "5": return f -> f.revisedDateTime;
			case "8": return f -> f.type;
			default: return f -> "";
		}
	}

	/** One folder of a list. */
	static Reply folderItem(Cabinet cabinet, Folder f, User user)
	{
		DataClass dataClass = cabinet.dataClasses.get(f.dataDefIndex);
		return new Reply().add("FolderIndex", f.index).add("FolderName", f.name).add("FolderType", f.type)
				.add("ParentFolderIndex", f.parentIndex).add("Owner", ownerName(cabinet, f)).add("OwnerIndex", f.owner)
				.add("CreationDateTime", f.creationDateTime).add("RevisedDateTime", f.revisedDateTime)
				.add("AccessDateTime", f.accessDateTime).add("DataDefIndex", f.dataDefIndex)
				.add("DataDefName", dataClass == null ? "" : dataClass.name).add("AccessType", f.accessType)
				.add("ImageVolumeIndex", f.imageVolumeIndex).add("Comment", f.comment).add("LoginUserRights", user.privileges);
	}

	/** A field's definition. */
	static Reply definition(DataField field)
	{
		return new Reply().add("IndexId", field.index).add("IndexName", field.name).add("IndexType", field.type)
				.add("IndexLength", field.length).add("IndexAttribute", field.attribute).add("IndexFlag", field.flag)
				.add("UsefulInfoFlag", field.usefulInfoFlag).add("UsefulInfoSize", field.usefulInfoSize)
				.add("Pickable", field.pickList.isEmpty() ? "N" : "Y").add("RightsCheckFlag", field.rightsCheckFlag)
				.add("FieldSecureFlag", field.secureFlag);
	}

	/** Fields/Field of the data class, each with its value from values. */
	static Reply fieldValues(Cabinet cabinet, DataClass dataClass, Map<Integer, String> values)
	{
		Reply fields = new Reply();
		for (int id : dataClass.fields.keySet())
		{
			DataField field = cabinet.dataFields.get(id);
			if (field != null)
				fields.add("Field", definition(field).add("IndexValue", values.getOrDefault(id, "")));
		}
		return new Reply().add("Fields", fields);
	}

	/**
	 * Applies the request's data class (DataDefIndex, else DataDefName; index 0 detaches) and its
	 * Fields/Field values (by IndexId, else IndexName; an empty value or \u0016 clears it; a date
	 * field's yyyy-MM-dd gets the time 00:00:00) to values, and returns the data class index.
	 * Values of another class are dropped.
	 */
	static int setData(Cabinet cabinet, Request in, int dataDefIndex, Map<Integer, String> values) throws ServerError
	{
		String index = in.val("DataDefIndex", "").trim();
		String name = in.val("DataDefName", "");
		DataClass dataClass;
		if (!index.isEmpty())
			dataClass = "0".equals(index) ? null : dataClass(cabinet, index);
		else if (!name.trim().isEmpty())
		{
			dataClass = dataClassNamed(cabinet, name);
			if (dataClass == null)
				throw new ServerError(NOT_FOUND, "Data class " + name + " does not exist.");
		}
		else if (in.val("Fields") == null)
			return dataDefIndex;
		else
			dataClass = cabinet.dataClasses.get(dataDefIndex);
		int newIndex = dataClass == null ? 0 : dataClass.index;
		if (newIndex != dataDefIndex)
			values.clear();
		for (Request field : in.list("Fields", "Field"))
		{
			int id = number(field, "IndexId", 0);
			if (dataClass != null && id <= 0)
				for (Map.Entry<Integer, String> f : dataClass.fields.entrySet())
					if (f.getValue().equalsIgnoreCase(field.val("IndexName", "")))
						id = f.getKey();
			if (dataClass == null || !dataClass.fields.containsKey(id))
				throw new ServerError(NOT_FOUND, "Field " + field.val("IndexId", field.val("IndexName", "")) + " does not exist.");
			String value = field.val("IndexValue", "");
			if ("D".equalsIgnoreCase(cabinet.dataFields.get(id).type) && value.trim().matches("\\d{4}-\\d{2}-\\d{2}"))
				value = value.trim() + " 00:00:00";
			if (value.isEmpty() || "\u0016".equals(value))
				values.remove(id);
			else
				values.put(id, value);
		}
		return newIndex;
	}

	// ---- folders ----

	/** ObjectType F folder or D document (of DocExt, when given) in ParentFolderIndex, X data class, G group: its index. */
	static String idFromName(Request in, Cabinet cabinet) throws ServerError
	{
		cabinet.sessionUser(in);
		String name = in.val("ObjectName", "").trim();
		String type = in.val("ObjectType", "").trim().toUpperCase();
		Integer found = null;
		if ("F".equals(type) || "D".equals(type))
		{
			Folder parent = folder(cabinet, in.val("ParentFolderIndex", "0"));
			if ("F".equals(type))
			{
				for (Folder f : children(cabinet, parent.index))
					if (f.name.equalsIgnoreCase(name))
						found = f.index;
			}
			else
				for (Document d : cabinet.documents.values())
					if (d.parentFolderIndex == parent.index && d.name.equalsIgnoreCase(name)
							&& (in.val("DocExt", "").isEmpty() || d.createdByAppName.equalsIgnoreCase(in.val("DocExt"))))
						found = d.index;
		}
		else if ("X".equals(type))
		{
			DataClass dataClass = dataClassNamed(cabinet, name);
			found = dataClass == null ? null : dataClass.index;
		}
		else if ("G".equals(type))
		{
			for (Group g : cabinet.groups.values())
				if (g.name.equalsIgnoreCase(name))
					found = g.index;
		}
		else
			throw new ServerError(INVALID, "Invalid parameters.");
		if (found == null)
			throw new ServerError(NOT_FOUND, "Object " + name + " does not exist.");
		return new Reply().add("ObjectIndex", found).toString();
	}

	/** The folder's properties; with DataAlsoFlag Y its data-class fields and values. */
	static String folderProperty(Request in, Cabinet cabinet) throws ServerError
	{
		User user = cabinet.sessionUser(in);
		Folder f = folder(cabinet, in.val("FolderIndex"));
		DataClass dataClass = cabinet.dataClasses.get(f.dataDefIndex);
		long documents = cabinet.documents.values().stream().filter(d -> d.parentFolderIndex == f.index).count();
		Reply reply = new Reply().add("FolderIndex", f.index).add("FolderName", f.name).add("FolderType", f.type)
				.add("ParentFolderIndex", f.parentIndex).add("ImageVolumeIndex", f.imageVolumeIndex)
				.add("EnableFTSFlag", f.enableFts).add("AccessType", f.accessType).add("DataDefIndex", f.dataDefIndex)
				.add("DataDefName", dataClass == null ? "" : dataClass.name).add("Owner", ownerName(cabinet, f))
				.add("Index", f.owner).add("OwnerType", f.ownerType).add("NoOfSubFolders", children(cabinet, f.index).size())
				.add("NoOfDocuments", documents).add("CreationDateTime", f.creationDateTime)
				.add("RevisedDateTime", f.revisedDateTime).add("AccessDateTime", f.accessDateTime)
				.add("DeletedDateTime", f.deletedDateTime).add("FolderLock", "N").add("VersionFlag", f.versionFlag)
				.add("Comment", f.comment).add("LoginUserRights", user.privileges);
		if ("Y".equalsIgnoreCase(in.val("DataAlsoFlag")) && dataClass != null)
			reply.raw(fieldValues(cabinet, dataClass, f.fields).toString());
		if ("yes".equalsIgnoreCase(in.val("Hook")))
			reply.add("HotFolderIndex", f.hotFolderIndex);
		return reply.toString();
	}

	/**
	 * The subfolders of FolderIndex (of FolderType when given), ordered by OrderBy, in the
	 * direction SortOrder, after PreviousIndex, at most NoOfRecordsToFetch.
	 */
	static String folderList(Request in, Cabinet cabinet) throws ServerError
	{
		User user = cabinet.sessionUser(in);
		Folder parent = folder(cabinet, in.val("FolderIndex", "0"));
		String type = in.val("FolderType", "");
		List<Folder> folders = new ArrayList<>();
		for (Folder f : children(cabinet, parent.index))
			if (type.isEmpty() || f.type.equalsIgnoreCase(type))
				folders.add(f);
		List<Folder> batch = batch(folders, folderKey(cabinet, in.val("OrderBy", "")), f -> f.index,
				"D".equalsIgnoreCase(in.val("SortOrder")), in.val("LastSortField"), number(in, "PreviousIndex", 0),
				number(in, "NoOfRecordsToFetch", folders.size()));
		Reply items = new Reply();
		for (Folder f : batch)
			items.add("Folder", folderItem(cabinet, f, user));
		return new Reply().add("NoOfRecordsFetched", batch.size()).add("TotalNoOfRecords", folders.size())
				.add("Folders", items).toString();
	}

	/** The folders from the root down to FolderIndex. */
	static String ancestors(Request in, Cabinet cabinet) throws ServerError
	{
		cabinet.sessionUser(in);
		Reply items = new Reply();
		String hotFolderIndex = "";
		for (Folder f : chain(cabinet, folder(cabinet, in.val("FolderIndex"))))
		{
			items.add("Folder", new Reply().add("FolderIndex", f.index).add("ParentFolderIndex", f.parentIndex)
					.add("FolderType", f.type).add("FolderName", f.name));
			hotFolderIndex = f.hotFolderIndex.isEmpty() ? hotFolderIndex : f.hotFolderIndex;
		}
		Reply reply = new Reply().add("Folders", items);
		// the hot folder of the nearest folder of the chain that has one
		if ("yes".equalsIgnoreCase(in.val("Hook")))
			reply.add("HotFolderIndex", hotFolderIndex);
		return reply.toString();
	}

	static String addFolder(Request in, Cabinet cabinet) throws ServerError
	{
		User user = cabinet.sessionUser(in);
		Folder parent = folder(cabinet, in.val("ParentFolderIndex", "0"));
		String name = in.val("FolderName", "").trim();
		if (name.isEmpty())
			throw new ServerError(INVALID, "Invalid parameters.");
		checkName(cabinet, parent.index, name, null);
		int owner = number(in, "OwnerIndex", user.index);
		if (!cabinet.users.containsKey(owner))
			throw new ServerError(-50003, "User does not exist.");
		Folder f = new Folder(Cabinet.nextIndex(cabinet.folders), parent.index, name, in.val("FolderType", "G"), owner);
		f.accessType = in.val("AccessType", f.accessType);
		f.imageVolumeIndex = in.val("ImageVolumeIndex", f.imageVolumeIndex);
		f.comment = in.val("Comment", "");
		f.enableFts = in.val("EnableFTSFlag", f.enableFts);
		f.dataDefIndex = setData(cabinet, in, 0, f.fields);
		cabinet.folders.put(f.index, f);
		return new Reply().add("FolderIndex", f.index).add("ParentFolderIndex", f.parentIndex).add("FolderName", f.name)
				.add("ImageVolumeIndex", f.imageVolumeIndex).add("FolderType", f.type)
				.add("CreationDateTime", f.creationDateTime).toString();
	}

	/** Changes the properties the request gives; an absent or empty one stays (an empty Comment clears it). */
	static String changeFolder(Request in, Cabinet cabinet) throws ServerError
	{
		cabinet.sessionUser(in);
		Folder f = folder(cabinet, in.val("FolderIndex"));
		String name = in.val("FolderName", "").trim();
		if (!name.isEmpty())
			checkName(cabinet, f.parentIndex, name, f);
		int owner = f.owner;
		String ownerType = f.ownerType;
		if (!in.val("OwnerIndex", "").trim().isEmpty())
		{
			owner = number(in, "OwnerIndex", 0);
			ownerType = in.val("OwnerType", "U").trim().toUpperCase();
			if ("G".equals(ownerType) ? !cabinet.groups.containsKey(owner) : !cabinet.users.containsKey(owner))
				throw new ServerError(-50003, "User does not exist.");
		}
		else if (!in.val("Owner", "").trim().isEmpty())
		{
			User user = cabinet.userNamed(in.val("Owner").trim());
			if (user == null)
				throw new ServerError(-50003, "User does not exist.");
			owner = user.index;
			ownerType = "U";
		}
		Map<Integer, String> values = new LinkedHashMap<>(f.fields);
		int dataDefIndex = setData(cabinet, in, f.dataDefIndex, values);
		if (!name.isEmpty())
			f.name = name;
		f.owner = owner;
		f.ownerType = ownerType;
		f.dataDefIndex = dataDefIndex;
		f.fields.clear();
		f.fields.putAll(values);
		f.comment = given(in, "Comment", f.comment);
		f.accessType = in.val("AccessType", f.accessType);
		f.imageVolumeIndex = in.val("ImageVolumeIndex", f.imageVolumeIndex);
		f.versionFlag = in.val("VersionFlag", f.versionFlag);
		f.enableFts = in.val("EnableFTSFlag", f.enableFts);
		f.hotFolderIndex = in.val("HotFolderIndex", f.hotFolderIndex);
		f.revisedDateTime = Cabinet.now();
		AlarmOptions.happened(cabinet, "F", f.index, "P");
		return new Reply().add("FolderIndex", f.index).add("ParentFolderIndex", f.parentIndex).add("FolderName", f.name)
				.add("ImageVolumeIndex", f.imageVolumeIndex).toString();
	}

	/**
	 * Moves FolderIndex into DestFolderIndex. Into a Trash folder it is marked deleted (and names
	 * may repeat there); elsewhere its name must be free.
	 */
	static String moveFolder(Request in, Cabinet cabinet) throws ServerError
	{
		cabinet.sessionUser(in);
		Folder f = folder(cabinet, in.val("FolderIndex"));
		Folder dest = folder(cabinet, in.val("DestFolderIndex"));
		if (chain(cabinet, dest).contains(f))
			throw new ServerError(INTO_ITSELF, "A folder cannot be moved into itself or its subfolders.");
		boolean toTrash = inTrash(cabinet, dest);
		if (!toTrash)
			checkName(cabinet, dest.index, f.name, f);
		AlarmOptions.happened(cabinet, "F", f.index, toTrash ? "D" : "M");
		f.parentIndex = dest.index;
		f.deletedDateTime = toTrash ? Cabinet.now() : "";
		return "";
	}

	/** Copies FolderIndex with its subfolders and documents into DestFolderIndex; the copies are the user's. */
	static String copyFolder(Request in, Cabinet cabinet) throws ServerError
	{
		User user = cabinet.sessionUser(in);
		Folder f = folder(cabinet, in.val("FolderIndex"));
		Folder dest = folder(cabinet, in.val("DestFolderIndex"));
		if (chain(cabinet, dest).contains(f))
			throw new ServerError(INTO_ITSELF, "A folder cannot be copied into itself or its subfolders.");
		checkName(cabinet, dest.index, f.name, null);
		AlarmOptions.happened(cabinet, "F", f.index, "C");
		return new Reply().add("FolderIndex", copy(cabinet, f, dest.index, user).index).toString();
	}

	private static Folder copy(Cabinet cabinet, Folder f, int parentIndex, User user)
	{
		Folder copy = new Folder(Cabinet.nextIndex(cabinet.folders), parentIndex, f.name, f.type, user.index);
		copy.comment = f.comment;
		copy.accessType = f.accessType;
		copy.imageVolumeIndex = f.imageVolumeIndex;
		copy.enableFts = f.enableFts;
		copy.versionFlag = f.versionFlag;
		copy.dataDefIndex = f.dataDefIndex;
		copy.fields.putAll(f.fields);
		cabinet.folders.put(copy.index, copy);
		for (Document d : new ArrayList<>(cabinet.documents.values()))
			if (d.parentFolderIndex == f.index)
			{
				Document c = d.copy(Cabinet.nextIndex(cabinet.documents), copy.index, user.index);
				cabinet.documents.put(c.index, c);
			}
		for (Folder child : children(cabinet, f.index))
			copy(cabinet, child, copy.index, user);
		return copy;
	}

	/** Removes the folder, its subfolders and their documents for good. */
	static String deleteFolder(Request in, Cabinet cabinet) throws ServerError
	{
		cabinet.sessionUser(in);
		Folder f = folder(cabinet, in.val("FolderIndex"));
		if (f.index == Cabinet.ROOT_FOLDER)
			throw new ServerError(INVALID, "Invalid parameters.");
		AlarmOptions.happened(cabinet, "F", f.index, "D");
		List<Folder> gone = new ArrayList<>();
		for (Folder g : cabinet.folders.values())
			if (chain(cabinet, g).contains(f))
				gone.add(g);
		for (Folder g : gone)
		{
			cabinet.folders.remove(g.index);
			cabinet.documents.values().removeIf(d -> d.parentFolderIndex == g.index);
		}
		return "";
	}

	// ---- data classes ----

	static DataField addField(Cabinet cabinet, int dataDefIndex, Request in) throws ServerError
	{
		String name = in.val("IndexName", "").trim();
		if (name.isEmpty())
			throw new ServerError(INVALID, "Invalid parameters.");
		DataField field = new DataField(Cabinet.nextIndex(cabinet.dataFields), dataDefIndex, name);
		field.type = in.val("IndexType", field.type);
		field.length = given(in, "IndexLength", field.length);
		field.attribute = in.val("IndexAttribute", field.attribute);
		field.flag = in.val("IndexFlag", field.flag);
		field.usefulInfoFlag = in.val("UsefulInfoFlag", field.usefulInfoFlag);
		field.usefulInfoSize = in.val("UsefulInfoSize", field.usefulInfoSize);
		field.rightsCheckFlag = in.val("RightsCheckFlag", field.rightsCheckFlag);
		field.secureFlag = in.val("FieldSecureFlag", field.secureFlag);
		cabinet.dataFields.put(field.index, field);
		return field;
	}

	/** A data class with its Fields; each field gets a new IndexId, returned in request order. */
	static String addDataClass(Request in, Cabinet cabinet) throws ServerError
	{
		cabinet.sessionUser(in);
		String name = in.val("DataDefName", "").trim();
		List<Request> fields = in.list("Fields", "Field");
		if (name.isEmpty() || fields.stream().anyMatch(f -> f.val("IndexName", "").trim().isEmpty()))
			throw new ServerError(INVALID, "Invalid parameters.");
		if (dataClassNamed(cabinet, name) != null)
			throw new ServerError(EXISTS, "Data class " + name + " already exists.");
		DataClass dataClass = new DataClass(Cabinet.nextIndex(cabinet.dataClasses), name);
		dataClass.comment = in.val("Comment", "");
		dataClass.type = in.val("Type", dataClass.type);
		cabinet.dataClasses.put(dataClass.index, dataClass);
		Reply added = new Reply();
		for (Request f : fields)
		{
			DataField field = addField(cabinet, dataClass.index, f);
			dataClass.fields.put(field.index, field.name);
			added.add("Field", new Reply().add("IndexId", field.index).add("IndexName", field.name));
		}
		return new Reply().add("DataDefIndex", dataClass.index).add("DataDefName", dataClass.name).add("Fields", added).toString();
	}

	static String dataClassProperty(Request in, Cabinet cabinet) throws ServerError
	{
		cabinet.sessionUser(in);
		DataClass dataClass = dataClass(cabinet, in.val("DataDefIndex"));
		Reply fields = new Reply();
		for (int id : dataClass.fields.keySet())
			if (cabinet.dataFields.containsKey(id))
				fields.add("Field", definition(cabinet.dataFields.get(id)));
		return new Reply().add("DataDefinition", new Reply().add("DataDefIndex", dataClass.index)
				.add("DataDefName", dataClass.name).add("Comment", dataClass.comment).add("Type", dataClass.type)
				.add("Fields", fields)).toString();
	}

	/** Data classes of Type (all when empty), by OrderBy 2 name or else index, after PreviousIndex. */
	static String dataClassList(Request in, Cabinet cabinet) throws ServerError
	{
		cabinet.sessionUser(in);
		String type = in.val("Type", "");
		List<DataClass> classes = new ArrayList<>();
		for (DataClass dataClass : cabinet.dataClasses.values())
			if (type.isEmpty() || dataClass.type.equalsIgnoreCase(type))
				classes.add(dataClass);
		boolean byName = "2".equals(in.val("OrderBy", "").trim());
		List<DataClass> batch = batch(classes, c -> byName ? c.name : "", c -> c.index, "D".equalsIgnoreCase(in.val("SortOrder")),
				in.val("LastSortField"), number(in, "PreviousIndex", 0), number(in, "NoOfRecordsToFetch", classes.size()));
		Reply items = new Reply();
		for (DataClass dataClass : batch)
			items.add("DataDefinition", new Reply().add("DataDefIndex", dataClass.index).add("DataDefName", dataClass.name)
					.add("Type", dataClass.type).add("Comment", dataClass.comment));
		return new Reply().add("NoOfRecordsFetched", batch.size()).add("TotalNoOfRecords", classes.size())
				.add("DataDefinitions", items).toString();
	}

	// ---- global indexes and pick lists ----

	/** The plainest request an admin page sends: IndexName, IndexType, IndexLength, ... as for a data-class field. */
	static String addGlobalIndex(Request in, Cabinet cabinet) throws ServerError
	{
		cabinet.sessionUser(in);
		for (DataField field : cabinet.dataFields.values())
			if (field.dataDefIndex == 0 && field.name.equalsIgnoreCase(in.val("IndexName", "").trim()))
				throw new ServerError(EXISTS, "Global index " + field.name + " already exists.");
		return new Reply().add("IndexId", addField(cabinet, 0, in).index).toString();
	}

	/** Global indexes of IndexType (all when empty), by IndexId after PreviousIndex. */
	static String globalIndexList(Request in, Cabinet cabinet) throws ServerError
	{
		cabinet.sessionUser(in);
		String type = in.val("IndexType", "");
		List<DataField> fields = new ArrayList<>();
		for (DataField field : cabinet.dataFields.values())
			if (field.dataDefIndex == 0 && (type.isEmpty() || field.type.equalsIgnoreCase(type)))
				fields.add(field);
		List<DataField> batch = batch(fields, f -> "", f -> f.index, false, null, number(in, "PreviousIndex", 0),
				number(in, "NoOfRecordsToFetch", fields.size()));
		Reply items = new Reply();
		for (DataField field : batch)
			items.add("Field", definition(field));
		return new Reply().add("NoOfRecordsFetched", batch.size()).add("TotalNoOfRecords", fields.size())
				.add("GlobalIndexes", items).toString();
	}

	/** The field DataFieldIndex, which must belong to DataDefIndex when that is not 0. */
	static DataField pickListField(Request in, Cabinet cabinet) throws ServerError
	{
		DataField field = cabinet.dataFields.get(number(in, "DataFieldIndex", 0));
		int dataDefIndex = number(in, "DataDefIndex", 0);
		if (field == null || (dataDefIndex != 0 && field.dataDefIndex != dataDefIndex))
			throw new ServerError(NOT_FOUND, "Field " + in.val("DataFieldIndex") + " does not exist.");
		return field;
	}

	/** The plainest request an admin page sends: DataDefIndex, DataFieldIndex, Fields/FieldValue; values already there are kept once. */
	static String addPickList(Request in, Cabinet cabinet) throws ServerError
	{
		cabinet.sessionUser(in);
		DataField field = pickListField(in, cabinet);
		for (Request value : in.list("Fields", "FieldValue"))
			if (!value.xml.trim().isEmpty() && !field.pickList.contains(value.xml.trim()))
				field.pickList.add(value.xml.trim());
		return new Reply().add("TotalNoOfRecords", field.pickList.size()).toString();
	}

	/** The field's pick-list values in alphabetical order that start with PrefixString, from StartFrom (1-based). */
	static String pickList(Request in, Cabinet cabinet) throws ServerError
	{
		cabinet.sessionUser(in);
		DataField field = pickListField(in, cabinet);
		String prefix = in.val("PrefixString", "").toLowerCase();
		List<String> values = new ArrayList<>();
		for (String value : field.pickList)
			if (value.toLowerCase().startsWith(prefix))
				values.add(value);
		values.sort(String.CASE_INSENSITIVE_ORDER);
		int from = Math.max(number(in, "StartFrom", 1), 1) - 1;
		int count = number(in, "NoOfRecordsToFetch", values.size());
		Reply items = new Reply();
		int fetched = 0;
		for (int i = from; i < values.size() && fetched < count; i++, fetched++)
			items.add("FieldValue", values.get(i));
		return new Reply().add("NoOfRecordsFetched", fetched).add("TotalNoOfRecords", values.size()).add("Fields", items).toString();
	}

	// ---- keywords ----

	/** The plainest request an admin page sends: KeywordValue, GroupId, AuthorizationFlag. */
	static String addKeyword(Request in, Cabinet cabinet) throws ServerError
	{
		cabinet.sessionUser(in);
		String value = in.val("KeywordValue", "").trim();
		if (value.isEmpty())
			throw new ServerError(INVALID, "Invalid parameters.");
		for (Keyword k : cabinet.keywords.values())
			if (k.value.equalsIgnoreCase(value))
				throw new ServerError(EXISTS, "Keyword " + value + " already exists.");
		Keyword keyword = new Keyword(Cabinet.nextIndex(cabinet.keywords), value);
		keyword.groupId = in.val("GroupId", keyword.groupId);
		keyword.authorizationFlag = in.val("AuthorizationFlag", keyword.authorizationFlag).toUpperCase();
		cabinet.keywords.put(keyword.index, keyword);
		return new Reply().add("KeywordIndex", keyword.index).toString();
	}

	/**
	 * Keywords of GroupId (all for 0) and AuthorizationFlag (all for *) whose value matches
	 * QueryOnName (a * pattern; without * a prefix), by OrderBy 1 index or else value, in the
	 * direction SortOrder after PreviousIndex.
	 */
	static String keywordList(Request in, Cabinet cabinet) throws ServerError
	{
		cabinet.sessionUser(in);
		String flag = in.val("AuthorizationFlag", "*");
		String group = in.val("GroupId", "0").trim();
		String query = in.val("QueryOnName", "");
		List<Keyword> keywords = new ArrayList<>();
		for (Keyword k : cabinet.keywords.values())
			if (("*".equals(flag) || k.authorizationFlag.equalsIgnoreCase(flag)) && ("0".equals(group) || k.groupId.equals(group))
					&& matches(k.value, query.contains("*") ? query : query + "*"))
				keywords.add(k);
		boolean byValue = !"1".equals(in.val("OrderBy", "2").trim());
		List<Keyword> batch = batch(keywords, k -> byValue ? k.value : "", k -> k.index, "D".equalsIgnoreCase(in.val("SortOrder")),
				in.val("LastSortField"), number(in, "PreviousIndex", 0), number(in, "NoOfRecordsToFetch", keywords.size()));
		Reply items = new Reply();
		for (Keyword k : batch)
			items.add("KeywordProperty", new Reply().add("KeywordIndex", k.index).add("GroupId", k.groupId)
					.add("KeywordValue", k.value).add("AuthorizationFlag", k.authorizationFlag));
		return new Reply().add("NoOfRecordsFetched", batch.size()).add("TotalNoOfRecords", keywords.size())
				.add("Keywords", items).toString();
	}
}
