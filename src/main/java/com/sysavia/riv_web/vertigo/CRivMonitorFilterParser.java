package com.sysavia.riv_web.vertigo;

import java.io.CharArrayReader;

//  Description:
//	Subclass of CRivFilterParser that parses filter expressions with the
//	RivMonitorFilter grammar.

public class CRivMonitorFilterParser extends CRivFilterParser {
	//  Description:
	//	A static instance of the RivMonitorFilter parser from which we get
	//	recursive descent parsing of the filter expressions.
	//	@see RivMonitorFilter

	private static RivMonitorFilter	m_FilterParser = null;
	//  Description:
	//	Converts a filter grammar string into a CRivFilter.
	//	Returns null if the incoming string is null or empty.
	//
	//	Parameters:
	//		incomingFilStr:  the filter grammar string the parser is to convert.
	//
	//	Throws:
	//		ParseException - This exception occurs if parsing of the incoming string was unsuccessful.
	//
	//	Usage:
	//		CRivFilter CRivMonitorFilterParser.rfpParse(String fltrStr);

	public CRivFilter rfpParse(String incomingFilStr) throws ParseException {
		CRivFilter filter = null;
		if (incomingFilStr == null || incomingFilStr.length() == 0) {
			return filter;
		}
		char[] filterBuffer = incomingFilStr.toCharArray();
		CharArrayReader caReader = new CharArrayReader(filterBuffer);
		synchronized (CRivMonitorFilterParser.class) {
			if (m_FilterParser == null) {
				m_FilterParser = new RivMonitorFilter (caReader);
			}
			try {
				filter = m_FilterParser.parseInput(caReader);
			} catch (TokenMgrError tme) {
				throw new ParseException(tme.getMessage());
			}
		}
		return filter;
	}
};
