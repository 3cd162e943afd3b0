/*
 * Builds unchecked exceptions from a fixed table of error codes, where each code in the contiguous
 * range starting at RIV_ERROR_BASE maps by its offset to a RivErrRec holding a severity level and
 * message text. The constructors turn any code outside the range into UNDEFINED_ERROR, take the
 * table text as the message and may append caller text. The getters read that state, and the
 * reprint methods write it to standard error. The codes, RIV_ERROR_MAX and the table order must
 * change together.
 */
package com.sysavia.riv_web.vertigo;

public class CRivException extends RuntimeException {

  // constructor for exception with pre-defined or no message
  public CRivException(int errorCode) {
    // determine the error
    if ((errorCode < RIV_ERROR_BASE) ||
        (errorCode > (RIV_ERROR_BASE + RIV_ERROR_MAX))) {
      // unknown error - might be nice to print out the error code that
      // caused the exception ???
      m_ErrorCode = UNDEFINED_ERROR;
    } else {
      // valid error - build the message
      m_ErrorCode = errorCode;
    }

    // The index is the code's offset from RIV_ERROR_BASE: KEY_NOT_FOUND (-220561) minus -220567
    // gives 6, the "Search unsuccessful" row. An out-of-range code such as -220544 has already
    // become UNDEFINED_ERROR, which gives index 0.
    RivErrRec errorRec =
           RIV_ERROR_DB[m_ErrorCode - RIV_ERROR_BASE];

    // start with the error case
    m_Message = errorRec.getERString();
  }

  // constructor for exception with supplied message
  public CRivException(int errorCode, String text) {
    // The table lookup runs first, so m_Message exists before the suffix is added: KEY_NOT_FOUND
    // with text "abc" gives "Search unsuccessful : abc". A null text appends the word null.
    this(errorCode);
    // add the additional message
    m_Message = m_Message + " : " + text;
  }  // end <init>()


  /**
   * Overrides Throwable's message, since none is passed to the superclass; Throwable's toString,
   * and so printStackTrace, shows this text.
   */
  public String getMessage() {
    return m_Message;
  }

  /**
   * Returns UNDEFINED_ERROR, not the caller's value, when that value was out of range.
   */
  public int getRECode() {
    return m_ErrorCode;
  }

  /**
   * Repeats the constructor's offset lookup, so PARSE_FAIL, at offset 18, gives RIV_SICK. The
   * stored code is always in range, so the index stays inside the table.
   */
  public int getRESeverity() {
    RivErrRec errorRec =
           RIV_ERROR_DB[m_ErrorCode - RIV_ERROR_BASE];
    return errorRec.getERLevel();
  }

  // re-print the error message to the stream
  public void rePrintErrorMessage(boolean printStackTrace) {
    // The trace goes to standard error, and its header carries m_Message through getMessage.
    if (printStackTrace) {
      printStackTrace();
    } else {
      System.err.println(m_Message);
    }
  }

  // re-print the error message to the stream (again ?)
  public void rePrintErrorMessage(boolean printMessage,
      boolean printStackTrace) {
    // The stack trace takes precedence when both flags are set; with both false nothing is
    // written.
    if (printStackTrace) {
      printStackTrace();
    } else if (printMessage) {
      System.err.println(m_Message);
    }
  }

  // member variables
  private int m_ErrorCode;
  /**
   * Set only by the constructors: the table text, plus " : " and the caller text when supplied.
   */
  private String m_Message;

  // severity level definitions
  public static final int RIV_OK = 1;
  /**
   * These are the levels stored in each RivErrRec and returned by getRESeverity.
   */
  public static final int RIV_INFO = 0;
  public static final int RIV_SICK = 1;
  public static final int RIV_FATAL = 2;
  public static final int RIV_EXIT = 3;

  // static structures for database of errors
  public static class RivErrRec {
    /**
     * One table row pairing a code with a level and text; the fields are set only here.
     */
    public RivErrRec(int code, int level, String errorStr) {
      m_Code = code;
      m_Level = level;
      m_ErrString = errorStr;
    }

    public int getERCode() {
      return m_Code;
    }

    public int getERLevel() {
      return m_Level;
    }

    public String getERString() {
      return m_ErrString;
    }

    private int m_Code;
    private int m_Level;
    private String m_ErrString;
  }

