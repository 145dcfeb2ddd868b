/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.lanvebex.pprRestServices.MfgItem;

class CABasedPushModeMfgItemUpdateOLD {
}
