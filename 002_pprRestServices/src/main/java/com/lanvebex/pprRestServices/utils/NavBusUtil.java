package com.lanvebex.pprRestServices.utils;

import com.lanvebex.platform.model.BaseKind;
import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.IOxidService;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.INavBusProvider;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.lanvebex.platform.model.services.IdentificationServicesProvider;
import com.lanvebex.platform.model.services.NavigationServicesProvider;
import com.lanvebex.platform.model.services.links.LinkRelationInformation;
import com.lanvebex.pprRestServices.utils.LogContext;
import com.lanvebex.restWebServicesBase.helpers.JavaUtils;

import java.util.AbstractMap.SimpleImmutableEntry;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static java.util.stream.Collectors.mapping;
import static java.util.stream.Collectors.partitioningBy;
import static java.util.stream.Collectors.toCollection;

import matrix.db.Context;
import matrix.util.MatrixException;

import org.slf4j.ext.XLogger.Level;

/**
 * Class with utility methods to manipulate NavBusObjects and their
 * manipulation such as with Oxids, physical ids
 */
public class NavBusUtil {

    /**
     * Get the OXID of a business object or a connection
     * through the IOxIdentifiable interface.
     *
     * @param bus
     *            the navigation bus object
     * @return the Oxid
     */
    static Oxid getOxid(INavBus bus)
    {
        // Assumes every INavBus passed here also implements IOxIdentifiable; any other type throws
        // a ClassCastException.
        return ((IOxIdentifiable) bus).getOxid();
    }

    ////////////////////////////////////////////////////////////////////////
    ///////// OXID / BASEKIND related manipulations (em layer) /////////////
    ////////////////////////////////////////////////////////////////////////

    /**
     * Check whether a PID kind combination is valid
     * @param context
     * @param paramString_PID
     * @param paramBasekind_O
     * @return true if the combination is valid
     */
    public static boolean isValidPID(WebServiceContext context,String paramString_PID,BaseKind paramBasekind_O)
    {
        boolean result = false;

        try {
            //Use method that throws exception when physical id is invalid
            Oxid oxid = IdentificationServicesProvider.getOxidService().getOxidFromPidAndKind(context.getContext(), paramString_PID, paramBasekind_O);
            if(oxid != null) {
                // The lookup reports an invalid PID or kind by throwing, so any exception means
                // invalid. A null Oxid is also treated as invalid.
                result = true;
            }
        } catch ( Exception localMatrixException){
            context.getLogContext().println("Requested PID " + paramString_PID + " of kind " + paramBasekind_O.toString() + " is not valid");
        }
        return result;
    }


    /**
     * Get the Oxid identifying a physical id
     * @param context
     * @param paramString_PID
     * @return corresponding Oxid
     * @throws MatrixException
     * @throws CommonWebException
     */
    public static Oxid getOxidFromPID(WebServiceContext context,String paramString_PID)
            throws MatrixException,
            CommonWebException {

        return IdentificationServicesProvider.getOxidService().getOxidFromPid(context.getContext(), paramString_PID);
    }

    /**
     * Get list of Oxids from list of physical ids
     * @param context
     * @param paramListOfString_PIDs
     * @return list of Oxids
     * @throws MatrixException
     * @throws CommonWebException
     */
    public static List<Oxid> getListOfOxidsFromPIDs(WebServiceContext context,List<String> paramListOfString_PIDs )
            throws MatrixException,
            CommonWebException {

        return IdentificationServicesProvider.getOxidService().getOxidsFromPids(context.getContext(), paramListOfString_PIDs);
    }

    ////////////////////////////////////////////////////////////////////////
    ///////// NavBUS / PID related manipulations (new BA layer) /////////////
    ////////////////////////////////////////////////////////////////////////
    /**
     * Get the physical id from an INavBus
     */
    public static String getPIDFromNavBus(INavBus paramNavBusObj)
    {
        return ((IOxIdentifiable) paramNavBusObj).getOxid().getPhysicalid();
    }
    
    public static <T extends INavBus> String getTypeFromNavBus(T paramNavBusObj) {
        return ((IOxIdentifiable) paramNavBusObj).getOxid().getType();
    }
    
    /**
     * Null entries become null PIDs, so the output keeps the same size and positions as the input.
     */
    public static List<String> getPIDsFromListOfNavBus(List<? extends INavBus> biz_objects_or_connections) {
        return biz_objects_or_connections.stream()
                .map(nav_bus -> {
                    if(nav_bus == null) return null;
                    return getPIDFromNavBus(nav_bus);
                })
                .collect(Collectors.toCollection(ArrayList::new));
    }
    
    public static List<List<String>> getPIDsFromListOfListOfNavBus(List<List<INavBus>> candidateOccPaths) {
        return candidateOccPaths.stream()
                .map(occPath -> {
                    // A null path maps to a null entry, keeping the outer positions aligned with
                    // the input.
                    if(occPath == null) return null;
                    return getPIDsFromListOfNavBus(occPath);
                })
                .collect(Collectors.toCollection(ArrayList::new));
    }

    public static List<List<String>> getPIDsFromListOfListOfNavBusObjects(List<List<INavBusObject>> candidateOccPaths) {
        return candidateOccPaths.stream()
                .map(occPath -> {
                    if(occPath == null) return null;
                    return getPIDsFromListOfNavBus(occPath);
                })
                .collect(Collectors.toCollection(ArrayList::new));
    }