  // basic error codes
  public static final int RIV_ERROR_BASE =           (-220567);
  /**
   * Equal to RIV_ERROR_BASE, so every out-of-range code maps to table index 0; each following code
   * rises by one, which the offset lookup relies on.
   */
  public static final int UNDEFINED_ERROR =          (-220567);
  public static final int NULL_POINTER_REF =         (-220566);
  public static final int DUPLICATE_OBJECT =         (-220565);
  public static final int CORRUPT_OBJECT_STORE =     (-220564);
  public static final int CORE_NOT_PRESENT =         (-220563);
  public static final int TYPE_MISMATCH =            (-220562);
  public static final int KEY_NOT_FOUND =            (-220561);
  public static final int DUPLICATE_KEY_INSERT =     (-220560);
  public static final int ROOT_EMPTY =               (-220559);
  public static final int NODE_HAS_KIDS =            (-220558);
  public static final int NODE_MISSING =             (-220557);
  public static final int SUBTREE_EXCEPTION =        (-220556);
  public static final int DUPLICATE_PARENT =         (-220555);
  public static final int NODE_HAS_ELEMENTAL =       (-220554);
  public static final int UNRESOLVED_FAULT_RULE =    (-220553);
  public static final int RV_FAILED_TO_SEND =        (-220552);
  public static final int RV_INVALID_SESSION =       (-220551);
  public static final int RV_LISTENER_TIMEOUT =      (-220550);
  public static final int PARSE_FAIL =               (-220549);
  public static final int RV_INVALID_OUTBOUND_TYPE = (-220548);
  public static final int MISSING_FIELD_CRITICAL =   (-220547);
  public static final int MISSING_FIELD_WARN =       (-220546);
  /**
   * The last code, RIV_ERROR_BASE plus 22, so RIV_ERROR_MAX is 22 and the table holds 23 rows.
   */
  public static final int RV_INVALID_INBOUND_DATA =  (-220545);

  // integrity definitions (must be kept in sync with the error database below)
  public static final int RIV_ERROR_MAX =
                                        (22);

  // database of errors
  // these are assumed to be in chronological order wrt. error code from above
  // i.e. ErrorDB[x].getERCode() = RIV_ERROR_BASE + x;
  // this data must be kept in sync with the error codes above
  private static final RivErrRec RIV_ERROR_DB[] =
    new RivErrRec[] {
      new RivErrRec(UNDEFINED_ERROR, RIV_INFO, "Undefined error code"),
        // -220567
      new RivErrRec(NULL_POINTER_REF, RIV_FATAL,
          "Undefined object (null) invalid operation"), // -220566
      new RivErrRec(DUPLICATE_OBJECT, RIV_FATAL,
          "Duplicate Object Upon Insertion"), // -220565
      new RivErrRec(CORRUPT_OBJECT_STORE, RIV_FATAL,
          "Core Database is corrupt, probable threat to program execution"), // -220564
      new RivErrRec(CORE_NOT_PRESENT, RIV_INFO,
          "Core database missing one or more critical records"), // -220563
      new RivErrRec(TYPE_MISMATCH, RIV_SICK,
          "Type Mismatch - data not of correct type to perform operation"), // -220562
      new RivErrRec(KEY_NOT_FOUND, RIV_INFO, "Search unsuccessful"),
        // -220561
      new RivErrRec(DUPLICATE_KEY_INSERT, RIV_SICK,
          "Duplicate key insert into hashtable"), // -220560
      new RivErrRec(ROOT_EMPTY, RIV_INFO, "Object Tree is empty"), // -220559
      new RivErrRec(NODE_HAS_KIDS, RIV_SICK, "Node has children - cannot kill"),
        // -220558
      new RivErrRec(NODE_MISSING, RIV_FATAL, "Missing node ????"), // -220557
      new RivErrRec(SUBTREE_EXCEPTION, RIV_SICK,
          "Unexpected subtree exception"), // -220556
      new RivErrRec(DUPLICATE_PARENT, RIV_FATAL,
          "Tree corruption - duplicate parent"), // -220555
      new RivErrRec(NODE_HAS_ELEMENTAL, RIV_FATAL, "Garbled Query"), // -220554
      new RivErrRec(UNRESOLVED_FAULT_RULE, RIV_SICK,
          "Unresolved fault rule reference in active object langauge"), // -220553
      new RivErrRec(RV_FAILED_TO_SEND, RIV_SICK,
          "Failed to send on transport layer"), // -220552
      new RivErrRec(RV_INVALID_SESSION, RIV_FATAL, "Network session dead"),
        // -220551
      new RivErrRec(RV_LISTENER_TIMEOUT, RIV_SICK,
          "Time-out for a timed rendezvous listener"), // -220550
      new RivErrRec(PARSE_FAIL, RIV_SICK, "Syntax error - parse failure"),
        // -220549
      new RivErrRec(RV_INVALID_OUTBOUND_TYPE, RIV_SICK,
          "Invalid outbound data type"), // -220548
      new RivErrRec(MISSING_FIELD_CRITICAL, RIV_FATAL,
          "Critical field missing from record - record cannot be processed " +
          "and will be discarded"),    // -220547
      new RivErrRec(MISSING_FIELD_WARN, RIV_SICK,
          "Expected field missing from record, some data cannot be " +
          "processed and will be discarded"), // -220546
      new RivErrRec(RV_INVALID_INBOUND_DATA, RIV_SICK,
          "Invalid inbound data")    // -220545
  };
}           // end class CRivException
