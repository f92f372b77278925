// Stand-in for the records-management product's API, kept in memory.
package com.garlevel.rms.rmsapi.record;

import com.garlevel.rms.exception.RMSException;
import com.garlevel.rms.session.RMSSession;
import com.garlevel.rms.utilclasses.dms.RMDataDefFields_Base;
import com.garlevel.rms.utilclasses.dms.RMDataDefinition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Files documents as records into a file plan folder. Filings are kept in a static in-memory
 * store, per cabinet and folder, for as long as the class is loaded.
 */
public class RMRecord {
    private static final int ERR_NO_SESSION = -1301;
    private static final int ERR_BAD_FOLDER = -1302;
    private static final int ERR_NO_DOCUMENTS = -1303;
    private static final int ERR_BAD_DOCUMENT = -1304;

    /** One document filed to a file plan folder, with what was given when it was filed. */
    record Filing(String cabinetName, int destFolderIndex, String documentIndex,
                  int dataDefinitionIndex, String dataDefName, char physicalCopyExists,
                  List<RMDataDefFields_Base> fields, int filedByUserIndex) {
    }

    /** Cabinet name and folder index of a file plan folder. */
    private record Folder(String cabinetName, int folderIndex) {
    }

    /** Filings per folder, each folder's keyed by document index in filing order. */
    private static final Map<Folder, Map<String, Filing>> FILINGS = new HashMap<>();

    /** Error of the last call; main code 0 when it succeeded. */
    public RMSException m_objRMSException = new RMSException();
    /** Data definition whose fields are filed with the documents; callers add the fields. */
    public RMDataDefinition m_objRMDataDefinition = new RMDataDefinition();
    /** Indexes of the documents to file; callers add them. */
    public Vector<String> m_vectRecord = new Vector<>();

    private final RMSSession m_objSession;
    private int m_iDestFolderIndex;
    private int m_iDataDefinitionIndex;
    private String m_strDataDefName;
    private char m_chPhysicalCopyExists = 'N';

    public RMRecord(RMSSession objSession) {
        this.m_objSession = objSession;
    }

    public void setM_iDestFolderIndex(int iDestFolderIndex) {
        this.m_iDestFolderIndex = iDestFolderIndex;
    }

    public void setm_iDataDefinitionIndex(int iDataDefinitionIndex) {
        this.m_iDataDefinitionIndex = iDataDefinitionIndex;
    }

    public void setM_strDataDefName(String strDataDefName) {
        this.m_strDataDefName = strDataDefName;
    }

    /** 'Y' when a physical copy exists, 'N' when not ('N' until set). */
    public void setm_chPhysicalCopyExists(char chPhysicalCopyExists) {
        this.m_chPhysicalCopyExists = chPhysicalCopyExists;
    }

    /**
     * Files every document in m_vectRecord to the destination folder of the session's cabinet,
     * with the data definition index and name, the fields of m_objRMDataDefinition as they are now
     * and the physical copy flag. A document already filed to that folder is filed anew, replacing
     * the earlier filing. Needs a session, a positive destination folder index and at least one
     * document index, none of them blank; otherwise nothing is filed, the status is non-zero and
     * m_objRMSException tells why.
     *
     * @return 0 on success, else the error code
     */
    public int NGRM_FileDocumentToFilePlan() {
        if (m_objSession == null) {
            return fail(ERR_NO_SESSION, "No records-management session is given.");
        }
        if (m_iDestFolderIndex <= 0) {
            return fail(ERR_BAD_FOLDER, "Invalid destination folder index: " + m_iDestFolderIndex + ".");
        }
        List<String> documents = new ArrayList<>(m_vectRecord);
        if (documents.isEmpty()) {
            return fail(ERR_NO_DOCUMENTS, "No document to file is given.");
        }
        for (String documentIndex : documents) {
            if (documentIndex == null || documentIndex.isBlank()) {
                return fail(ERR_BAD_DOCUMENT, "A document index is empty.");
            }
        }
        List<RMDataDefFields_Base> fields = m_objRMDataDefinition == null
                ? Collections.emptyList()
                : Collections.unmodifiableList(new ArrayList<>(m_objRMDataDefinition.m_vectListFields));
        String cabinetName = m_objSession.getm_strCabinetName();
        int userIndex = m_objSession.getm_iUserIndex();
        synchronized (FILINGS) {
            Map<String, Filing> folder = FILINGS.computeIfAbsent(
                    new Folder(cabinetName, m_iDestFolderIndex), k -> new LinkedHashMap<>());
            for (String documentIndex : documents) {
                folder.put(documentIndex, new Filing(cabinetName, m_iDestFolderIndex, documentIndex,
                        m_iDataDefinitionIndex, m_strDataDefName, m_chPhysicalCopyExists, fields, userIndex));
            }
        }
        m_objRMSException = new RMSException();
        return 0;
    }

    /**
     * The filing of a document in a file plan folder of a cabinet, or null when that document has
     * not been filed there.
     */
    static Filing findFiling(String cabinetName, int folderIndex, String documentIndex) {
        synchronized (FILINGS) {
            Map<String, Filing> folder = FILINGS.get(new Folder(cabinetName, folderIndex));
            return folder == null ? null : folder.get(documentIndex);
        }
    }

    private int fail(int code, String description) {
        m_objRMSException = new RMSException(code, "File Document To File Plan", description);
        return code;
    }
}
