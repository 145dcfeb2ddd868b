package com.lanvebex.pprRestServices.utils;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.services.links.LinkRelationInformation;
import com.lanvebex.platform.model.services.links.ScopeLinkOutputInfo;
import com.lanvebex.restWebServicesBase.LogContext;
import com.lanvebex.vplm.IPreAssignedResourceManagementItf.interfaces.IPreAssignedRscAuthItf;
import com.lanvebex.vplm.IPreAssignedResourceManagementItf.interfaces.IPreAssignedRscNavItf;
import com.lanvebex.vplm.IPreAssignedResourceManagementItf.services.PreAssignedRscProvider;

import jakarta.ws.rs.WebApplicationException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import matrix.db.Context;

public class RelationAuthUtilLWC extends RelationAuthUtilBase {

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void createCapableResourceAssetsStructureLinkBulkInternal(WebServiceContext wsCXTX, List<String> from, List<String> to, Map<String, Object> responseModel) throws WebApplicationException, Exception {
        List<INavBusObject> listOfbus = NavBusUtil.getListOfNavBusObjectsFromPIDs(wsCXTX , from);
        List<INavBusObject> listOfClonebus = NavBusUtil.getListOfNavBusObjectsFromPIDs(wsCXTX , to);

        List<ScopeLinkOutputInfo> errorLinkInfoList = PreAssignedRscProvider.getPreAssignedRscAuthItf().createPreAssignedRscContextLink(wsCXTX.getContext(), listOfbus, listOfClonebus);

        // This list is taken from the caller's response model and appended to in place, so the
        // caller must have stored a mutable list under "connections".
        List<Map<String, Object>> connections = (List<Map<String, Object>>) responseModel.get("connections");

        // Results are matched to the inputs by position, so from, to, listOfbus, listOfClonebus
        // and errorLinkInfoList are all read with the same index; the result list is expected to
        // be no longer than the inputs.
        for (int idx=0; idx < errorLinkInfoList.size(); idx ++) {
            // Only links the service reports as ok are added to the response; failed pairs are
            // left out without an error or a log entry.
            if (errorLinkInfoList.get(idx).getErrorStatusValue() == ScopeLinkOutputInfo.errorStatus.ok) {
                String sourceId = from.get(idx);
                String targetId = to.get(idx);

                INavBusObject source = listOfbus.get(idx);
                INavBusObject target = listOfClonebus.get(idx);

                Map<String, Object> connectionAttrs = AttributesUtilLWC.getAttributesByINavBus(wsCXTX, source, "from");
                // The target's "to" attributes are merged over the source's "from" attributes, so
                // a shared key keeps the target's value.
                connectionAttrs.putAll(AttributesUtilLWC.getAttributesByINavBus(wsCXTX, target, "to"));
                // The connection PID joins type, source PID and target PID with '|', e.g. source
                // "A1" and target "B2" give "DELAssetsStructureLink|A1|B2".
                connectionAttrs.put("PID", "DELAssetsStructureLink|"+sourceId+"|"+targetId);
                connectionAttrs.put("from.PID", sourceId);
                connectionAttrs.put("to.PID", targetId);
                connections.add(connectionAttrs);

            }
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void deleteCapableResourceAssetsStructureLinkInternal(WebServiceContext wsCXTX, INavBusObject cpblRcBus, Map<String, Object> responseModel) throws Exception {
        Context context = wsCXTX.getContext();
        LogContext logger = wsCXTX.getLogContext();
        IPreAssignedRscAuthItf preAssignedRscAuthServ = PreAssignedRscProvider.getPreAssignedRscAuthItf();
        logger.println("RelationAuthUtilLWC.deleteLinkInternal => deleteCapableResourceAssetsStructureLinkInternal");
         List<ScopeLinkOutputInfo> errorLinkInfoList = preAssignedRscAuthServ.deletePreAssignedRscContextLink(context, Arrays.asList(cpblRcBus));
         // A single object is passed for deletion, so only the first result status decides between
         // throwing and logging success.
         if (errorLinkInfoList.get(0).getErrorStatusValue() != ScopeLinkOutputInfo.errorStatus.ok) {
            logger.println("Asset Structure link deletion failed with error status: " + errorLinkInfoList.get(0).getErrorStatusValue());
            ExceptionUtil.ThrowWebApplicationException(wsCXTX, "Unable to delete Asset Structure link");
        } else {
            logger.println("Assets Structure link has been deleted");
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static String getExistingAssetsStructureLinkPID(WebServiceContext wsCXTX, INavBusObject cpblStruct, String relType) throws WebApplicationException {

        String targetId = "";
        String relId = "";
        String connectionId = "";
        Object cpblTarget = null;
        try {
            IPreAssignedRscNavItf preAssignedRscNavServ = PreAssignedRscProvider.getPreAssignedRscNavItf();
            // The two flags are sent to the navigation service as they are, with the first set to
            // true and the second set to false.
            boolean pointingTo[] = new boolean[2];
            pointingTo[0] = true;
            pointingTo[1] = false;

            List<LinkRelationInformation> assetStructLinks = preAssignedRscNavServ.getPreAssignedContextTargetList(wsCXTX.getContext(), Arrays.asList(cpblStruct), pointingTo);

            if(assetStructLinks.size() > 0) {
                LinkRelationInformation assetStructInfo = assetStructLinks.get(0);
                if (assetStructInfo != null){
                    // Only the first link entry and its first group of pointed objects are read;
                    // any further entries are ignored.
                    List<INavBus> existingTargetList = (List<INavBus>) assetStructInfo.getPointedObjects().get(0);
                        if (existingTargetList.size() > 0) {
                            // The PID built from the last pointed target is the one returned
                            for (INavBus existingCpbltyTarget : existingTargetList) {
                                connectionId = relType + "|" + NavBusUtil.getPIDFromNavBus(cpblStruct) + "|" + NavBusUtil.getPIDFromNavBus(existingCpbltyTarget);
                            }
                        }
                }
            }
        } catch (Exception e) {
            // Any failure during the lookup, including an empty pointed-object list, is turned
            // into this web error.
            ExceptionUtil.ThrowWebApplicationException(wsCXTX, "Error in getting existing assets structure link");
        }
        // An empty string is returned when the structure points to nothing.
        return connectionId;
    }
}
