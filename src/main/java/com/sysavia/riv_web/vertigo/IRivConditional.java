/*
 * Relational operator codes that CRivQueryAtom evaluates and CRivFilterParser prints.
 */
package com.sysavia.riv_web.vertigo;

public interface IRivConditional
{
  int          EQUAL_TO = 0;
  int          NOT_EQUAL_TO = 1;
  int          LESSER_THAN = 2;
  int          LESSER_THAN_OR_EQ = 3;
  int          GREATER_THAN = 4;
  int          GREATER_THAN_OR_EQ = 5;
  int          NO_CONDITION = 15;                          /* Undefined operator */
}
