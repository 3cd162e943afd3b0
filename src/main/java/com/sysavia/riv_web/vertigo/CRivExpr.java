package com.sysavia.riv_web.vertigo;

public class CRivExpr {

	public CRivExpr() {
		m_Type = CRivExpr.IGNORED;
	}

	/**
	 * Type - CRivAtom
	 */
	public CRivExpr(CRivAtom atmVal) {
		m_Type = CRivExpr.SUPPLIED;
		m_ExprVal = atmVal;
	}

	/**
	 * Type - CRivEvalClause
	 */
	public CRivExpr(CRivEvalClause clauseVal) {
		m_Type = CRivExpr.CLAUSE;
		m_ExprVal = clauseVal;
	}

	/**
	 * Type - CRivDbEntity
	 */
	public CRivExpr(CRivDbEntity dbEntVal) {
		m_Type = CRivExpr.INTERNAL;
		m_ExprVal = dbEntVal;
	}

	/**
	 * copy constructor
	 */
	public CRivExpr(CRivExpr exprVal) {
		m_Type = exprVal.getREType();

		switch (m_Type) {
			case CRivExpr.SUPPLIED:
				if (exprVal.getREAtomVal() != null) {
					m_ExprVal = new CRivAtom(exprVal.getREAtomVal());
				}
				break;

			case CRivExpr.INTERNAL:
				if (exprVal.getREEntityVal() != null) {
					m_ExprVal =
					    new CRivDbEntity(exprVal.getREEntityVal());
				}
				break;

			case CRivExpr.CLAUSE:
				if (exprVal.getREClauseVal() != null) {
					m_ExprVal = new CRivEvalClause(
					    exprVal.getREClauseVal());
				}
				break;

			case CRivExpr.IGNORED:
			default:
				break;
		}

		// copy the override and the cached clause value
		m_Override = exprVal.m_Override;

		if (exprVal.m_ClauseVal != null) {
			m_ClauseVal = new CRivAtom(exprVal.m_ClauseVal);
		}
	}

	/**
	 * @return type
	 */
	public int getREType() {
		return m_Type;
	}

	/**
	 * @return the override if set, otherwise the atom if m_Type==SUPPLIED,
	 *         the clause value if m_Type==CLAUSE, null otherwise
	 */
	public CRivAtom getREAtomVal() {
		CRivAtom retAtm = null;

		if (m_Override != null) {
			return m_Override;
		}

		switch (m_Type) {
			case CRivExpr.SUPPLIED:
				retAtm = (CRivAtom) m_ExprVal;
				break;

			case CRivExpr.CLAUSE:

				// if we cache this, keep it here until we revert into
				// the compilable state
				if (m_ClauseVal != null) {
					retAtm = m_ClauseVal;
				} else {
					CRivEvalClause valClause = (CRivEvalClause) m_ExprVal;

					if (valClause != null) {
						retAtm = valClause.getRECCompileable();
					}
				}
				break;

			case CRivExpr.IGNORED:
			case CRivExpr.INTERNAL:
			default:
				break;
		}

		return retAtm;
	}

	/**
	 * @return an CRivDbEntity if m_Type==INTERNAL, null otherwise
	 */
	public CRivDbEntity getREEntityVal() {
		if (m_Type == CRivExpr.INTERNAL) {
			return (CRivDbEntity) m_ExprVal;
		}

		return null;
	}

	/**
	 * @return a CRivEvalClause if m_Type==CLAUSE, null otherwise.
	 */
	public CRivEvalClause getREClauseVal() {
		if (m_Type == CRivExpr.CLAUSE) {
			return ((CRivEvalClause) m_ExprVal);
		}

		return null;
	}

	public String toString() {
		String retStr = "";

		switch (m_Type) {
			case SUPPLIED:

				CRivAtom atom = getREAtomVal();

				// put quotes around this if supplied...
				retStr += '\"';

				if (atom != null) {
					retStr += atom.toString();
				}

				retStr += '\"';
				break;

			case INTERNAL:

				CRivDbEntity dbEntity = getREEntityVal();

				if (dbEntity != null) {
					retStr = dbEntity.toString();
				}
				break;

			case CLAUSE:

				CRivEvalClause clause = getREClauseVal();

				if (clause != null) {
					retStr = clause.toString();
				}
				break;

			default:
		}

		return retStr;
	}

	public final static int SUPPLIED = 0;
	public final static int INTERNAL = 1;
	public final static int CLAUSE = 2;
	public final static int IGNORED = 3;

	private Object m_ExprVal;
	private CRivAtom m_Override; // hack to allow modification of the eval
	                             // behaviour
	private CRivAtom m_ClauseVal;
	private int m_Type;
}
