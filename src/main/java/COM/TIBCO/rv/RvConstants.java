/*
 * Package-private constants shared by the message-encoding and relay-agent code: one-byte field
 * type codes, header magic words, array width bits and size markers, envelope and relay-agent
 * field names, one-letter relay-agent message types, and policy bit flags. Classes gain access by
 * implementing the interface, as RvEncrypted does to use RVMSG_OPAQUE, RVMSG_RVMSG,
 * RVMSG_CRYPT_MAGIC and RVMSG_CRYPT_MIN_SIZE.
 */
package COM.TIBCO.rv;

/**
 * Constants used in various places within the "COM.TIBCO.rv" package
 */
interface RvConstants {
                                          //One-byte type codes for message encoding
    public static final byte RVMSG_BADDATA      = 0;
    /**
     * Type bytes 1 and 7 are the only two that RvEncrypted writes into its header; decrypt rejects
     * every other type byte with code 1010.
     */
    public static final byte RVMSG_RVMSG        = 1;
    public static final byte RVMSG_SUBJECT      = 2;
    public static final byte RVMSG_DATETIME     = 3;
    public static final byte RVMSG_OPAQUE       = 7;
    public static final byte RVMSG_STRING       = 8;
    public static final byte RVMSG_BOOLEAN      = 9;
    public static final byte RVMSG_IPDATA       = 10;
    public static final byte RVMSG_INT          = 11;
    public static final byte RVMSG_UINT         = 12;
    public static final byte RVMSG_REAL         = 13;
    public static final byte RVMSG_ENCRYPTED    = 32;

    /**
     * Both magic words are int constants of four bytes; RvEncrypted writes RVMSG_CRYPT_MAGIC right
     * after the length word and checks it on decrypt.
     */
    public static final int RVMSG_MAGIC         = 0x9955eeaa;
    public static final int RVMSG_CRYPT_MAGIC   = 0x9955eebb;

    //Bit values for array encoding:
    public static final int BITVALUE8           = 0x1;
    /**
     * Each width flag is a distinct single bit: the 8, 16, 32 and 64-bit widths map to 1, 2, 4 and
     * 8.
     */
    public static final int BITVALUE16          = 0x2;
    public static final int BITVALUE32          = 0x4;
    public static final int BITVALUE64          = 0x8;

    public static final int TINY_SIZE           = 0x78;  //120
    public static final int SHORT_SIZE          = 0x79;  //121
    public static final int LONG_SIZE           = 0x7a;  //122
    public static final int LONG_SIZE_BOUND     = 0x7530;//30000
    /**
     * 9 = 4-byte length word + 4-byte magic + 1 type byte. writeStructured adds it to the payload
     * length, so 100 bytes give a length word of 109, and decrypt subtracts it to read back 100.
     */
    public static final int RVMSG_CRYPT_MIN_SIZE= 9;


    //Envelope field names
    public static final String RVENV_FIELD_MSG_SUBJECT ="sub";
    /**
     * Envelope names are exact strings; RVENV_FIELD_MSG_SUBJECT uses the same "sub" as
     * RVA_FN_SUBJECT.
     */
    public static final String RVENV_FIELD_MSG_DATA ="data";
    public static final String RVENV_FIELD_RETURN_NAME ="return";

    //RvA field names
    public static final String RVA_FN_DATA              = "data";
    /**
     * Relay-agent field names are matched as exact short strings, so renaming one changes the
     * field that gets written or looked up.
     */
    public static final String RVA_FN_INTERVAL          = "time";
    public static final String RVA_FN_LISTEN_ID         = "lid";
    public static final String RVA_FN_MSG_COUNT         = "mcnt";
    public static final String RVA_FN_MSG_ID            = "mid";
    public static final String RVA_FN_MSG_TYPE          = "mtype";
    public static final String RVA_FN_MSG_POLICY        = "mploy";
    public static final String RVA_FN_POLICY            = "ploy";
    public static final String RVA_FN_REPLY             = "reply";
    public static final String RVA_FN_REQ_TYPE          = "req";
    public static final String RVA_FN_REQ_ID            = "reqid";
    public static final String RVA_FN_STS_CODE          = "sts";
    public static final String RVA_FN_STS_TEXT          = "txt";
    public static final String RVA_FN_SUBJECT           = "sub";
    public static final String RVA_FN_USER_ID           = "uid";
    public static final String RVA_FN_UNIQUE_ID         = "nqid";
    public static final String RVA_FN_VER_MAJOR         = "vmaj";
    public static final String RVA_FN_VER_MINOR         = "vmin";
    public static final String RVA_FN_VER_UPDATE        = "vupd";
    public static final String RVA_FN_RETURN_VAL        = "ret";
    public static final String RVA_FN_CLNT_ID           = "clntid";
    public static final String RVA_FN_CLNT_INDEX        = "clntndx";
    public static final String RVA_FN_CLNT_RVAIP        = "clntrvaip";
    public static final String RVA_FN_CLNT_CRTIME       = "clnttme";
    public static final String RVA_FN_CLNT_PORT         = "clntport";

    //Msg type values
    public static final String RVA_MT_CLOSE             = "C";
    /**
     * Each message type is a distinct single-letter string.
     */
    public static final String RVA_MT_INACTIVITY        = "Q";
    public static final String RVA_MT_LINBOX            = "L";
    public static final String RVA_MT_LSUBJECT          = "J";
    public static final String RVA_MT_SETMODE           = "M";
    public static final String RVA_MT_INIT              = "I";
    public static final String RVA_MT_SEND              = "S";
    public static final String RVA_MT_SENDREQUEST       = "R";
    public static final String RVA_MT_TERM              = "T";
    public static final String RVA_MT_PIPE              = "E";
    public static final String RVA_MT_ADV               = "A";
    public static final String RVA_MT_DATA              = "D";
    public static final String RVA_MT_EXIT              = "X";
    public static final String RVA_MT_STATUS            = "V";
    public static final String RVA_MT_HEADER            = "H";
    //"Policy" values for subjects and other stuff
    public static final int RVA_POLICY_RETURN       = 0x01;
    /**
     * Policy values are separate bits, so RETURN and SUPPRESS together give 0x03.
     */
    public static final int RVA_POLICY_SUPPRESS     = 0x02;

}
