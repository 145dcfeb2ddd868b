/*
 * Reads baseline state names stored as properties on the VPLM_SMB_Definition_MajorRev policy,
 * using bound "print policy" commands. It also checks whether a business object has children over
 * a given relationship. The three state readers are called by
 * LazyInitializedSingletons4WebServiceContext, which caches what they return.
 */
package com.lanvebex.pprRestServices.utils;

import com.lanvebex.restWebServicesBase.mbomHelpers.BaseLineState;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MqlUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import matrix.db.MQLCommand;
import matrix.util.MatrixException;

public class MQLUtil {
    /**
     * The list always has three entries in fixed order: released, frozen, in-work. Callers rely on
     * position, not on keys.
     */
    public List<String> getListOfBaseLineMappedStateValue(WebServiceContext context) throws Exception {
        String[] types = { "VPLM_SMB_Definition_MajorRev" };
        String[] selectables = { "property[BaselineMappedReleasedState].value", "property[BaselineMappedFrozenState].value",
                "property[BaselineMappedInWorkState].value" };

        Map<String, String> props = MQLCommand.execWithBind(context.getContext(), "print policy $1", types, selectables);

        final List<String> baselineStates = new ArrayList<>();
        baselineStates.add(props.get("property[BaselineMappedReleasedState].value"));
        baselineStates.add(props.get("property[BaselineMappedFrozenState].value"));
        baselineStates.add(props.get("property[BaselineMappedInWorkState].value"));
        return baselineStates;

    }

    /**
     * Reads the same three properties plus the obsolete one in a single command and wraps all four
     * in a BaseLineState.
     */
    BaseLineState getBaseLineStateValues(WebServiceContext context) throws MatrixException {
        String[] types = { "VPLM_SMB_Definition_MajorRev" };
        String[] selectables = { "property[BaselineMappedReleasedState].value", "property[BaselineMappedFrozenState].value",
                "property[BaselineMappedInWorkState].value", "property[BaselineMappedObsoleteState].value" };

        Map<String, String> props = MQLCommand.execWithBind(context.getContext(), "print policy $1", types, selectables);
        final String releasedState = props.get("property[BaselineMappedReleasedState].value");
        final String frozenState = props.get("property[BaselineMappedFrozenState].value");
        final String inWorkState = props.get("property[BaselineMappedInWorkState].value");
        final String obsoleteState = props.get("property[BaselineMappedObsoleteState].value");
        return new BaseLineState(releasedState, frozenState, inWorkState, obsoleteState);
    }
    
    /**
     * Reads only the obsolete-state property, for callers that need just that value.
     */
    String getBaseLineMappedObsoleteStateValue(WebServiceContext context) throws MatrixException {
        String[] types = { "VPLM_SMB_Definition_MajorRev" };
        String[] selectables = { "property[BaselineMappedObsoleteState].value"};

        Map<String, String> props = MQLCommand.execWithBind(context.getContext(), "print policy $1", types, selectables);
        
        return props.get("property[BaselineMappedObsoleteState].value");
    }

    /*
     * boolean return true: if the expand result is not blank, else false if blank or null
     */
    public boolean hasChildren4Type(WebServiceContext context, String busType, String relName) throws FrameworkException {
        boolean bHasChildren = false;
        String strLimit = Integer.toString(1);
        // With limit 1 the expand stops after one related object. Any non-blank output therefore
        // means at least one child exists, and blank or null output means none.
        String strCmd = "expand bus $1 from rel $2 limit $3 dump $4";
        String strRes = MqlUtil.mqlCommand(context.getContext(), strCmd, new String[] { busType, relName, strLimit, "|" });
        if (strRes != null && !strRes.isBlank()) {
            bHasChildren = true;
        }
        return bHasChildren;
    }
}
