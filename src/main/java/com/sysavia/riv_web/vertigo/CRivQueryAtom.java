package com.sysavia.riv_web.vertigo;

import java.util.Vector;

//  Description:
//	This class enables relational operations to be done against a CRivRecord.
//	A relational operation is done on the value of a named field in a record
//	and any given atom, producing a boolean result.

public class CRivQueryAtom
 {
	//  Instance Variables:
	//	m_Left	:  Holds the name of the field whose value will be compared.
    	//	m_Right	:  Holds the value part of the query (that is compared with
    	//				the other value).
    	// 	m_ValueType	:  An integer token (CRivAtom type) that
    	//				indicates the type of atom which the m_Right contains.
	//	m_Oper  :  An integer token that indicates the type of operation
	//				to be done when this object is evaluated.
	private CRivAtom	m_Left;
	private CRivAtom	m_Right;
	private int			m_Oper;
	private int			m_ValueType;
	//  Description:
	//	Constructor with implied null parameters (for field name, field value,
	//	and operator).

	public CRivQueryAtom ()
    {
		m_Left = null;
		m_Right = null;
		// 8: undefined atom type
		m_ValueType = 8;
		m_Oper = IRivConditional.NO_CONDITION;
    }
	//  Description:
	//	Constructor with known parameters (for field name, field value,
	//	and operator).
	//
	//  Parameters:
	//		lhExpr:  field name.
	//		relOp:  operator for specifying the type of comparison.
	//		rhExpr:  value to be compared.
	//
	//  Usage:
	//		CRivQueryAtom(CRivExpr lhExpr, int relOp, CRivExpr rhExpr);

	public CRivQueryAtom (CRivExpr lhExpr, int relOp, CRivExpr rhExpr) {
		setRQAOperator(relOp);
		m_Left = lhExpr.getREAtomVal();
		if (m_Left == null) {
			if (lhExpr.getREType() == CRivExpr.INTERNAL) {
				CRivDbEntity entityVal = lhExpr.getREEntityVal();
				m_Left = new CRivAtom (entityVal.toString());
			}
			else if (lhExpr.getREType() == CRivExpr.CLAUSE) {
				CRivEvalClause clauseVal = lhExpr.getREClauseVal();
				m_Left = new CRivAtom (clauseVal.toString());
			}
		}
		m_Right = rhExpr.getREAtomVal();
		if (m_Right == null)  {
			m_ValueType = 8;
		} else {
			m_ValueType = m_Right.getRAType();
		}
	}
	//  Description:
	//	Constructor with known parameters (for field name, field value,
	//	and operator).
	//
	//  Parameters:
	//		name:  field name.
	//		relOp:  operator for specifying the type of comparison.
	//		value:  value to be compared.
	//
	//
	//  Usage:
	//		CRivQueryAtom(CRivAtom name, int relOp, CRivAtom value);

	public CRivQueryAtom (CRivAtom name, int relOp, CRivAtom value) {
    		setRQAOperator(relOp);
    		m_Left = name;
    		m_Right = value;
		if (value != null) {
			m_ValueType = value.getRAType();
		} else {
			m_ValueType = 8;
		}
	}
	//  Description:
	//	Copy-constructor
	//
	//  Parameters:
	//		qryAtmToCopy:  the QueryAtom to be copied.
	//
	//  Usage:
	//		CRivQueryAtom(CRivQueryAtom qryAtmToCopy);

	public CRivQueryAtom (CRivQueryAtom qryAtmToCopy) {
		CRivAtom lhsAtom = qryAtmToCopy.getRQALeft();
		CRivAtom rhsAtom = qryAtmToCopy.getRQARight();
		if (lhsAtom != null) {
			m_Left = new CRivAtom(lhsAtom);
		} else {
			m_Left = null;
		}
		if (rhsAtom != null) {
			m_Right = new CRivAtom (rhsAtom);
			m_ValueType = m_Right.getRAType();
		} else {
			m_Right = null;
			m_ValueType = 8;
    		}
		setRQAOperator(qryAtmToCopy.getRQAOperator());
	}
	//  Description:
	//	Retrieves the type of the value contained in the m_Right object.
	//
	//  Usage:
	//		int CRivQueryAtom.getRQAValueType();
	//
	//  Returns:
	//		An integer CRivAtom type.

	public int getRQAValueType()  {
		return m_ValueType;
	}
	//  Description:
	//	Returns the field of the record the query should examine.
	//
	//  Usage:
	//		CRivAtom CRivQueryAtom.getRQALeft();
	//
	//  Returns:
	//		The field of the value part of the query.

	public CRivAtom getRQALeft ()  {
		return m_Left;
	}
	//  Description:
	//	Returns the value part of the query.
	//
	//  Usage:
	//		CRivAtom CRivQueryAtom.getRQARight();
	//
	//  Returns:
	//		The value of the value part of the query.

	public CRivAtom getRQARight () {
		return m_Right;
	}
	//  Description:
	//	Returns the operator to be determined by the relational operation.
	//
	//  Usage:
	//		int CRivQueryAtom.getRQAOperator();
	//
	//  Returns:
	//		The integer operator token.

	public int getRQAOperator()  {
		return m_Oper;
	}
	//  Description:
    	//	Evaluates the query by doing the operation on the record's value of the
	//	m_Left field with m_Right and producing a boolean result.
	//
	//  Parameters:
    	//		record:  the record that the relational operation is to be performed on.
    	//
	//  Usage:
    	//		boolean CRivQueryAtom.rqaEvalQuery(CRivRecord record);
    	//
	//  Returns:
    	//		boolean value of the evaluation.

	public boolean rqaEvalQuery (CRivRecord record) {
		boolean result = false;
		CRivAtom recValue = record.getRRValueOf (m_Left);
		switch (m_Oper) {
   			// True when the record has no (defined) value
   			case IRivSetOperator.NULL:
   				if ((recValue == null) || (recValue.getRAType() == 8)) {
					result = true;
				}
				break;

   			// True when the record has a defined value and no right value is given
   			case IRivSetOperator.NOT_NULL:
 
   				if ((recValue == null) || (recValue.getRAType() == 8))  {
					result = false;
				} else {
					if ((m_Right == null) || m_Right.getRAType() == 8)  {
						result = true;
					}
				}
				break;

			// True when the record has a defined value; lists must be non-empty
			case IRivSetOperator.EXISTS:
				if (	(recValue == null) ||
					(recValue.getRAType() == 8)) {
					result = false;
				} else {
					if (recValue.getRAType() == 6) {
						Vector list = recValue.getRAVector();
						if (list != null && list.size() > 0)
							result = true;
					} else
						result = true;
				}
				break;

   			default:
      				result = (recValue != null) && recValue.raEvalRelop (m_Oper, m_Right);
			}
		return result;
	}
	//  Description:
	//	Sets the field of the value to be examined.
	//
	//  Parameters:
	//		name:  the field to be examined.
	//
	//  Usage:
	//		void CRivQueryAtom.setRQALeft(CRivAtom name);

	public void setRQALeft (CRivAtom name) {
		m_Left = name;
	}
	//  Description:
	//	Sets the value to which the m_Left field value will be compared.
	//
	//  Parameters:
	//		value:  the value to be compared with m_Left.
	//
	//  Usage:
	//		void CRivQueryAtom.setRQARight(CRivAtom value);

	public void setRQARight (CRivAtom value) {
		m_Right = value;
		if (value != null) {
			m_ValueType = value.getRAType();
		} else {
			m_ValueType = 8;
		}
	}
	//  Description:
	//	Sets the value for the operator.  Values outside 0..15 become 15 (undefined).
	//
	//  Parameters:
	//		oper:  an integer that represents the type of operation to be done when comparing.
	//
	//  Usage:
	//		void CRivQueryAtom.setRQAOperator(int oper);

	public void setRQAOperator (int oper) {
		if ((oper < 0) || (oper > IRivConditional.NO_CONDITION)) {
			m_Oper = IRivConditional.NO_CONDITION;
		} else {
			m_Oper = oper;
		}
	}
	//  Description:
	//	Converts a CRivQueryAtom into a string.
	//
	//  Parameters:
	//
	//  Usage:
	//		String CRivQueryAtom.toString ();
	//
	//  Returns:
	//		The following format is produced by this method:
	//		fieldName = varValue

	public String toString ()  {
		String queryString = new String ();
		//
		// Append m_Left
		//
		queryString += m_Left;
		//
		// Append m_Oper
		//
		queryString += CRivFilterParser.rfpOperatorToString (m_Oper);
		//
		// Append m_Right, delimiting it appropriately
		//
		switch (m_ValueType) {
			case 0 :
			case 1 :
			case 3 :
			case 6 :
				if (m_Right != null) {
					Vector data;
					try {
						data = m_Right.getRAVector();
					}
					catch (ClassCastException exc) {
						queryString += m_Right;
						break;
					}

					String rhs = new String ("(");
					for (int i = 0; i < data.size(); i++) {
						rhs += "'";
						rhs += data.elementAt(i).toString();
						rhs += "'";
						if (i < data.size() - 1) {
							rhs += ",";
						}
					}
					rhs += new String (")");
					queryString += rhs;
				}
				break;

			case 2 :
				if ((m_Right != null) && (m_Right.toString().startsWith ("eval("))) {
					queryString += m_Right;
				} else {
					queryString += "'"+ m_Right + "'";
				}
				break;

			case 7 :
				queryString += m_Right;
				break;

			case 8 :
				if (m_Right != null) 
					queryString += "'"+ m_Right + "'";
				else {
					// If no rhs value has been specified
					if ((m_Oper != IRivSetOperator.NULL) &&
						(m_Oper != IRivSetOperator.NOT_NULL) &&
						(m_Oper != IRivSetOperator.EXISTS)) {
						queryString += new String ("NULL");
					}
				}
				break;

			default :
				queryString += "'"+ m_Right + "'";
			}

		// Return generated string
		//
		return queryString;
	}
};
