/*
 * Collects the results of a manufacturing-item creation run into one value object. It holds raw
 * report entries, instance and reference navigation buses, reused reference PIDs, failed
 * occurrence path strings, per-path creation info and a path-to-reference-PID map. Callers fill a
 * Builder through its add methods and then call build(). Partial results can then be merged with
 * combine, which builds a new container from list concatenations and map merges. empty() gives a
 * container whose collections are all empty, and copy() reopens an existing container for more
 * additions.
 */
package com.lanvebex.pprRestServices.MfgItem.create;

import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.pprRestServices.utils.MfgCreationInfo;
import com.lanvebex.restWebServicesBase.helpers.JavaUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fields are final, but the collections behind them are the ones handed in. The getters return
 * them unwrapped, so callers and any builder still holding them can change what an instance
 * reports.
 */
public final class CreateMBOMResultContainer
{
    /**
     * Elements are appended from the "instancesAndReferences" value of each report given to
     * Builder.addResultReport, and their type is never checked.
     */
    private final List<Object>              instAndRefsListOfMap;

    /**
     * Elements are appended from the "connections" value of each report given to
     * Builder.addResultReport.
     */
    private final List<Object>              connectionsListOfMap;

    private final List<INavBus>              instNavBuses;
    private final List<INavBus>              refNavBuses;

    private final List<String>              reusedRefPIDs;
    private final List<String>              failedPrdOccPathStrs;

    /**
     * Keyed by the occurrence path string passed to Builder.addMfgCreationInfo; a later entry for
     * the same path replaces the earlier one.
     */
    private final Map<String, MfgCreationInfo> mfgCreationInfoMap;

    private final Map<String, String>       prdOccPathToRefPIDMap;

    /**
     * Only combine calls this constructor, passing the collections it has just combined.
     */
    private CreateMBOMResultContainer(List<Object> instAndRefsListOfMap, List<Object> connectionsListOfMap,
            List<INavBus> instNavBuses, List<INavBus> refNavBuses,
            List<String> reusedRefPIDs, List<String> failedPrdOccPathStrs,
            Map<String, MfgCreationInfo> mfgCreationInfoMap, Map<String, String> prdOccPathToRefPIDMap)
    {
        super();
        this.instAndRefsListOfMap = instAndRefsListOfMap;
        this.connectionsListOfMap = connectionsListOfMap;
        this.instNavBuses = instNavBuses;
        this.refNavBuses = refNavBuses;
        this.reusedRefPIDs = reusedRefPIDs;
        this.failedPrdOccPathStrs = failedPrdOccPathStrs;
        this.mfgCreationInfoMap = mfgCreationInfoMap;
        this.prdOccPathToRefPIDMap = prdOccPathToRefPIDMap;
    }

    /**
     * Takes the builder's collections themselves, not copies, so add calls made on the builder
     * after build() still show up in the built container.
     */
    private CreateMBOMResultContainer(Builder builder)
    {
        instAndRefsListOfMap = builder.instAndRefsListOfMap;
        connectionsListOfMap = builder.connectionsListOfMap;
        instNavBuses = builder.instNavBuses;
        refNavBuses = builder.refNavBuses;
        reusedRefPIDs = builder.reusedRefPIDs;
        failedPrdOccPathStrs = builder.failedPrdOccPathStrs;
        mfgCreationInfoMap = builder.mfgCreationInfoMap;
        prdOccPathToRefPIDMap = builder.prdOccPathToRefPIDMap;
    }

    /**
     * Each call goes through a new Builder, so every returned container gets its own empty
     * ArrayLists and HashMaps.
     */
    public static CreateMBOMResultContainer empty()
    {
        return new Builder().build();
    }

    /**
     * The returned builder works on this container's own collections, so adding through it also
     * changes the container passed in. For example, copy(c).addFailedPrdOcc(p).build() leaves p in
     * c.getFailedPrdOccPathStrs() as well.
     */
    public static Builder copy(CreateMBOMResultContainer container)
    {
        return Builder.from(container);
    }

    /**
     * @return the instAndRefsListOfMap
     */
    public List<Object> getInstAndRefsListOfMap()
    {
        return instAndRefsListOfMap;
    }

