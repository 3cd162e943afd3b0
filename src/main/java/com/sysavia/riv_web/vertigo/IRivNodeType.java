/*
 * Integer codes for the three node kinds, root, branch and leaf, numbered from zero.
 */
package com.sysavia.riv_web.vertigo;

/**
 Node type constants.
*/

public interface IRivNodeType
{

  int          RNT_ROOT = 0;                               /* Root node definition... */
  int          RNT_BRANCH = 1;                             /* Branch node definition. */
  int          RNT_LEAF = 2;                               /* Leaf node definition. */

}
