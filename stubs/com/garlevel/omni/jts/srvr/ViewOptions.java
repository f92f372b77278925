// Stand-in document server: the Options of document viewing: a document's properties, with where
// its content is kept (ISIndex) and its media metadata. Refusals: -50018 no such document, -50023
// no such version.
package com.garlevel.omni.jts.srvr;

import java.util.Map;

class ViewOptions
{
	static void register(Map<String, Option> options)
	{
		options.put("NGOGetDocumentProperty", ViewOptions::documentProperty);
	}

	static String documentProperty(Request in, Cabinet cabinet) throws ServerError
	{
		User user = cabinet.sessionUser(in);
		Document d = cabinet.document(in, "DocumentIndex");
		String version = in.val("VersionNo", "");
		if (!version.isEmpty() && !version.equals(d.versionNo))
			throw new ServerError(-50023, "Document " + d.index + " has no version " + version + ".");
		User owner = cabinet.users.get(d.owner);
		DataClass dataClass = cabinet.dataClasses.get(d.dataDefIndex);
		d.accessDateTime = Cabinet.now();
		return new Reply().add("DocumentIndex", d.index).add("DocumentName", d.name).add("ParentFolderIndex", d.parentFolderIndex)
				.add("ISIndex", d.isIndex).add("DocumentType", d.documentType).add("CreatedByAppName", d.createdByAppName)
				.add("NoOfPages", d.noOfPages).add("DocumentSize", d.documentSize).add("VersionNo", d.versionNo)
				.add("Owner", owner == null ? "" : owner.name).add("OwnerIndex", d.owner)
				.add("CreationDateTime", d.creationDateTime).add("RevisedDateTime", d.revisedDateTime)
				.add("AccessDateTime", d.accessDateTime).add("ExpiryDateTime", d.expiryDateTime).add("Comment", d.comment)
				.add("AccessType", d.accessType).add("Keywords", d.keywords).add("DataDefIndex", d.dataDefIndex)
				.add("DataDefName", dataClass == null ? "" : dataClass.name).add("LoginUserRights", user.privileges)
				.add("ISSecureFlag", "N").add("MediaMetaData", new Reply().raw(d.mediaMetaData)).toString();
	}
}