    /**
     * @return the connectionsListOfMap
     */
    public List<Object> getConnectionsListOfMap()
    {
        return connectionsListOfMap;
    }

    /**
     * @return the instNavBuses
     */
    public List<INavBus> getInstNavBuses()
    {
        return instNavBuses;
    }

    /**
     * @return the refNavBuses
     */
    public List<INavBus> getRefNavBuses()
    {
        return refNavBuses;
    }

    /**
     * @return the reusedRefPIDs
     */
    public List<String> getReusedRefPIDs()
    {
        return reusedRefPIDs;
    }

    /**
     * @return the failedPrdOccPathStrs
     */
    public List<String> getFailedPrdOccPathStrs()
    {
        return failedPrdOccPathStrs;
    }

    /**
     * @return the mfgCreationInfoMap
     */
    public Map<String, MfgCreationInfo> getMfgCreationInfoMap()
    {
        return mfgCreationInfoMap;
    }

    /**
     * @return the prdOccPathToRefPIDMap
     */
    public Map<String, String> getPrdOccPathToRefPIDMap()
    {
        return prdOccPathToRefPIDMap;
    }

    /**
     * Builds a new container from the combined collections. For every list and map, this
     * container's collection is passed first and the other's second, so a caller that combines
     * results in run order keeps that order in the arguments.
     */
    public CreateMBOMResultContainer combine(CreateMBOMResultContainer other)
    {
        List<Object> instAndRefsListOfMapCombined = JavaUtils.concatList(this.instAndRefsListOfMap, other.instAndRefsListOfMap);
        List<Object> connectionsListOfMapCombined = JavaUtils.concatList(this.connectionsListOfMap, other.connectionsListOfMap);
        List<INavBus> instNavBusesCombined = JavaUtils.concatList(this.instNavBuses, other.instNavBuses);
        List<INavBus> refNavBusesCombined = JavaUtils.concatList(this.refNavBuses, other.refNavBuses);
        List<String> reusedRefPIDsCombined = JavaUtils.concatList(this.reusedRefPIDs, other.reusedRefPIDs);
        List<String> failedPrdOccPathStrsCombined = JavaUtils.concatList(this.failedPrdOccPathStrs, other.failedPrdOccPathStrs);
        // What happens to a path present in both maps is left to JavaUtils.mergeMaps.
        Map<String, MfgCreationInfo> mfgCreationInfoMapCombined = JavaUtils.mergeMaps(this.mfgCreationInfoMap, other.mfgCreationInfoMap);
        Map<String, String> prdOccPathToRefPIDMapCombined = JavaUtils.mergeMaps(this.prdOccPathToRefPIDMap, other.prdOccPathToRefPIDMap);

        return new CreateMBOMResultContainer(instAndRefsListOfMapCombined, connectionsListOfMapCombined,
                instNavBusesCombined, refNavBusesCombined,
                reusedRefPIDsCombined, failedPrdOccPathStrsCombined,
                mfgCreationInfoMapCombined, prdOccPathToRefPIDMapCombined);
    }

    /**
     * Accumulates results one item at a time; every add method returns this builder so calls can
     * be chained.
     */
    public static class Builder
    {
        /**
         * A builder made with the public constructor starts with fresh empty collections. The
         * private constructor replaces them with an existing container's collections.
         */
        private List<Object>                instAndRefsListOfMap      = new ArrayList<>();
        private List<Object>                connectionsListOfMap      = new ArrayList<>();
        private List<INavBus>               instNavBuses              = new ArrayList<>();
        private List<INavBus>               refNavBuses               = new ArrayList<>();
        private List<String>                reusedRefPIDs             = new ArrayList<>();
        private List<String>                failedPrdOccPathStrs      = new ArrayList<>();
        private Map<String, MfgCreationInfo> mfgCreationInfoMap        = new HashMap<>();
        private Map<String, String>         prdOccPathToRefPIDMap     = new HashMap<>();

        public Builder()
        {
        }

