/*
 * Set, pattern and presence operator codes, following the IRivConditional codes.
 */
package com.sysavia.riv_web.vertigo;

public interface IRivSetOperator
{
  int          IN_SET = 6;
  int          NOT_IN_SET = 7;
  int          LIKE = 8;
  int          NOT_LIKE = 9;
  int          EXISTS = 10;
  int          BETWEEN = 11;
  int          NOT_BETWEEN = 12;
  int          NULL = 13;
  int          NOT_NULL = 14;
}