    public static List<List<String>> getPIDsFromListOfListOfNavBusConnections(List<List<INavBusConnection>> candidateOccPaths) {
        return candidateOccPaths.stream()
                .map(occPath -> {
                    if(occPath == null) return null;
                    return getPIDsFromListOfNavBus(occPath);
                })
                .collect(Collectors.toCollection(ArrayList::new));
    }

    /**
     * Get the navigation bus object from the physical Id
     */
    public static INavBusObject getNavBusObjectFromPID(WebServiceContext context, String paramString_PID)
            throws Exception
    {
        INavBusObject localINavBusObject = null;
        Context _context = context.getContext();
        LogContext _logContext = context.getLogContext();
        _logContext.println("NavBusUtil.getNavBusObjectFromPID (PID): " + paramString_PID, Level.DEBUG);
        try {
            Oxid oxid = IdentificationServicesProvider.getOxidService().getOxidFromPidAndKind(_context, paramString_PID, BaseKind.businessobject);
            _logContext.println("NavBusUtil.getNavBusObjectFromPID Oxid created: " + oxid.toString(), Level.DEBUG);
            localINavBusObject = NavigationServicesProvider.getNavBusProvider().createNavBusObject(_context, oxid);
            _logContext.println("NavBusUtil.getNavBusObjectFromPID INavBusObject created", Level.DEBUG);

        } catch ( Exception localException1) {
            _logContext.println("Exception in NavBusUtil.getNavBusObjectFromPID");
            ExceptionUtil.printException(localException1,_logContext);

            // The original cause is logged, and then replaced by a CommonWebException that carries
            // only the PID, so callers see no underlying exception.
            throw( new CommonWebException("Impossible to retrieve the Oxid for Business Object with the physical id: " + paramString_PID ));
        }
        return localINavBusObject;
    }
    
    /**
     * Get the navigation bus object from the Oxid and children Ids
     */
    public static INavBusObject getNavBusObjectFromOxIDAndChildren(WebServiceContext context, Oxid oxid, Set<INavBusConnection> children)
            throws Exception
    {
        INavBusObject localINavBusObject = null;
        Context _context = context.getContext();
        LogContext _logContext = context.getLogContext();
        String physicalid = oxid.getPhysicalid();

        try {
            if (_logContext.isDebug()) {
                _logContext.println("NavBusUtil.getNavBusObjectFromOxIDAndChildren PID: " + physicalid, Level.DEBUG);
            }
            // The provider takes a List, so the Set is copied. The child order follows the Set's
            // own iteration order.
            List<INavBusConnection> children_list = new ArrayList<INavBusConnection>(children);
            localINavBusObject = NavigationServicesProvider.getNavBusProvider().createNavBusObject(_context, oxid, children_list);
            _logContext.println("NavBusUtil.getNavBusObjectFromOxIDAndChildren INavBusObject created", Level.DEBUG);

        } catch ( Exception localException1) {
            _logContext.println("Exception in NavBusUtil.getNavBusObjectFromOxIDAndChildren");
            ExceptionUtil.printException(localException1,_logContext);

            throw( new CommonWebException("Impossible to retrieve the Oxid for Business Object with the physical id: " + physicalid ));
        }
        return localINavBusObject;
    }

    /**
     * Get list of navigation bus objects from list of PIDs
     */
    public static List<INavBusObject> getListOfNavBusObjectsFromPIDs(WebServiceContext context, List<String> paramListOfString_PIDs)
            throws Exception
    {
        IOxidService oxidService = IdentificationServicesProvider.getOxidService();
        // One businessobject kind per PID. The two lists must be the same length, and nCopies
        // gives an immutable list of matching size.
        List<BaseKind> basekinds = Collections.nCopies(paramListOfString_PIDs.size(), BaseKind.businessobject);

        List<Oxid> _oxids = oxidService.getOxidsFromPidsAndKinds(context.getContext(), paramListOfString_PIDs, basekinds);

        return getListOfNavBusObjectsFromOxids(context, _oxids);
    }

    /**
     * Get list of navigation bus objects from a list of Oxids
     */
    public static List<INavBusObject> getListOfNavBusObjectsFromOxids(WebServiceContext context, List<Oxid> paramList_Oxids)
            throws CommonWebException,
            MatrixException
    {

        INavBusProvider _navBusProvider = NavigationServicesProvider.getNavBusProvider();
        List<INavBusObject> localList_objects = new ArrayList<INavBusObject>(paramList_Oxids.size());
        for (Oxid _oxid : paramList_Oxids) {
            localList_objects.add(_navBusProvider.createNavBusObject(context.getContext(), _oxid));
        }
        return localList_objects;
    }

    /**
     * Get the navigation bus connection from the physical id
     */
    public static INavBusConnection getNavBusConnectionFromPID(WebServiceContext context, String paramString_PID)
            throws CommonWebException,
            MatrixException
    {
        IOxidService _oxidService = IdentificationServicesProvider.getOxidService();
        Oxid paramOxid = null;
        try {
            paramOxid = _oxidService.getOxidFromPidAndKind(context.getContext(),paramString_PID,BaseKind.connection);
        } catch (Exception localException1) {
            // The cause from the Oxid lookup is dropped. Exceptions thrown by
            // createNavBusConnection below are not caught here and pass through unchanged.
            throw new CommonWebException("Impossible to retrieve Oxid for Connection with the physical id " + paramString_PID);
        }
        INavBusConnection localINavBusConnection = NavigationServicesProvider.getNavBusProvider().createNavBusConnection(context.getContext(), paramOxid);

        return localINavBusConnection;
    }

