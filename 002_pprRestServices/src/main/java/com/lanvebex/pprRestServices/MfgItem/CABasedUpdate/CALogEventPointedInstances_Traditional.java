/*
 * Keeps two separate string sets, one for pointed-instance pids and one for lids. Each set is
 * filled only through its own add method, and the getters return the live sets themselves.
 */
package com.lanvebex.pprRestServices.MfgItem.CABasedUpdate;

import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("unused")
class CALogEventPointedInstances_Traditional {
    private Set<String> pointedInstPIDsSet = new HashSet<>();

    private Set<String> pointedInstLIDsSet = new HashSet<>();

    public Set<String> getPointedInstPIDsSet() {
        return this.pointedInstPIDsSet;
    }

    public void addPointedInstPID(String instancePID) {
        pointedInstPIDsSet.add(instancePID);
        return;
    }

    public Set<String> getPointedInstLIDsSet() {
        return this.pointedInstLIDsSet;
    }

    public void addPointedInstLID(String instanceLID) {
        pointedInstLIDsSet.add(instanceLID);
        return;
    }
}
