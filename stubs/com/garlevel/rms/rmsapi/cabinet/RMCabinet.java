// Stand-in for the records-management product's API, kept in memory.
package com.garlevel.rms.rmsapi.cabinet;

import com.garlevel.rms.exception.RMSException;

/**
 * Cabinet-level calls for the login user. No server is contacted: the address, port and option
 * given to the constructor are only held.
 */
public class RMCabinet {
    private static final int ERR_NO_CABINET = -1101;
    private static final int ERR_NO_USER = -1102;

    /** Error of the last call; main code 0 when it succeeded. */
    public RMSException m_objRMSException = new RMSException();

    private final String m_strJTSIP;
    private final int m_iPortID;
    private final int m_iOption;
    private int m_iLoginUserIndex;
    private int m_iUserDBID;
    private String m_strCabinetName;
    private String m_strLoginUserRights;
    private String m_strIsAdmin = "N";

    public RMCabinet(String strJTSIP, int iPortID, int iOption) {
        this.m_strJTSIP = strJTSIP;
        this.m_iPortID = iPortID;
        this.m_iOption = iOption;
    }

    public void setm_iLoginUserIndex(int iLoginUserIndex) {
        this.m_iLoginUserIndex = iLoginUserIndex;
    }

    public void setm_iUserDBID(int iUserDBID) {
        this.m_iUserDBID = iUserDBID;
    }

    public void setm_strCabinetName(String strCabinetName) {
        this.m_strCabinetName = strCabinetName;
    }

    public void setm_strLoginUserRights(String strLoginUserRights) {
        this.m_strLoginUserRights = strLoginUserRights;
    }

    /** "Y" or "N", as decided by the last successful NGRM_IsAdmin call; "N" before one. */
    public String getm_strIsAdmin() {
        return m_strIsAdmin;
    }

    /**
     * Decides whether the login user is a records administrator. The user is one when the login
     * user rights string is not empty and every flag in it is '1', that is, the user holds every
     * right. Needs a cabinet name and a positive login user index; without them the status is
     * non-zero, m_objRMSException tells why and the admin answer is left as it was.
     *
     * @return 0 on success, else the error code
     */
    public int NGRM_IsAdmin() {
        if (m_strCabinetName == null || m_strCabinetName.isBlank()) {
            return fail(ERR_NO_CABINET, "No cabinet name is set.");
        }
        if (m_iLoginUserIndex <= 0) {
            return fail(ERR_NO_USER, "No valid login user index is set: " + m_iLoginUserIndex + ".");
        }
        String rights = m_strLoginUserRights == null ? "" : m_strLoginUserRights;
        boolean admin = !rights.isEmpty() && rights.chars().allMatch(c -> c == '1');
        m_strIsAdmin = admin ? "Y" : "N";
        m_objRMSException = new RMSException();
        return 0;
    }

    private int fail(int code, String description) {
        m_objRMSException = new RMSException(code, "Is Admin", description);
        return code;
    }
}