    /**
     * Get the list of navigation bus connections from the physical id
     */
    public static List<INavBusConnection> getListOfNavBusConnectionsFromPIDs(WebServiceContext context, List<String> paramListOfString_PIDs)
            throws CommonWebException,
            MatrixException
    {

        IOxidService oxidService = IdentificationServicesProvider.getOxidService();
        // Every PID is resolved as a connection. An empty input list gives empty lists all the way
        // through.
        List<BaseKind> basekinds = Collections.nCopies(paramListOfString_PIDs.size(), BaseKind.connection);

        List<Oxid> _oxids = oxidService.getOxidsFromPidsAndKinds(context.getContext(), paramListOfString_PIDs, basekinds);

        return getListOfNavBusConnectionsFromOxids(context, _oxids);
    }

    public static List<Oxid> getOxidList_ForInstPIDs(WebServiceContext context, List<String> instancePIDs)
            throws CommonWebException,
            MatrixException
    {

        IOxidService oxidService = IdentificationServicesProvider.getOxidService();
        List<BaseKind> baseKinds = Collections.nCopies(instancePIDs.size(), BaseKind.connection);

        return oxidService.getOxidsFromPidsAndKinds(context.getContext(), instancePIDs, baseKinds);
    }

    /**
     * Get the list of navigation bus connections from list of Oxids
     */
    public static List<INavBusConnection> getListOfNavBusConnectionsFromOxids(WebServiceContext context, List<Oxid> paramList_Oxids)
            throws CommonWebException,
            MatrixException
    {

        INavBusProvider _navBusProvider = NavigationServicesProvider.getNavBusProvider();
        List<INavBusConnection> localList_connections = new ArrayList<INavBusConnection>(paramList_Oxids.size());
        // The list is rebuilt by looking up each input Oxid in the map, so the result keeps input
        // order, and duplicate Oxids each get the same connection. An Oxid missing from the map
        // yields a null slot.
        Map<Oxid, INavBusConnection> oxidConnectionMap = _navBusProvider.createNavBusConnections(context.getContext(), paramList_Oxids);
        for (Oxid _oxid : paramList_Oxids) {
            localList_connections.add(oxidConnectionMap.get(_oxid));
        }
        return localList_connections;
    }

    /**
     * Get the list of list of INavBusConnections from the list of list of PIDs
     * @param context
     * @param paramList_PIDs
     * @return list of list of INavBusConnections
     * @throws CommonWebException
     * @throws MatrixException
     */
    public static List<List<INavBusConnection>> getListOfListOfNavBusConnectionsFromPIDs(WebServiceContext context,List<List<String>> paramList_PIDs )
            throws CommonWebException,
            MatrixException {

        List<List<INavBusConnection>> localList_list = new ArrayList<List<INavBusConnection>>(paramList_PIDs.size());
        for ( List<String> _pids : paramList_PIDs ) {
            localList_list.add(getListOfNavBusConnectionsFromPIDs(context,_pids));
        }
        return localList_list;
    }

    /**
     * Get the navigation bus object from the Oxid
     */
    public static INavBusObject getNavBusObjectFromOxid(WebServiceContext context, Oxid paramOxid)
            throws Exception
    {
        INavBusObject localINavBusObject = NavigationServicesProvider.getNavBusProvider().createNavBusObject(context.getContext(), paramOxid);

        return localINavBusObject;
    }

    /**
     * Get the navigation bus connection object from the Oxid
     */
    public static INavBusConnection getNavBusConnectionFromOxid(WebServiceContext context, Oxid paramOxid)
            throws Exception
    {
        INavBusConnection localINavBusConnection = NavigationServicesProvider.getNavBusProvider().createNavBusConnection(context.getContext(), paramOxid);

        return localINavBusConnection;
    }

    /**
     * Get the navigation bus object/connection from the physical id
     *
     * @param context
     * @param paramString_PID
     * @return INavBus
     * @throws Exception
     */
    public static INavBus getNavBusFromPID(WebServiceContext context, String paramString_PID)
            throws Exception
    {
        INavBus localINavBus = null;
        Context _context = context.getContext();
        LogContext _logContext = context.getLogContext();
        IOxidService _oxidService = IdentificationServicesProvider.getOxidService();
        INavBusProvider _navBusProvider = NavigationServicesProvider.getNavBusProvider();

        Oxid _oxid = _oxidService.getOxidFromPid(_context,paramString_PID);

        // Returns null for any kind other than businessobject or connection. That case is logged
        // only, not thrown, so callers must handle a null result.
        if ( (_oxid.getKind() == BaseKind.businessobject) ) {
            localINavBus = _navBusProvider.createNavBusObject( _context, _oxid);
            _logContext.println("NavBusUtil.getNavBusFromPID/BaseKind.businessobject",Level.DEBUG);
        } else if ( (_oxid.getKind() == BaseKind.connection) ) {
            localINavBus = _navBusProvider.createNavBusConnection( _context, _oxid);
            _logContext.println("NavBusUtil.getNavBusFromPID/BaseKind.connection",Level.DEBUG);
        } else {
            _logContext.println("NavBusUtil.getNavBusFromPID/ Invalid base type for pid: " + paramString_PID ,Level.INFO);
        }
        return localINavBus;
    }

