/*
 * Wraps a set of Instance objects pointed at by CALog events. A wrapper is built from an existing
 * set, from one instance, or as empty(). combine returns a new wrapper over JavaUtils.union of
 * both sets. The two list methods project each element to its pid or lid.
 */
package com.lanvebex.pprRestServices.MfgItem.CABasedUpdate;

import com.lanvebex.pprRestServices.WebAppPLMModel.Core.Instance;
import com.lanvebex.restWebServicesBase.helpers.JavaUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

class CALogEventPointedInstances {
    /**
     * The field is final, but the set constructor stores the caller's set itself. Later changes by
     * the caller show through this wrapper.
     */
    private final Set<Instance> caLogEventPointedInstancesSet;

    public CALogEventPointedInstances(Set<Instance> instancesSet) {
        caLogEventPointedInstancesSet = instancesSet;
    }

    public CALogEventPointedInstances(Instance instance) {
        caLogEventPointedInstancesSet = new HashSet<>();

        caLogEventPointedInstancesSet.add(instance);
    }

    public Set<Instance> caLogEventPointedInstancesSet() {
        return this.caLogEventPointedInstancesSet;
    }

    /**
     * Collections.emptySet is unmodifiable. Calling add on the set returned by
     * caLogEventPointedInstancesSet() of this wrapper throws UnsupportedOperationException.
     */
    public static CALogEventPointedInstances empty() {
        return new CALogEventPointedInstances(Collections.emptySet());
    }

    public CALogEventPointedInstances combine(CALogEventPointedInstances calogEventPointedInstances) {
        Set<Instance> unionedInstSet =
                JavaUtils.union(caLogEventPointedInstancesSet, calogEventPointedInstances.caLogEventPointedInstancesSet());

        return new CALogEventPointedInstances(unionedInstSet);
    }

    /**
     * Yields one entry per set element, in the set's iteration order. The list can repeat a pid
     * only if two distinct elements carry it. getPointedInstLIDsList works the same way for lids.
     */
    public List<String> getPointedInstPIDsList() {
        return this.caLogEventPointedInstancesSet
                .stream()
                .map(Instance::pid)
                .collect(Collectors.toCollection(ArrayList::new));
    }

    public List<String> getPointedInstLIDsList() {
        return this.caLogEventPointedInstancesSet
                .stream()
                .map(Instance::lid)
                .collect(Collectors.toCollection(ArrayList::new));
    }
}
