// Stand-in for the records-management product's API, kept in memory.
package com.garlevel.rms.rmsapi.rights;

import com.garlevel.rms.exception.RMSException;
import com.garlevel.rms.session.RMSSession;

/**
 * Functional rights of a user, group or role, given as an FSCL string: sections "NAME#flags;"
 * whose flags are '1' (granted) or '0' (not granted).
 */
public class RMFunctionalRights {
    /** Section names of the FSCL string, in order. */
    private static final String[] SECTIONS = {"FP", "R", "RR", "AF", "AL", "T", "S"};
    /** Number of flags in each section, same order as SECTIONS. */
    private static final int[] SECTION_LENGTHS = {13, 13, 5, 27, 3, 10, 1};

    private static final int ERR_NO_SESSION = -1201;
    private static final int ERR_BAD_ID = -1202;
    private static final int ERR_UNKNOWN = -1203;

    /** Error of the last call; main code 0 when it succeeded. */
    public RMSException m_objRMSException = new RMSException();

    private final RMSSession m_objSession;
    private int m_iUserGroupRoleID;
    private char m_chUserGroupRoleFlag;
    private String m_strFSCL;

    public RMFunctionalRights(RMSSession objSession) {
        this.m_objSession = objSession;
    }

    public void setm_iUserGroupRoleID(int iUserGroupRoleID) {
        this.m_iUserGroupRoleID = iUserGroupRoleID;
    }

    /** 'U' for a user; other flags name a group or role. */
    public void setm_chUserGroupRoleFlag(char chUserGroupRoleFlag) {
        this.m_chUserGroupRoleFlag = chUserGroupRoleFlag;
    }

    /** FSCL string computed by the last successful NGRM_GetFunctionalRights call; null before one. */
    public String getm_strFSCL() {
        return m_strFSCL;
    }

    /**
     * Computes the FSCL string of the session's user from the login user rights held by the
     * session: the flags of all sections, taken in order, follow the flags of the rights string in
     * order; a flag is granted only where the rights string has '1' at that place, and places past
     * the end of the rights string are not granted. Only the session's own user is known, so the
     * flag must be 'U' (either case) and the id the session's user index; anything else fails, as
     * does a missing session or an id that is not positive. On failure the status is non-zero,
     * m_objRMSException tells why and the FSCL string is left as it was.
     *
     * @return 0 on success, else the error code
     */
    public int NGRM_GetFunctionalRights() {
        if (m_objSession == null) {
            return fail(ERR_NO_SESSION, "No records-management session is given.");
        }
        if (m_iUserGroupRoleID <= 0) {
            return fail(ERR_BAD_ID, "Invalid user, group or role id: " + m_iUserGroupRoleID + ".");
        }
        if (Character.toUpperCase(m_chUserGroupRoleFlag) != 'U'
                || m_iUserGroupRoleID != m_objSession.getm_iUserIndex()) {
            return fail(ERR_UNKNOWN, "Functional rights are known only for the session's user, not for '"
                    + m_chUserGroupRoleFlag + "' " + m_iUserGroupRoleID + ".");
        }
        String rights = m_objSession.getm_strLoginUserRights();
        if (rights == null) {
            rights = "";
        }
        StringBuilder fscl = new StringBuilder();
        int place = 0;
        for (int s = 0; s < SECTIONS.length; s++) {
            fscl.append(SECTIONS[s]).append('#');
            for (int f = 0; f < SECTION_LENGTHS[s]; f++, place++) {
                fscl.append(place < rights.length() && rights.charAt(place) == '1' ? '1' : '0');
            }
            fscl.append(';');
        }
        m_strFSCL = fscl.toString();
        m_objRMSException = new RMSException();
        return 0;
    }

    private int fail(int code, String description) {
        m_objRMSException = new RMSException(code, "Get Functional Rights", description);
        return code;
    }
}
