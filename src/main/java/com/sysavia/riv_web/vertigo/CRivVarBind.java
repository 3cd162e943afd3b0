package com.sysavia.riv_web.vertigo;

import java.io.Serializable;

/**
 * A name/value pair of a record. It prints as "name = value", the value
 * written as OQL takes it, so it can be pasted into where and set clauses.
 */
public class CRivVarBind implements Serializable
{
  private CRivAtom m_Name;
  private CRivAtom m_Value;

  public CRivVarBind(CRivAtom name, CRivAtom value)
  {
    m_Name = name;
    m_Value = value;
  }

  public CRivVarBind(String name, String value)
  {
    this(new CRivAtom(name), new CRivAtom(value));
  }

  // deep copy
  public CRivVarBind(CRivVarBind vbToCopy)
  {
    if (vbToCopy.m_Name != null) {
      m_Name = new CRivAtom(vbToCopy.m_Name);
    }
    if (vbToCopy.m_Value != null) {
      m_Value = new CRivAtom(vbToCopy.m_Value);
    }
  }

  public CRivAtom getRVBName()
  {
    return m_Name;
  }

  public CRivAtom getRVBValue()
  {
    return m_Value;
  }

  public void setRVBValue(CRivAtom value)
  {
    m_Value = value;
  }

  public String getRVBValAsString()
  {
    return (m_Value == null) ? null : m_Value.toString();
  }

  public boolean equals(Object obj)
  {
    if (!(obj instanceof CRivVarBind)) {
      return false;
    }
    CRivVarBind vb = (CRivVarBind) obj;
    return ((m_Name == null) ? (vb.m_Name == null) : m_Name.equals(vb.m_Name))
        && ((m_Value == null) ? (vb.m_Value == null) : m_Value.equals(vb.m_Value));
  }

  public int hashCode()
  {
    return String.valueOf(m_Name).hashCode();
  }

  public String toString()
  {
    return m_Name + " = " + rvbOqlValue(m_Value);
  }

  // numbers, lists and objects as they print; anything else in double
  // quotes with quotes and backslashes escaped
  static String rvbOqlValue(CRivAtom atom)
  {
    if (atom == null) {
      return "NULL";
    }
    switch (atom.getRAType()) {
      case 0:
      case 1:
      case 3:
      case 6:
      case 7:
        return atom.toString();
      default:
        String raw = atom.toString();
        StringBuffer quoted = new StringBuffer("\"");
        for (int i = 0; i < raw.length(); i++) {
          char c = raw.charAt(i);
          if ((c == '"') || (c == '\\')) {
            quoted.append('\\');
          }
          quoted.append(c);
        }
        return quoted.append("\"").toString();
    }
  }
}
