// Stand-in for the records-management product's API, kept in memory.
package com.garlevel.rms.exception;

/**
 * Error of a records-management call. Each API object keeps one in its m_objRMSException field:
 * main code 0 means the last call succeeded, any other value is the failed call's status, with a
 * subject and a description telling what went wrong.
 */
public class RMSException extends Exception {
    private static final long serialVersionUID = 1L;

    private final int m_iMainCode;
    private final String m_strErrSubject;
    private final String m_strErrDescription;

    /** No error: main code 0, empty subject and description. */
    public RMSException() {
        this(0, "", "");
    }

    public RMSException(int iMainCode, String strErrSubject, String strErrDescription) {
        super(strErrSubject + ": " + strErrDescription);
        this.m_iMainCode = iMainCode;
        this.m_strErrSubject = strErrSubject;
        this.m_strErrDescription = strErrDescription;
    }

    public int getm_iMainCode() {
        return m_iMainCode;
    }

    public String getm_strErrSubject() {
        return m_strErrSubject;
    }

    public String getm_strErrDescription() {
        return m_strErrDescription;
    }
}
