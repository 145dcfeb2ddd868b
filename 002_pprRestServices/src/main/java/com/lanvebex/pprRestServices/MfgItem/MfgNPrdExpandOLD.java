/*
 * Declares an empty class visible only within this package.
 */
package com.lanvebex.pprRestServices.MfgItem;

class MfgNPrdExpandOLD {}