    /**
     * Get the list of navigation bus objects/connections from a list of Oxids
     *
     * @param paramList_Oxids
     * @return List of INavBus
     * @throws Exception
     */
    public static List<INavBus> getListOfNavBusFromOxids(WebServiceContext context, List<Oxid> paramList_Oxids)
            throws Exception
    {
        List<INavBus> _listOfObjects = new ArrayList<INavBus>();
        Context _context = context.getContext();
        LogContext _logContext = context.getLogContext();
        INavBusProvider _navBusProvider = NavigationServicesProvider.getNavBusProvider();

        // Oxids of any other kind are skipped, so the result can be shorter than the input and
        // lose index alignment with it.
        for (Oxid _oxid : paramList_Oxids) {
            if ( _oxid.getKind() == BaseKind.businessobject ) {
                _listOfObjects.add(_navBusProvider.createNavBusObject(_context,_oxid));
                _logContext.println("NavBusUtil.getNavBusFromPID/BaseKind.businessobject",Level.DEBUG);
            } else if ( _oxid.getKind() == BaseKind.connection) {
                _listOfObjects.add(_navBusProvider.createNavBusConnection(_context,_oxid));
                _logContext.println("NavBusUtil.getNavBusFromPID/BaseKind.connection",Level.DEBUG);
            } else {
                _logContext.println("NavBusUtil.getNavBusFromPID/ Invalid base type for pid: " + _oxid.getPhysicalid() ,Level.INFO);
            }
        }
        return _listOfObjects;
    }

    /**
     * Create a list of INavBus objects from a list of Physical Ids following the alternating convention for the RIR PATH.
     *
     * @param paramList_PIDs
     * @return List<INavBus>
     * @throws Exception
     */
    public static List<INavBus> getListOfNavBusFromRIRPath(WebServiceContext context, List<String> paramList_PIDs )
            throws Exception {

        List<INavBus> localList_objects = new ArrayList<INavBus>();
        INavBus _object;
        for ( int i = 0; i < paramList_PIDs.size(); i ++ ) {
            _object = null;
            // Even positions are resolved as business objects and odd positions as connections.
            // For example [obj, conn, obj] gives object, connection, object. A PID of the wrong
            // kind at any position raises a CommonWebException.
            if ( i%2 == 0 ) { //even - Referenced Object
                _object = getNavBusObjectFromPID(context,paramList_PIDs.get(i));
            } else {
                _object = getNavBusConnectionFromPID(context,paramList_PIDs.get(i));
            }
            localList_objects.add(_object);
        }
        return localList_objects;
    }

    /**
     * Get the Business Object Kind from the physical id
     */
    public static BaseKind getKindFromPID(WebServiceContext context,String paramString_PID)
            throws Exception
    {
        Context _context = context.getContext();
        Oxid oxid = IdentificationServicesProvider.getOxidService().getOxidFromPid( _context, paramString_PID );
        BaseKind _kind = oxid.getKind();
        return _kind;
    }

    /**
     * Get the list of bus object kinds from the list of Physical Ids
     */
    public static List<BaseKind> getKindFromPIDs(WebServiceContext context,List<String> paramString_PIDs )
            throws CommonWebException,
            MatrixException {

        Context _context = context.getContext();
        List<Oxid> _oxids = IdentificationServicesProvider.getOxidService().getOxidsFromPids( _context, paramString_PIDs );
        return _oxids.stream()
            .map(Oxid::getKind)
            .collect(Collectors.toCollection(ArrayList::new));
    }

    /*
     * Get the referenced ID from the Instance ID
     */
    public static String getRefIDFromPID(WebServiceContext context, String inputInstancePID)
            throws Exception {

        BaseKind _kind = NavBusUtil.getKindFromPID(context,inputInstancePID);

        // For a non-connection PID, the PID itself is returned as its own reference ID.
        String refObjectPID = inputInstancePID; // Input PID is of Ref Object

        // The entered Instance PID is of a "Connection" thus we should find out the referenced object PID in order to process the request
        if ( _kind == BaseKind.connection ) {
            INavBusConnection connection = getNavBusConnectionFromPID( context, inputInstancePID );

            // RefIDs are the PIDs of the "To" objects of the connections from an instance object.
            refObjectPID = getPIDFromNavBus(connection.getTo());
        }
        return refObjectPID;
    }