        private Builder(List<Object> instAndRefsListOfMap, List<Object> connectionsListOfMap,
                List<INavBus> instNavBuses, List<INavBus> refNavBuses,
                List<String> reusedRefPIDs, List<String> failedPrdOccPathStrs,
                Map<String, MfgCreationInfo> mfgCreationInfoMap, Map<String, String> prdOccPathToRefPIDMap)
        {
            super();
            this.instAndRefsListOfMap = instAndRefsListOfMap;
            this.connectionsListOfMap = connectionsListOfMap;
            this.instNavBuses = instNavBuses;
            this.refNavBuses = refNavBuses;
            this.reusedRefPIDs = reusedRefPIDs;
            this.failedPrdOccPathStrs = failedPrdOccPathStrs;
            this.mfgCreationInfoMap = mfgCreationInfoMap;
            this.prdOccPathToRefPIDMap = prdOccPathToRefPIDMap;
        }

        /**
         * Hands the container's collection objects to the new builder without copying them, which
         * is what lets copy() write through to its source.
         */
        public static Builder from(CreateMBOMResultContainer emi)
        {
            return new Builder(
                    emi.instAndRefsListOfMap, emi.connectionsListOfMap,
                    emi.instNavBuses, emi.refNavBuses,
                    emi.reusedRefPIDs, emi.failedPrdOccPathStrs,
                    emi.mfgCreationInfoMap, emi.prdOccPathToRefPIDMap
                    );
        }

        /**
         * Appends without any duplicate check, so adding the same bus twice lists it twice.
         */
        public Builder addInstance(INavBus instance)
        {
            instNavBuses.add(instance);
            return this;
        }

        public Builder addReference(INavBus reference)
        {
            refNavBuses.add(reference);
            return this;
        }

        public Builder addReusedRefPID(String reusedRefPID)
        {
            reusedRefPIDs.add(reusedRefPID);
            return this;
        }

        public Builder addFailedPrdOcc(String failedPrdOccPathStr)
        {
            failedPrdOccPathStrs.add(failedPrdOccPathStr);
            return this;
        }

        /**
         * Appends every path of the given collection in that collection's iteration order; a null
         * collection makes addAll throw.
         */
        public Builder addFailedPrdOccs(Collection<String> failedPrdOccPathStrs)
        {
            this.failedPrdOccPathStrs.addAll(failedPrdOccPathStrs);
            return this;
        }

        /**
         * Uses put, so a second call with the same path string overwrites the earlier creation
         * info.
         */
        public Builder addMfgCreationInfo(String prdOccPathStr, MfgCreationInfo mfgCreationInfo)
        {
            mfgCreationInfoMap.put(prdOccPathStr, mfgCreationInfo);
            return this;
        }

        /**
         * The casts below are unchecked because the report values are typed only as Object.
         */
        @SuppressWarnings("unchecked")
        public Builder addResultReport(Map<String, Object> resultReport)
        {
            // A null report is skipped and the builder is returned unchanged.
            if (resultReport != null)
            {
                // Only the "connections" and "instancesAndReferences" keys are read; any other key
                // in the report is ignored.
                if (resultReport.containsKey("connections"))
                {
                    // The cast to List is checked at run time, so a value that is not a List
                    // throws ClassCastException here. A key present with a null value makes the
                    // following addAll throw NullPointerException.
                    List<Object> connectionsListOfMap = (List<Object>) resultReport.get("connections");
                    this.connectionsListOfMap.addAll(connectionsListOfMap);
                }
                if (resultReport.containsKey("instancesAndReferences"))
                {
                    List<Object> listOfMap = (List<Object>) resultReport.get("instancesAndReferences");
                    this.instAndRefsListOfMap.addAll(listOfMap);
                }
            }
            return this;
        }

        /**
         * Uses put, so if the same occurrence path is added twice, only the last reference PID is
         * kept.
         */
        public Builder addPrdOccPathAndRefPID(String prdOccPathStr, String refPID)
        {
            prdOccPathToRefPIDMap.put(prdOccPathStr, refPID);
            return this;
        }

        /**
         * May be called more than once, and every container it returns shares this builder's
         * collections.
         */
        public CreateMBOMResultContainer build()
        {
            return new CreateMBOMResultContainer(this);
        }
    }
}
