/*
 * Package-private constants, shared by classes that implement the interface: field type codes and
 * size markers for the message encoding, the short field names and one-letter message types of
 * control messages, policy flags and a success code.
 */
package COM.TIBCO.Rendezvous;

/**
	Collection of common defines for RVSND protocol.
*/
interface RvConstants
{
	// Message attribute field discriminators
	byte	RVMSG_BADDATA =	    0;	// useful for 'no-data' situations
	byte	RVMSG_RVMSG =		1;	// internal use
	byte	RVMSG_SUBJECT =		2;	// internal use
	byte	RVMSG_DATETIME =	3;	// internal use
	byte	RVMSG_OPAQUE =		7;	// internal use
	byte	RVMSG_STRING =		8;	// internal use
	byte	RVMSG_BOOLEAN =		9;	// internal use
	byte	RVMSG_IPDATA =		10;	// internal use
	byte	RVMSG_INT =		    11;	// internal use
	byte	RVMSG_UINT =		12;	// internal use
	byte	RVMSG_REAL =		13;	// internal use
	byte	RVMSG_ENCRYPTED =	32;	// internal use

	// Message header magic numbers
	int		RVMSG_MAGIC =		-1722421590;
	int		RVMSG_CRYPT_MAGIC =	-1722421573;

	// size values in message discriminator field
	int		BITVALUE8 =		   1;
	/**
	 * Each BITVALUE is the named bit width in bytes: 16 bits is 2, 64 bits is 8.
	 */
	int		BITVALUE16 =	   2;
	int		BITVALUE32 =	   4;
	int		BITVALUE64 =	   8;

	// pre-defined sizes in message discrimnator field
	int		TINY_SIZE =		120;
	int		SHORT_SIZE =	121;
	int		LONG_SIZE =		122;
	int		LONG_SIZE_BOUND =	30000;

	// RVSND RV Advisor field names
	String	RVA_FN_DATA = "data";
	/**
	 * Short keys of message fields: RvDataDispatch reads sub, reply, data and lid from each data
	 * message, and RvListener reads ret from an inbox status reply.
	 */
	String	RVA_FN_INTERVAL = "time";
	String	RVA_FN_LISTEN_ID = "lid";
	String	RVA_FN_MSG_COUNT = "mcnt";
	String	RVA_FN_MSG_ID = "mid";
	String	RVA_FN_MSG_TYPE = "mtype";
	String	RVA_FN_MSG_POLICY = "mploy";
	String	RVA_FN_POLICY = "ploy";
	String	RVA_FN_REPLY = "reply";
	String	RVA_FN_REQ_TYPE = "req";
	String	RVA_FN_REQ_ID = "reqid";
	String	RVA_FN_STS_CODE = "sts";
	String	RVA_FN_STS_TEXT = "txt";
	String	RVA_FN_SUBJECT = "sub";
	String	RVA_FN_USER_ID = "uid";
	String	RVA_FN_VER_MAJOR = "vmaj";
	String	RVA_FN_VER_MINOR = "vmin";
	String	RVA_FN_VER_UPDATE = "vupd";
	String	RVA_FN_RETURN_VAL = "ret";

	// RVSND message type values
	String	RVA_MT_CLOSE = "C";	// connection close
	/**
	 * Each type is one character, so a new type needs a letter not already listed here.
	 */
	String	RVA_MT_INACTIVITY = "Q";// just ticks the connection
	String	RVA_MT_LINBOX = "L";	// listen inbox
	String	RVA_MT_LSUBJECT = "J";	// listen subject
	String	RVA_MT_SETMODE = "M";	// set policy mode
	String	RVA_MT_INIT = "I";	// initiate connection
	String	RVA_MT_SEND = "S";	// send
	String	RVA_MT_SENDREQUEST = "R";// send request
	String	RVA_MT_TERM = "T";	// terminate
	String	RVA_MT_ADV = "A";	// advisory
	String	RVA_MT_DATA = "D";	// message data
	String	RVA_MT_EXIT = "X";	// exit
	String	RVA_MT_STATUS = "V";	// status

	// RVSND RVA_FN_POLICY values
	int		RVA_POLICY_RETURN =		0x01;
	/**
	 * Policy values are separate bits, so both may be combined as 0x03.
	 */
	int		RVA_POLICY_SUPPRESS =	0x02;

	/**
	 * Zero lies below RV_UNDEFINED and every RvErrors code, so it never collides with an error.
	 */
	int		RV_OK = 0;
}