    public static Map<String, String> getRefIDFromPIDs(WebServiceContext context, List<String> inputInstancePIDs)
            throws CommonWebException,
            MatrixException {

        /*
         * Given a list of Instance IDs, each instance can be pointing to either a reference object or connection
         * First divide the input list so that we know which element is either pointing to a reference object or connection
         */

        List<BaseKind> _kinds = getKindFromPIDs(context,inputInstancePIDs);
        // Pairs each input PID with its kind by position, which relies on getKindFromPIDs
        // returning one kind per PID in input order. partitioningBy always yields both the true
        // and false keys, so neither list below is ever null, only possibly empty.
        Map<Boolean,List<String>> tmp_result = JavaUtils.zip(inputInstancePIDs.stream(), _kinds.stream(), SimpleImmutableEntry::new)
                .collect(partitioningBy(entry -> entry.getValue() == BaseKind.connection,
                        mapping(Map.Entry::getKey, toCollection(ArrayList::new))));
        List<String> passThrough_instances      = tmp_result.get(false);
        List<String> connection_instances       = tmp_result.get(true);

        // Assemble the PID to Connection object map
        List<INavBusConnection> _connections = getListOfNavBusConnectionsFromPIDs(context, connection_instances);
        // Builds the map by pairing connection PIDs with connections by position, so it relies on
        // getListOfNavBusConnectionsFromPIDs keeping input order. Each value is the PID of the
        // connection's To end.
        Map<String, String> connectionRefIDs = JavaUtils.zipToMap(connection_instances, _connections, conn -> getPIDFromNavBus(conn.getTo()));

        // Assemble the PID to PID map for non-connection objects
        Map<String, String> refIDs = JavaUtils.zipToMap(passThrough_instances, passThrough_instances);

        // Duplicate input PIDs collapse to one map key, so the result can hold fewer entries than
        // the input list. Pass-through PIDs map to themselves.
        return JavaUtils.mergeMaps(connectionRefIDs, refIDs);
    }

    /*
     * Get the referenced parent ID from the Instance ID
     */
    public static String getParentRefIDFromInstPID(WebServiceContext context, String inputInstancePID)
            throws Exception {

        BaseKind _kind = NavBusUtil.getKindFromPID(context, inputInstancePID);

        // Returns null for non-connection PIDs. This differs from getRefIDFromPID, which returns
        // the input PID itself in that case.
        String refObjectPID = null; // Stays null when the input PID is not a connection

        // The entered Instance PID is of a "Connection" thus we should find out the referenced object PID in order to process the request
        if ( _kind == BaseKind.connection ) {
            INavBusConnection connection = getNavBusConnectionFromPID( context, inputInstancePID );

            // RefIDs are the PIDs of the "From" objects of the connections from an instance object.
            refObjectPID = getPIDFromNavBus(connection.getFrom());
        }
        return refObjectPID;
    }
    
    /**
     * Get the Links and Linked Objects from a list of Nav Bus connections and add them to the List<NavBus> objects
     *
     * @param List<INavBusConnection> - list of top level connections
     * @param true if toObject is returned as the Linked Object and false if fromObject is used as a Linked Object
     * @param List<INavBus> - returned links
     * @param List<INavBus> - returned linked objects
     */
    static void getLinksNLinkedObjects( List<INavBusConnection> links,
            boolean returnToObjectAsLinkedObject, List<INavBus> resultLinks,
            List<INavBus> resultLinkedObjects) throws Exception {

        if (links == null)
            return;

        for (int i = 0; i < links.size(); i++) {
            INavBusConnection curConn = links.get(i);
            resultLinks.add(curConn);

            if (returnToObjectAsLinkedObject == true) {
                resultLinkedObjects.add(curConn.getTo());
            } else {
                resultLinkedObjects.add(curConn.getFrom());
            }
        }
    }

    /**
     * Get the Links and Linked Objects from a Map<link PID, Expected Object PID> and add them to the List<NavBus> containers
     *
     * @param context - Context
     * @param objectsWithConnections - Top level linked object and the corresponding link PID
     * @param List<INavBus> - returned links
     * @param List<INavBus> - returned linked objects
     */
    static void getLinksNLinkedObjects( WebServiceContext context,
            Map<String, INavBusObject> objectsWithConnections,
            List<INavBus> resultLinks, List<INavBus> resultLinkedObjects) throws Exception {

        if (objectsWithConnections == null)
            return;

        // Keys are connection PIDs resolved one by one. The two result lists stay paired by index,
        // in the map's iteration order.
        for (String curKey : objectsWithConnections.keySet()) {
            resultLinks.add(getNavBusFromPID(context, curKey));
            resultLinkedObjects.add(objectsWithConnections.get(curKey));
        }

    }

    /**
     * Get the Links and Linked Objects from a Map<link PID, Expected Object PID> and add them to the List<NavBusObject> containers
     *
     * @param context - Context
     * @param objectsWithConnections - Top level linked object and the corresponding link PID
     * @param List<INavBus> - returned links
     * @param List<INavBusObject> - returned linked objects
     */
    static void getLinksNLinkedINavBusObjects( WebServiceContext context,
            Map<String, INavBusObject> objectsWithConnections,
            List<INavBus> resultLinks, List<INavBusObject> resultLinkedObjects) throws Exception {

        if (objectsWithConnections == null)
            return;

        for (String curKey : objectsWithConnections.keySet()) {
            resultLinks.add(getNavBusFromPID(context, curKey));
            resultLinkedObjects.add(objectsWithConnections.get(curKey));
        }

    }

