package com.sysavia.riv_web.vertigo;

public class CRivFilter implements IRivAlgebraic {

  // empty filter with no operator
  public CRivFilter() {
    m_Operator = IRivAlgebraic.NO_OPERATOR;
  }

  // node joining two sub-trees with an operator
  public CRivFilter(CRivFilter left, CRivFilter right, int oper) {
    m_LeftSub = left;
    m_RightSub = right;
    setRFOperator(oper);
  }

  // leaf node wrapping a query atom
  public CRivFilter(CRivQueryAtom qryAtm) {

    m_Kernel = qryAtm;
  }

  public CRivFilter(CRivFilter filterToCopy) {

    if (null == filterToCopy) {
      m_Operator = IRivAlgebraic.NO_OPERATOR;
      return;
    }

    setRFOperator(filterToCopy.getRFOperator());

    if (null != filterToCopy.getRFKernel()) {
      m_Kernel = new CRivQueryAtom(filterToCopy.getRFKernel());
    }

    if (null != filterToCopy.getRFLeftSub()) {
      m_LeftSub = new CRivFilter(filterToCopy.getRFLeftSub());
    }

    if (null != filterToCopy.getRFRightSub()) {
      m_RightSub = new CRivFilter(filterToCopy.getRFRightSub());
    }
  }

  // add the right branch, false if wouldn't be well-formed
  public boolean rfAddRightBranch(CRivFilter rightFilter) {

    // if right sub pointer non-null then we are dealing with our
    // current subtree, or we are dealing with the kernel...

    if (m_RightSub != null) {
      return false;
    }

    if (m_Kernel != null) {
      return false;
    }

    m_RightSub = rightFilter;

    return true;
  }

  // add the left branch, false if wouldn't be well-formed
  public boolean rfAddLeftBranch(CRivFilter leftFilter) {

    if (m_LeftSub != null) {
      return false;
    }

    if (m_Kernel != null) {
      return false;
    }

    m_LeftSub = leftFilter;

    return true;
  }

  // set the operator state to the parameter supplied
  public void setRFOperator(int oper) {

    if ((oper >= IRivAlgebraic.AND_OPERATOR)
        && (oper <= IRivAlgebraic.NO_OPERATOR)) {
      m_Operator = oper;
    } else {
      m_Operator = IRivAlgebraic.NO_OPERATOR;
    }
  }

  // evaluate the filter against the record supplied
  public boolean rfEvalFilter(CRivRecord record) {

    boolean leftRes = false;
    boolean rightRes = false;

    // special case - if this node is a kernel, then run the query...
    // and return immediately
    if (getRFKernel() != null) {
      return getRFKernel().rqaEvalQuery(record);
    }

    // do we have a left hand side?
    if (getRFLeftSub() != null) {
      leftRes = getRFLeftSub().rfEvalFilter(record);
    }

    // cutoffs based on left n/s...
    switch (getRFOperator()) {
      case IRivAlgebraic.AND_OPERATOR:

        if (leftRes == false) {
          return leftRes;
        }
        break;

      case IRivAlgebraic.OR_OPERATOR:

        if (leftRes == true) {
          return leftRes;
        }
        break;

      case IRivAlgebraic.NOT_OPERATOR:

        // unary op just continues as normal - assume sub-trees are
        // very healthy...
        break;

      default:

        // no other operator is expected here
        System.err.println("Error in CRivFilter.crfFilterEvent()");
        break;
    }

    // evaluate right expression iff operator is binary
    if (getRFRightSub() != null) {
      rightRes = getRFRightSub().rfEvalFilter(record);
    }

    // evaluate
    switch (getRFOperator()) {
      case IRivAlgebraic.AND_OPERATOR:

        // check both...
        if ((rightRes == true) && (leftRes == true)) {
          return true;
        }

        return false;

      case IRivAlgebraic.OR_OPERATOR:

        // if we make it this far, then left side flunked and right
        // side will be indicator
        if ((rightRes == false) && (leftRes == false)) {
          return false;
        }

        return true;

      case IRivAlgebraic.NOT_OPERATOR:

        // unary: negates the one side the node has
        return !(leftRes || rightRes);

      default:
        break;
    }

    // should never happen, unless the tree is corrupt...
    return false;
  }

  // methods to access data
  public CRivQueryAtom getRFKernel() {
    return m_Kernel;
  }

  public CRivFilter getRFLeftSub() {
    return m_LeftSub;
  }

  public int getRFOperator() {
    return m_Operator;
  }

  public CRivFilter getRFRightSub() {
    return m_RightSub;
  }

  // replace routine that searches for old and replaces with new. The
  // search is recursive Returns true on success and false if old not found
  public boolean rfReplaceBranch(CRivFilter oldBranch, CRivFilter newBranch) {

    if ((oldBranch == null) || (newBranch == null)) {
      throw new CRivException(CRivException.SUBTREE_EXCEPTION,
                              "Old or new branch is null");
    }

    // should never happen...
    if (this == oldBranch) {
      return false;
    }

    // if we are a kernel, we can't do much...
    if (getRFKernel() != null) {
      return false;
    }

    // if we have a left but no right or vice versa, or neither,
    // then we are in danger of getting into no-man's land.
    if ((getRFLeftSub() == null) || (getRFRightSub() == null)) {
      return false;
    }

    // first check for exact objects
    if (getRFLeftSub() == oldBranch) {
      m_LeftSub = newBranch;

      return true;
    }

    // check for not-oldBranch and still not kernel via recursive call on left
    if (getRFLeftSub().getRFKernel() == null) {
      boolean rc = m_LeftSub.rfReplaceBranch(oldBranch, newBranch);

      if (rc) {
        return true;
      }
    }

    // repeat check on right tree
    if (getRFRightSub() == oldBranch) {
      m_RightSub = newBranch;

      return true;
    }

    if (getRFRightSub().getRFKernel() == null) {
      boolean rc = m_RightSub.rfReplaceBranch(oldBranch, newBranch);

      if (rc) {
        return true;
      }
    }

    // if we make it this far, the old branch isn't in this sub-tree
    return false;
  }

  // return the equivalent string of this search string
  public static String rfPrint(CRivFilter filter) {

    // handle the case where we are a kernel, and of course no
    // recursion necessary
    if (filter.m_Kernel != null) {
      return filter.m_Kernel.toString();
    }

    // check empty
    if ((filter.getRFLeftSub() == null) && (filter.getRFRightSub() == null)) {
      return "";
    }

    // the operator is printed between the left and right branches
    // (infix form)
    String filterStr = new String();
    String leftStr = "";
    String rightStr = "";

    // a single sided node (i.e. *not + x) just prints the side it has.
    // This is non-infix but no other way to print...
    if (filter.getRFLeftSub() != null) {
      leftStr = rfPrint(filter.getRFLeftSub());
    }

    if (filter.getRFRightSub() != null) {
      rightStr = rfPrint(filter.getRFRightSub());
    }

    // add them together
    filterStr += "(";
    filterStr += leftStr;

    // operator in the middle
    filterStr += CRivFilterParser.rfpAlgebraicToString(filter.m_Operator);

    filterStr += rightStr;
    filterStr += ")";

    return filterStr;
  }

  public String toString() {
    return rfPrint(this);
  }

  // kernel - if defined, the branch is an evaluator and other members
  // are null
  private CRivQueryAtom m_Kernel;

  // pointer sub-trees. Leafs are left and right are NULL. If one non-null
  // then defined AND/OR applies, if neither, then operator must apply
  // to kernel...
  private CRivFilter m_LeftSub;
  private CRivFilter m_RightSub;

  // defined operator on the node
  private int m_Operator;
}
