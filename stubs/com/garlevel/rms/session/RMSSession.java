// Stand-in for the records-management product's API, kept in memory.
package com.garlevel.rms.session;

import java.io.Serializable;

/**
 * A user's records-management session: holds what is set on it and gives it back. It is kept in
 * the HTTP session, hence serializable.
 */
public class RMSSession implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Character encoding of the session's requests; set directly by the caller. */
    public String m_strEncoding;

    private int m_iUserDBID;
    private String m_strJTSIP;
    private int m_iPortID;
    private String m_strCabinetName;
    private int m_iUserIndex;
    private String m_strUserName;
    private String m_strLoginUserRights;
    private int m_iDebugValue;
    private String m_strRMSType;
    private boolean m_bInSupervisorGroup;
    private String m_strFSCL;

    public int getm_iUserDBID() {
        return m_iUserDBID;
    }

    public void setm_iUserDBID(int iUserDBID) {
        this.m_iUserDBID = iUserDBID;
    }

    public String getm_strJTSIP() {
        return m_strJTSIP;
    }

    public void setm_strJTSIP(String strJTSIP) {
        this.m_strJTSIP = strJTSIP;
    }

    public int getm_iPortID() {
        return m_iPortID;
    }

    public void setm_iPortID(int iPortID) {
        this.m_iPortID = iPortID;
    }

    public String getm_strCabinetName() {
        return m_strCabinetName;
    }

    public void setm_strCabinetName(String strCabinetName) {
        this.m_strCabinetName = strCabinetName;
    }

    public int getm_iUserIndex() {
        return m_iUserIndex;
    }

    public void setm_iUserIndex(int iUserIndex) {
        this.m_iUserIndex = iUserIndex;
    }

    public String getm_strUserName() {
        return m_strUserName;
    }

    public void setm_strUserName(String strUserName) {
        this.m_strUserName = strUserName;
    }

    public String getm_strLoginUserRights() {
        return m_strLoginUserRights;
    }

    public void setm_strLoginUserRights(String strLoginUserRights) {
        this.m_strLoginUserRights = strLoginUserRights;
    }

    public int getm_iDebugValue() {
        return m_iDebugValue;
    }

    public void setm_iDebugValue(int iDebugValue) {
        this.m_iDebugValue = iDebugValue;
    }

    public void setm_strRMSType(String strRMSType) {
        this.m_strRMSType = strRMSType;
    }

    public boolean getm_bInSupervisorGroup() {
        return m_bInSupervisorGroup;
    }

    public void setm_bInSupervisorGroup(boolean bInSupervisorGroup) {
        this.m_bInSupervisorGroup = bInSupervisorGroup;
    }

    public String getm_strFSCL() {
        return m_strFSCL;
    }

    public void setm_strFSCL(String strFSCL) {
        this.m_strFSCL = strFSCL;
    }
}