    /**
     * Get the Linked Objects from a list of Nav Bus objects and a LinkRelationInformation, and add them to the List<NavBus> objects.
     * The first object of the first pointed path is used; null is added when nothing is resolved.
     *
     * @param List<INavBusObject> - list of top level objects
     * @param List<LinkRelationInformation> - list of LinkRelationInfo
     * @param List<INavBus> - returned linked objects
     */
    @SuppressWarnings("unchecked")
    static <T extends INavBus> void getLinksNLinkedObjects( List<? extends INavBus> topLevelOccurences,
            List<?> relationInfos,
            List<T> resultLinked)
            throws Exception {

        // Nothing is added when the two input lists differ in size or either list is null. The
        // loop below walks relationInfos only, and topLevelOccurences is not read.
        if (topLevelOccurences == null || relationInfos == null || topLevelOccurences.size() != relationInfos.size())
            return;

        List<INavBus> pointedObjects;
        for (Object curRelInf : relationInfos) {
            LinkRelationInformation curLinkRelInf = (LinkRelationInformation) curRelInf;
            pointedObjects = null;
            //Check solvedStatus. status size should be 1.
            if(curLinkRelInf.getStatusIsSolved() != null && curLinkRelInf.getStatusIsSolved().size() > 0){
                Boolean statusSolved = curLinkRelInf.getStatusIsSolved().get(0);
                // Unboxing throws a NullPointerException if the first status element is null.
                if(statusSolved){
                    pointedObjects = curLinkRelInf.getPointedObjects().get(0);
                }
            }else{
                //If statusSolved is null then get the Pointed objects
                pointedObjects = curLinkRelInf.getPointedObjects().get(0);
            }
            if (pointedObjects == null || pointedObjects.size() == 0)
            {
                // A null entry is added so that resultLinked keeps one slot per relation info,
                // including unsolved or empty ones.
                resultLinked.add(null);
                continue;
            }

            INavBus obj = pointedObjects.get(0);
            resultLinked.add((T) obj);
        }
    }

    /**
     * Get the Links and Linked Objects from a list of Nav Bus objects and a LinkRelationInformation, and add them to the List<NavBus> objects
     *
     * @param List<INavBusObject> - list of top level objects
     * @param List<LinkRelationInformation> - list of LinkRelationInfo
     * @param List<INavBus> - returned links
     * @param List<INavBus> - returned linked objects
     */
    static void getLinksNLinkedObjects( List<? extends INavBus> topLevelOccurences,
        List<?> relationInfos,
        List<INavBus> resultLinks, List<INavBus> resultLinked)
        throws Exception {

        if (topLevelOccurences == null || relationInfos == null || topLevelOccurences.size() != relationInfos.size())
            return;

        List<INavBus> pointedObjects;
        for (int i = 0; i < topLevelOccurences.size(); i ++) {
            LinkRelationInformation relationInfo = (LinkRelationInformation) relationInfos.get(i);
            
            if (relationInfo == null)
                continue;

            //Check solvedStatus. status size should be 1.
            if(relationInfo.getStatusIsSolved() != null && relationInfo.getStatusIsSolved().size() > 0){
                Boolean statusSolved = relationInfo.getStatusIsSolved().get(0);
                // An explicit false status skips this entry entirely, adding nothing to either
                // result list. A missing or empty status list is treated as solved.
                if(!statusSolved)
                     continue;
            }

            pointedObjects = relationInfo.getPointedObjects().get(0);
            
            if (pointedObjects == null)
                continue;
            
            if (pointedObjects.size() == 0)
                continue;

            // The last element of the first pointed path is taken as the linked object. Links and
            // linked objects are added as pairs, so both result lists stay aligned by index, but
            // either may be shorter than the input when entries are skipped.
            INavBus linkedObject = pointedObjects.get(pointedObjects.size() - 1);  //Last element is the linked object
            resultLinked.add(linkedObject);
            if (resultLinks != null) {
                resultLinks.add(topLevelOccurences.get(i));
            }
        }
    }

    static List<INavBus> getLinkedObjects(LinkRelationInformation relationInfo) {
        List<INavBus> result = new ArrayList<INavBus>();
        // A missing status counts as solved, so only an explicit false first status skips the
        // pointed objects. An empty status list gives orElse(true). If getStatusIsSolved() itself
        // returns null, the stream() call throws.
        if (relationInfo != null
                && relationInfo.getStatusIsSolved().stream().findFirst().orElse(true)) // i.e. not false, i.e. true or null for "no status from the server"
        {
            for (List<INavBus> curOccurrencePath : relationInfo.getPointedObjects()) {
                if (curOccurrencePath != null)
                {
                    /* Special case for Installation relationship where the header and title block are links 
                       and both are presented in the pointed objects */
                    if (curOccurrencePath.size() == 2
                            && (getTypeFromNavBus(curOccurrencePath.get(curOccurrencePath.size() - 1)).equals("Installation") ||
                        getTypeFromNavBus(curOccurrencePath.get(curOccurrencePath.size() - 1)).equals("Transform")))
                        result.add(curOccurrencePath.get(0));
                    else if (curOccurrencePath.size() > 0)
                        result.add(curOccurrencePath.get(curOccurrencePath.size() - 1));
                }
            }
        }
        return result;
    }

    static List<INavBus> getLinkedObjects(List<?> relationInfos) {
        return relationInfos.stream()
          .flatMap(relInfo -> relInfo instanceof INavBus ? Stream.of((INavBus) relInfo)
                  : NavBusUtil.getLinkedObjects((LinkRelationInformation) relInfo).stream())
          .collect(Collectors.toCollection(ArrayList::new));
    }


