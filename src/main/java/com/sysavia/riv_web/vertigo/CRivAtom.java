/*
 * Holds one value tagged with a type code and compares, matches, copies and prints it. raEvalRelop
 * picks a list, pattern or ordered comparison, and the ordered ones go through raCompare, where
 * numbers meet as BigDecimal and everything else as printed text. toString is shared ground:
 * raLex, raNumber, LIKE matching and hashCode all work on the printed form.
 */
package com.sysavia.riv_web.vertigo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * A typed value of a record, a query or a name.
 *
 * Type codes: 0 int, 1 long, 2 string, 3 float, 4 byte[], 5 CRivASN1Address,
 * 6 list (Vector of CRivAtom), 7 object (CRivVarBindList), 8 undefined.
 * The getters cast the value, so asking for the wrong type throws
 * ClassCastException.
 */
public class CRivAtom implements Serializable
{
  /**
   * Type code from the table above; it decides every cast in the getters, the copy constructor,
   * toString and equals.
   */
  private int     m_Type;
  /**
   * The boxed number, String, byte array, address, Vector or var bind list; null for an undefined
   * atom or when a reference constructor was given null, and then toString prints an empty string.
   */
  private Object  m_Value;

  // undefined value
  public CRivAtom()
  {
    m_Type = 8;
  }

  public CRivAtom(int value)
  {
    m_Type = 0;
    m_Value = Integer.valueOf(value);
  }

  public CRivAtom(long value)
  {
    m_Type = 1;
    m_Value = Long.valueOf(value);
  }

  public CRivAtom(String value)
  {
    m_Type = 2;
    m_Value = value;
  }

  public CRivAtom(float value)
  {
    m_Type = 3;
    m_Value = Float.valueOf(value);
  }

  public CRivAtom(byte[] value)
  {
    m_Type = 4;
    m_Value = value;
  }

  public CRivAtom(CRivASN1Address value)
  {
    m_Type = 5;
    m_Value = value;
  }

  public CRivAtom(Vector value)
  {
    m_Type = 6;
    m_Value = value;
  }

  public CRivAtom(CRivVarBindList value)
  {
    m_Type = 7;
    m_Value = value;
  }

  // deep copy
  public CRivAtom(CRivAtom atomToCopy)
  {
    m_Type = atomToCopy.m_Type;
    m_Value = atomToCopy.m_Value;
    // Nothing to copy for a null value, and the cases below dereference it.
    if (m_Value == null) {
      return;
    }
    // Types 0 to 3 keep the immutable Integer, Long, String or Float; only the mutable kinds get
    // new objects.
    switch (m_Type) {
      case 4:
        m_Value = ((byte[]) m_Value).clone();
        break;
      case 5:
        m_Value = new CRivASN1Address((CRivASN1Address) m_Value);
        break;
      case 6:
        Vector list = new Vector();
        Vector src = (Vector) m_Value;
        for (int i = 0; i < src.size(); i++) {
          // Each item is copied through this constructor, so nested lists are copied to any depth.
          list.addElement(new CRivAtom((CRivAtom) src.elementAt(i)));
        }
        m_Value = list;
        break;
      case 7:
        CRivVarBindList vbList = new CRivVarBindList();
        CRivVarBindList srcList = (CRivVarBindList) m_Value;
        for (int i = 0; i < srcList.getRVBLSize(); i++) {
          vbList.rvblAddElement(new CRivVarBind(srcList.getRVBLElementAt(i)));
        }
        m_Value = vbList;
        break;
      default:
        break;
    }
  }

  public int getRAType()
  {
    return m_Type;
  }

  public int getRAIntValue()
  {
    return ((Integer) m_Value).intValue();
  }

  public long getRALongValue()
  {
    return ((Long) m_Value).longValue();
  }

  public float getRAFloatValue()
  {
    return ((Float) m_Value).floatValue();
  }

  public byte[] getRAByteArray()
  {
    return (byte[]) m_Value;
  }

  public Vector getRAVector()
  {
    return (Vector) m_Value;
  }

  public CRivVarBindList getRAObject()
  {
    return (CRivVarBindList) m_Value;
  }

  // value of the named member of an object atom, or null if it has none
  public CRivAtom getRASubVal(String name)
  {
    // Throws ClassCastException unless this is an object atom (type 7).
    return getRAObject().getRVBLValue(name);
  }

  // lexical comparison of the printed values: 0 when equal
  public int raLex(CRivAtom atom)
  {
    // A null argument sorts before any atom, including an undefined one.
    if (atom == null) {
      return 1;
    }
    return toString().compareTo(atom.toString());
  }

