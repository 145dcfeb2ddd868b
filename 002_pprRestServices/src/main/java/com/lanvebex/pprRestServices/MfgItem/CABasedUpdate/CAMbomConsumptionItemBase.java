package com.lanvebex.pprRestServices.MfgItem.CABasedUpdate;

import java.io.Serializable;

//-----------------------------------------------------------------------------------------------
// This is a base class to store component consumptions of MBOM that are
// deduced by interpreting CALog data
//-----------------------------------------------------------------------------------------------

class CAMbomConsumptionItemBase implements Serializable {
	/**
	 * Empty marker base shared by the initial and interpreted consumption item classes; it only
	 * makes subclasses Serializable.
	 */
	private static final long serialVersionUID = -3044983778830691131L;
}