    /**
     * Get the candidate occurrence paths of a LinkRelationInformation, skipping paths containing null
     *
     * @param LinkRelationInformation - relationship information about source and pointed objects, solve status, candidate paths
     * @return List<String> - list of candidate OccurrenceStdPaths
     */
    public static List<String> getCandidateOccPaths( LinkRelationInformation relationInfo ) {
        List<String> result = new ArrayList<String>();
        if(relationInfo == null) return result;

        return relationInfo.getCandidateReroutePaths().stream()
            .flatMap(paths -> paths.stream()) // concatenate all path-lists
            .filter(path -> ! path.contains(null))
            .map(NavBusUtil::getOccurrencePath)
            .collect(Collectors.toCollection(ArrayList::new));
    }

    /**
     * Get the occurrence path of the first pointed objects path of a LinkRelationInformation
     *
     * @param LinkRelationInformation - relationship information about source and pointed objects, solve status, candidate paths
     * @return String - comma separated PIDs of the pointed path, or null
     */
    public static String getPointedOccPath( LinkRelationInformation relationInfo ) {
        String result = null;
        if(relationInfo == null) return result;

        List<List<INavBus>> pointedObjectsPaths = relationInfo.getPointedObjects();
        if(0 < pointedObjectsPaths.size()) {
            List<INavBus> path = pointedObjectsPaths.get(0);
            // A first path containing any null element gives null rather than a partial string.
            if(! path.contains(null))
                result = getOccurrencePath(path);
        }
        return result;
    }

    private static String getOccurrencePath(List<INavBus> paths) {
        return paths.stream()
          .map(nav_bus -> getPIDFromNavBus(nav_bus))
          .collect(Collectors.joining(","));
    }

    public static List<List<String>> getPointedOccurrences(LinkRelationInformation relationInfo) {
        List<List<String>> result = new ArrayList<>();

        for(List<INavBus> occurrenceStdPath : relationInfo.getPointedObjects()) {
            List<String> occurenceStdPathPID = new ArrayList<>();
            for(INavBus occurrence : occurrenceStdPath) {
                occurenceStdPathPID.add(getPIDFromNavBus(occurrence));
            }
            result.add(occurenceStdPathPID);
        }

        return result;
    }

    /**
     * Get an array of NavBusObjects from an array of NavBusConnections
     * @param navBusConnections
     * @return List<INavBus>
     * @throws Exception
     */
    public static List<INavBus> getFromNavBusObjectsFromNavBusConnections(List<INavBusConnection> navBusConnections)
            throws Exception {
        List<INavBus> navBusObjects = new ArrayList<INavBus>();
        if (navBusConnections != null) {
            for (int i = 0; i < navBusConnections.size(); i++) {
                navBusObjects.add(navBusConnections.get(i).getFrom());
            }
        }
        return navBusObjects;
    }

    /**
     * Get an array of NavBusObjects from an array of NavBusConnections
     * @param navBusConnections
     * @return List<INavBus>
     * @throws Exception
     */
    public static List<INavBus> getToNavBusObjectsFromNavBusConnections(List<INavBusConnection> navBusConnections)
            throws Exception {
        List<INavBus> navBusObjects = new ArrayList<INavBus>();
        if (navBusConnections != null) {
            for (int i = 0; i < navBusConnections.size(); i++) {
                navBusObjects.add(navBusConnections.get(i).getTo());
            }
        }
        return navBusObjects;
    }

    /**
     * Get the PID of the To object from the physical id of a connection
     */
    public static String getToPIDFromInstancePID(WebServiceContext context, String paramString_PID)
            throws Exception {
        INavBusConnection localINavBusConnection = getNavBusConnectionFromPID(context,paramString_PID);
        return getPIDFromNavBus(localINavBusConnection.getTo());
    }


    /**
     * Get the list of PIDs of the To objects from the array of PIDs of corresponding connections
     */
    public static List<String> getToPIDsFromInstancePIDs(WebServiceContext context, List<String> paramListOfString_PIDs)
            throws Exception {
        List<String> pidsOfTo = new ArrayList<String>();
        for (String curPid : paramListOfString_PIDs) {
            pidsOfTo.add(getToPIDFromInstancePID(context,curPid));
        }
        return pidsOfTo;
    }

    /**
     * Get the PID of the From object from the physical id of a connection
     */
    public static String getFromPIDFromInstancePID(WebServiceContext context, String paramString_PID)
            throws Exception {
        INavBusConnection localINavBusConnection = getNavBusConnectionFromPID(context, paramString_PID);
        return getPIDFromNavBus(localINavBusConnection.getFrom());
    }

    /**
     * Get the list of PIDs of the From objects from the array of PIDs of corresponding connections
     */
    public static List<String> getFromPIDsFromInstancePIDs(WebServiceContext context, List<String> paramListOfString_PIDs)
            throws Exception {
        List<String> pidsOfFrom = new ArrayList<String>();
        for (String curPid : paramListOfString_PIDs) {
            pidsOfFrom.add(getFromPIDFromInstancePID(context,curPid));
        }
        return pidsOfFrom;
    }

