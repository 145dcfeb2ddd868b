/*
 * Holds an integer opening status together with a rule context instance. Both are set only in the
 * constructor and are read back through the two getters.
 */
package com.lanvebex.pprRestServices.utils;

import com.lanvebex.knowledge_itfs.IKweInstance;

public class EKLOutputInfo {
    private int openingStatus;
    private IKweInstance ruleContextInstance = null;

    public EKLOutputInfo(final int openingStatus,final IKweInstance ruleContextInstance) {
        this.openingStatus = openingStatus;
        this.ruleContextInstance = ruleContextInstance;

    }
    
    public int getOpeningStatus() {
        return this.openingStatus;
    }
    
   
    public IKweInstance getRuleContextInstance() {
        return this.ruleContextInstance;
    }
    
}
