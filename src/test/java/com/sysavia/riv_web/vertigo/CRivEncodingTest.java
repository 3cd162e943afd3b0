/*
 * Checks the binary encoding of CRivRecord and the packet reassembly of CRivTransport. everyType
 * builds a record holding one atom of each kind tested, and rrEncode followed by rrDecode must
 * give back an equal record, even after fields are added to or removed from a decoded one. packet
 * wraps an encoded record in the reply header that rtAddMessage reads. One reply can span several
 * RvMsg messages, and the transport reports done only once the last packet named in the headers
 * has arrived.
 */
package com.sysavia.riv_web.vertigo;

import static org.junit.jupiter.api.Assertions.*;

import COM.TIBCO.rv.RvMsg;
import java.util.Vector;
import org.junit.jupiter.api.Test;

class CRivEncodingTest {

  /**
   * Holds an int, a long, a string, a float, bytes, an address, a list and a var-bind list nested
   * two levels deep.
   */
  static CRivRecord everyType() {
    CRivVarBindList inner = new CRivVarBindList();
    inner.rvblPut(new CRivAtom("ack"), new CRivAtom(1));
    CRivVarBindList outer = new CRivVarBindList();
    outer.rvblPut(new CRivAtom("mojo"), new CRivAtom(inner));
    Vector list = new Vector();
    list.addElement(new CRivAtom("x"));
    list.addElement(new CRivAtom(3));
    CRivRecord rec = new CRivRecord();
    rec.rrAddValue(new CRivAtom("i"), new CRivAtom(-5));
    // 1L << 40 does not fit in an int, so this value goes through the long encoding.
    rec.rrAddValue(new CRivAtom("l"), new CRivAtom(1L << 40));
    rec.rrAddValue(new CRivAtom("s"), new CRivAtom("text"));
    rec.rrAddValue(new CRivAtom("f"), new CRivAtom(2.5f));
    // (byte) 255 checks that a byte with its top bit set survives the round trip.
    rec.rrAddValue(new CRivAtom("b"), new CRivAtom(new byte[] {0, 1, (byte) 255}));
    rec.rrAddValue(new CRivAtom("a"), new CRivAtom(new CRivASN1Address("1.3.6.1")));
    rec.rrAddValue(new CRivAtom("list"), new CRivAtom(list));
    rec.rrAddValue(new CRivAtom("obj"), new CRivAtom(outer));
    return rec;
  }

  // a reply packet: 28 byte header, then the record
  static byte[] packet(long seq, long last, int error, byte[] body) {
    // As laid out here, bytes 0 to 7 hold the packet's sequence number, bytes 8 to 15 the last
    // sequence number, and bytes 20 to 23 the error code; bytes 16 to 19 and 24 to 27 stay zero.
    // For packet 2 of 3 the first two fields hold 2 and 3.
    byte[] pkt = new byte[28 + body.length];
    System.arraycopy(CRivTransport.getRTBytesForLong(seq, true), 0, pkt, 0, 8);
    System.arraycopy(CRivTransport.getRTBytesForLong(last, true), 0, pkt, 8, 8);
    System.arraycopy(CRivTransport.getRTBytesForInt(error, true), 0, pkt, 20, 4);
    System.arraycopy(body, 0, pkt, 28, body.length);
    return pkt;
  }

  @Test
  void everyAtomTypeEncodesAndDecodesEqual() {
    CRivRecord rec = everyType();
    CRivRecord decoded = new CRivRecord();
    decoded.rrDecode(rec.rrEncode());
    assertEquals(rec, decoded);
    assertEquals(1, decoded.getRRValueOf("obj").getRASubVal("mojo").getRASubVal("ack").getRAIntValue());
    assertEquals(1L << 40, decoded.getRRValueOf("l").getRALongValue());
    assertEquals(5, decoded.getRRValueOf("a").getRAType());
  }

  @Test
  void decodedRecordEncodesFieldsAddedAndRemoved() {
    CRivRecord decoded = new CRivRecord();
    decoded.rrDecode(everyType().rrEncode());
    CRivRecord again = new CRivRecord();
    // The field added after decoding must show up in the new encoding, and the field removed below
    // must be gone from it.
    decoded.rrAddValue(new CRivAtom("n"), new CRivAtom(9));
    again.rrDecode(decoded.rrEncode());
    assertEquals(decoded, again);
    decoded.rrRemoveValue("s");
    again.rrDecode(decoded.rrEncode());
    assertEquals(decoded, again);
  }

  @Test
  void multiPacketMessageIsDecodedWithHeaderAndErrorCode() {
    byte[] body = everyType().rrEncode();
    RvMsg first = new RvMsg();
    first.append("p1", packet(1, 3, 0, body));
    RvMsg rest = new RvMsg();
    rest.append("p2", packet(2, 3, 0, body));
    // The third packet carries only the error code and no record, so two records are decoded.
    rest.append("p3", packet(3, 3, CRivTransport.RT_SEARCH_FAILED, new byte[0]));

    CRivTransport transport = new CRivTransport();
    transport.rtAddMessage(first);
    // With packet 1 of 3 alone, the transport is not yet done.
    assertFalse(transport.isRTDone());
    transport.rtAddMessage(rest);
    assertTrue(transport.isRTDone());
    Vector romps = transport.getRTDecodes();
    assertEquals(2, romps.size());
    // The error code of the last packet is the one getRTError reports.
    assertEquals(CRivTransport.RT_SEARCH_FAILED, transport.getRTError());
    // rrdhConvertAtoms turns the decoded atoms back into records, and passing null to the handler
    // is enough for this call.
    CRivRecord[] recs = new CRivRvDataHandler(null).rrdhConvertAtoms(
        new CRivAtom[] {(CRivAtom) romps.elementAt(0), (CRivAtom) romps.elementAt(1)});
    assertEquals(everyType(), recs[1]);
  }

  @Test
  void badPacketsAreRefused() {
    RvMsg shortMsg = new RvMsg();
    // 27 bytes is one short of the 28-byte header and gives -220545; a text field in place of
    // bytes gives -220562.
    shortMsg.append("p", new byte[27]);
    CRivException e = assertThrows(CRivException.class, () -> new CRivTransport().rtAddMessage(shortMsg));
    assertEquals(-220545, e.getRECode());
    RvMsg text = new RvMsg();
    text.append("p", "not opaque");
    e = assertThrows(CRivException.class, () -> new CRivTransport().rtAddMessage(text));
    assertEquals(-220562, e.getRECode());
  }
}