    static List<String> getFromPIDsFromListOfNavBusConnections(
            List<INavBus> navBusConnections, boolean isObjectOnlyOne) throws Exception{
        List<String> pids = new ArrayList<String>();
        if (navBusConnections != null) {
            // The cast is unchecked, so any element that is not an INavBusConnection fails with a
            // ClassCastException only when it is read.
            List<INavBus> arrayNavBusObjects = getFromNavBusObjectsFromNavBusConnections((List<INavBusConnection>)(List<?>)navBusConnections);
            pids = getPIDsFromListOfNavBus(arrayNavBusObjects);
        }
        if (isObjectOnlyOne) {
            //remove duplicate
            removeDuplicatesFromList(pids);
        }
        return pids;
    }

    public static List<String> getToPIDsFromListOfNavBusConnections(
            List<INavBus> navBusConnections, boolean isObjectOnlyOne) throws Exception {
        List<String>  pids = new ArrayList<String>();
        if (navBusConnections != null) {
            List<INavBus> arrayNavBusObjects = getToNavBusObjectsFromNavBusConnections((List<INavBusConnection>)(List<?>)navBusConnections);
            pids = getPIDsFromListOfNavBus(arrayNavBusObjects);
        }
        if (isObjectOnlyOne) {
            //remove duplicate
            removeDuplicatesFromList(pids);
        }
        return pids;
    }

    static List<List<String>> getFromToPIDsFromListOfNavBusConnections(List<INavBus> navBusConnections, boolean isFromObjectOnlyOne, boolean isToObjectOnlyOne) throws Exception {
        List<List<String>> localList_connectClasses = new ArrayList<List<String>>();
        if (navBusConnections != null) {
            List<String> pids = getFromPIDsFromListOfNavBusConnections(navBusConnections, isFromObjectOnlyOne);
            // This layout is positional: index 0 holds the From PIDs and index 1 holds the To
            // PIDs. A null input gives an empty outer list, not two empty lists.
            localList_connectClasses.add(pids);  //1st element should be from objects
            pids = getToPIDsFromListOfNavBusConnections(navBusConnections, isToObjectOnlyOne);
            localList_connectClasses.add(pids);  //2nd element should be to objects
        }
        return localList_connectClasses;
    }

    /**
     * Get an array of the types from an array of objects
     * @param navBusObjects
     * @return List<String>
     */
    public static List<String> getTypesFromNavBus(List<INavBus> navBusObjects)
    {
        List<String> _types = new ArrayList<String>(navBusObjects.size());
        for( INavBus _navBusObj : navBusObjects ){
            _types.add(getTypeFromNavBus(_navBusObj));
        }
        return _types;
    }
    /**
     * Get an array of the types from an array of connections
     * @param navBusConnections
     * @return List<String>
     */
    public static List<String> getTypesFromNavBusConnection(List<INavBusConnection> navBusConnections)
    {
        List<String> _types = new ArrayList<String>(navBusConnections.size());

        for( INavBusConnection _navBusConnect : navBusConnections ){
            _types.add(getTypeFromNavBus(_navBusConnect));
        }

        return _types;
    }

    public static List<BaseKind> getListOfBaseKindsFromOxids(List<Oxid> paramList_Oxids)
            throws Exception {
        List<BaseKind> kinds = new ArrayList<BaseKind>(paramList_Oxids.size());
        for( Oxid _oxid : paramList_Oxids ) {
            kinds.add(_oxid.getKind());
        }
        return kinds;
    }


    /**
     * Concatenate a list of lists of navigation bus objects as 1 list
     */
    public static List<INavBusObject> getCancatNavBusObjectListFromListOfList(List<List<INavBusObject>> paramListOfList)
            throws Exception {
        List<INavBusObject> pidUnion = new ArrayList<INavBusObject>();
        int outerSize = paramListOfList.size();

        for(int i = 0; i < outerSize; i++) {
            List<INavBusObject> pids = paramListOfList.get(i);
            // Null and empty inner lists are skipped, and element order is preserved.
            if(pids != null && pids.size() > 0) {
                for(INavBusObject pid : pids) {
                    pidUnion.add(pid);
                }
            }
        }
        return pidUnion;
    }

    /**
     * Get the occurrence path of the first pointed objects path of a LinkRelationInformation
     *
     * @param LinkRelationInformation - relationship information about source and pointed objects, solve status, candidate paths
     * @return String - comma separated PIDs of the first pointed path, or null
     */
    public static String getSourceOccPath( LinkRelationInformation relationInfo ) throws Exception{
        String result = null;
        if(relationInfo == null) return result;

        List<List<INavBus>> pointedObjectsPaths = relationInfo.getPointedObjects();
        if(0 < pointedObjectsPaths.size()) {
            List<INavBus> path = pointedObjectsPaths.get(0);
            if(! path.contains(null))
                result = getOccurrencePath(path);
        }
        return result;
    }

    /**
     * Collapses duplicates in place, so the caller's list object is kept but its order is lost:
     * the result follows HashSet iteration order, not first-occurrence order. For example [a, b,
     * a] becomes two entries, a and b, in no guaranteed order. The list must be mutable; a
     * fixed-size or immutable list throws on clear().
     */
    public static void removeDuplicatesFromList(List<String> pids) {
        // Removing duplicate from ArrayList Java 8 Way
        final HashSet<String> set = new HashSet<>(pids);
        pids.clear();
        pids.addAll(set);
    }
}