  /**
   * Evaluates "this oper value": comparisons, IN / NOT IN a list,
   * LIKE / NOT LIKE with the SQL wildcards % and _, BETWEEN / NOT BETWEEN
   * a two item list. A missing value only equals an undefined atom.
   */
  public boolean raEvalRelop(int oper, CRivAtom value)
  {
    // A null or undefined right side skips comparison: EQUAL_TO holds only for an undefined atom
    // and NOT_EQUAL_TO for any other; every other operator gives false.
    if ((value == null) || (value.m_Type == 8)) {
      switch (oper) {
        case IRivConditional.EQUAL_TO:
          return m_Type == 8;
        case IRivConditional.NOT_EQUAL_TO:
          return m_Type != 8;
        default:
          return false;
      }
    }
    switch (oper) {
      case IRivConditional.EQUAL_TO:
        return raCompare(value) == 0;
      case IRivConditional.NOT_EQUAL_TO:
        return raCompare(value) != 0;
      case IRivConditional.LESSER_THAN:
        return raCompare(value) < 0;
      case IRivConditional.LESSER_THAN_OR_EQ:
        return raCompare(value) <= 0;
      case IRivConditional.GREATER_THAN:
        return raCompare(value) > 0;
      case IRivConditional.GREATER_THAN_OR_EQ:
        return raCompare(value) >= 0;
      case IRivSetOperator.IN_SET:
      case IRivSetOperator.NOT_IN_SET:
        // A non-list value is treated as a one item list, so IN with a plain value acts as
        // EQUAL_TO; the loop stops at the first match.
        boolean found = false;
        Vector set = raAsList(value);
        for (int i = 0; (i < set.size()) && !found; i++) {
          found = raCompare((CRivAtom) set.elementAt(i)) == 0;
        }
        return found == (oper == IRivSetOperator.IN_SET);
      case IRivSetOperator.LIKE:
      case IRivSetOperator.NOT_LIKE:
        // The right side is the pattern and must match all of this atom's printed text; for
        // example "ab%" matches "abc" but not "xabc".
        boolean matches = raLikePattern(value.toString()).matcher(toString()).matches();
        return matches == (oper == IRivSetOperator.LIKE);
      case IRivSetOperator.BETWEEN:
      case IRivSetOperator.NOT_BETWEEN:
        Vector range = raAsList(value);
        // BETWEEN and NOT_BETWEEN both give false unless the list has exactly two items.
        if (range.size() != 2) {
          return false;
        }
        // Both bounds are inclusive: 5 BETWEEN [5, 9] is true.
        boolean inside = (raCompare((CRivAtom) range.elementAt(0)) >= 0)
            && (raCompare((CRivAtom) range.elementAt(1)) <= 0);
        return inside == (oper == IRivSetOperator.BETWEEN);
      // Codes with no case here, among them EXISTS, NULL and NOT_NULL, give false.
      default:
        return false;
    }
  }

  // numbers compare by value (also against a string holding a number),
  // everything else lexically
  private int raCompare(CRivAtom atom)
  {
    // Example: int 9 against string "10" compares 9 with 10 and gives -1, where the text alone
    // would put "9" after "10". If either side does not parse, as with "abc" or an undefined
    // atom's empty text, it falls back to raLex.
    if (raIsNumber() || atom.raIsNumber()) {
      BigDecimal left = raNumber();
      BigDecimal right = atom.raNumber();
      if ((left != null) && (right != null)) {
        return left.compareTo(right);
      }
    }
    return raLex(atom);
  }

  private boolean raIsNumber()
  {
    return (m_Type == 0) || (m_Type == 1) || (m_Type == 3);
  }

  private BigDecimal raNumber()
  {
    try {
      // Works on the printed text, so a string such as " 12 " yields 12 once trimmed.
      return new BigDecimal(toString().trim());
    } catch (NumberFormatException e) {
      return null;
    }
  }

  private static Vector raAsList(CRivAtom atom)
  {
    if (atom.m_Type == 6) {
      return atom.getRAVector();
    }
    Vector single = new Vector();
    single.addElement(atom);
    return single;
  }

  private static Pattern raLikePattern(String like)
  {
    // Literal runs are quoted whole so regex characters in them match themselves; "a%b_" becomes
    // quoted a, then .*, then quoted b, then a single dot.
    StringBuffer regex = new StringBuffer();
    StringBuffer literal = new StringBuffer();
    for (int i = 0; i < like.length(); i++) {
      char c = like.charAt(i);
      if ((c == '%') || (c == '_')) {
        if (literal.length() > 0) {
          regex.append(Pattern.quote(literal.toString()));
          literal.setLength(0);
        }
        regex.append((c == '%') ? ".*" : ".");
      } else {
        literal.append(c);
      }
    }
    if (literal.length() > 0) {
      regex.append(Pattern.quote(literal.toString()));
    }
    // DOTALL lets % and _ also match line breaks.
    return Pattern.compile(regex.toString(), Pattern.DOTALL);
  }

  /**
   * Numbers, strings and addresses print as their text, a list as
   * [a, b] and an object as {name = value, ...}, with strings inside them
   * in double quotes; an undefined atom prints as an empty string.
   */
  public String toString()
  {
    if (m_Value == null) {
      return "";
    }
    switch (m_Type) {
      case 4:
        // Bytes are decoded with the platform default charset.
        return new String((byte[]) m_Value);
      case 6:
        StringBuffer buf = new StringBuffer("[");
        Vector list = (Vector) m_Value;
        for (int i = 0; i < list.size(); i++) {
          if (i > 0) {
            buf.append(", ");
          }
          buf.append(CRivVarBind.rvbOqlValue((CRivAtom) list.elementAt(i)));
        }
        return buf.append("]").toString();
      default:
        return m_Value.toString();
    }
  }

  public boolean equals(Object obj)
  {
    if (!(obj instanceof CRivAtom)) {
      return false;
    }
    CRivAtom atom = (CRivAtom) obj;
    // Types must match, so int 1 and long 1 are unequal here though raCompare finds them equal.
    if (atom.m_Type != m_Type) {
      return false;
    }
    // With a null value on either side, the atoms are equal only if both values are null.
    if ((m_Value == null) || (atom.m_Value == null)) {
      return m_Value == atom.m_Value;
    }
    switch (m_Type) {
      case 4:
        return Arrays.equals((byte[]) m_Value, (byte[]) atom.m_Value);
      case 5:
        return ((CRivASN1Address) m_Value).isRAAMatchAddress((CRivASN1Address) atom.m_Value);
      default:
        return m_Value.equals(atom.m_Value);
    }
  }

  public int hashCode()
  {
    // An int atom holding 7 gives 0 + 31 * 55 = 1705, 55 being the hash of "7".
    return m_Type + 31 * toString().hashCode();
  }
}
