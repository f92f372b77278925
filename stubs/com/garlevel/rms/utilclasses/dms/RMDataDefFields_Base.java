// Stand-in for the records-management product's API, kept in memory.
package com.garlevel.rms.utilclasses.dms;

/**
 * One field of a data definition with the value given for it: index, name, type (e.g. "D" for a
 * date, whose value is yyyy-MM-dd), value, length and attribute.
 */
public abstract class RMDataDefFields_Base {
    private int m_iDataFieldIndex;
    private String m_strDataFieldName;
    private String m_strDataFieldType;
    private String m_strDataFieldValue;
    private int m_iDataFieldLength;
    private int m_iFieldAttribute;

    public void setm_iDataFieldIndex(int iDataFieldIndex) {
        this.m_iDataFieldIndex = iDataFieldIndex;
    }

    public void setm_strDataFieldName(String strDataFieldName) {
        this.m_strDataFieldName = strDataFieldName;
    }

    public void setm_strDataFieldType(String strDataFieldType) {
        this.m_strDataFieldType = strDataFieldType;
    }

    public void setM_strDataFieldValue(String strDataFieldValue) {
        this.m_strDataFieldValue = strDataFieldValue;
    }

    public void setM_iDataFieldLength(int iDataFieldLength) {
        this.m_iDataFieldLength = iDataFieldLength;
    }

    public void setm_iFieldAttribute(int iFieldAttribute) {
        this.m_iFieldAttribute = iFieldAttribute;
    }
}
