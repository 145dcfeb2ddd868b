/*
 * Creates, deletes and revises references through modeler interfaces taken from the web service
 * session. createRef wraps createRefInternal with a commit, a read-back of the new object's
 * attributes, a 201 Created response and a session close that runs on every path.
 * createRefInternal and deleteReference each pick a process, resource or system modeler from the
 * reference's type. The instance methods use the lifecycle modeler fetched in the constructor to
 * find or create a writable major revision, and they record any change in the revisionData map.
 */
package com.lanvebex.pprRestServices.utils;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicInterfaceItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicItf;
import com.lanvebex.vplm.dictionary.PLMDictionaryServices;
import com.lanvebex.vplm.interfaces.lifecycle.ILifeCycleOperations;
import com.lanvebex.vplm.modeler.entity.PLMxRefInstanceEntity;
import com.lanvebex.vplm.modeler.entity.PLMxReferenceEntity;
import com.lanvebex.vplm.modeler.exception.PLMxModelerException;
import com.matrixone.apps.framework.ui.UIUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;

import matrix.db.BusinessObject;
import matrix.db.Context;

public class ReferenceAuthUtil {
	/**
	 * Resolves PIDs to reference entities for the two revision methods.
	 */
	ReferenceNavUtil _refNavUtil = null;
	ILifeCycleOperations _lifecycle = null;
	
	/**
	 * If getModeler throws, the exception is swallowed, _lifecycle stays null and the object is
	 * still built.
	 */
	public ReferenceAuthUtil(WebServiceContext context) {
		_refNavUtil  = new com.lanvebex.pprRestServices.utils.ReferenceNavUtil();
		
		try {
			_lifecycle = (ILifeCycleOperations) context.getSession().getModeler(
					"com.lanvebex.vplm.modeler.implementation.PLMxLifeCycleOperations");
		}
		catch (Exception exp) {
			
		}
	}
    /**
     * Creates a reference
     * <ul>
     * <li>Call createRefInternal</li>
     * <li>Get the response</li>
     * </ul>
     * @param context WebServiceContext
     * @return Response
     * @throws WebApplicationException
     */
    public static Response createRef(WebServiceContext context, String type, String pprType, Map<String, Object> parameters)
                    throws WebApplicationException {

        context.println("Entering createRef ...");
        PLMxReferenceEntity refEntity = null;
        Map<String, Object> refJSONMap = null;
        Response response = null;

        context.println("type : " + type);
        // Input is checked before the try block, so a failure here does not reach the catch
        // clauses or the finally that closes the session.
        ExceptionUtil.checkInput(context, "type", type);

        context.println("pprType : " + pprType);

        try {
			// A null entity goes to ExceptionUtil.ThrowWebApplicationException with status 500; a
			// WebApplicationException thrown from there is handled by the first catch below.
			refEntity = createRefInternal(context, type, pprType, parameters);
			if (null != refEntity) {
				// Commit creation transaction
				AuthenticateUtil.commitSession(context);

				refJSONMap = com.lanvebex.pprRestServices.utils.AttributesUtil.getAttributesByPLMID(context, refEntity.getPLMIdentifier(), null);

				String entityJson = JsonUtil.convertToJsonString(refJSONMap);
				context.println(entityJson);

				// The Location URI is built from the PID held in the "attributesValue" sub-map of
				// the attribute read.
				String locationValue = (String) ((Map) refJSONMap.get("attributesValue")).get("PID");
				response = Response.created(context.getURI(locationValue)).entity(entityJson).build();
			} else
				ExceptionUtil.ThrowWebApplicationException(context, 500, "The new reference cannot be created");

		} catch (WebApplicationException exp) {
			// Each catch returns an error Response instead of rethrowing, so the caller gets a
			// Response in every case except an unchecked Error.
			return exp.getResponse();
		} catch (PLMxModelerException modExp) {
			return ExceptionUtil.printModelerException(modExp, context);
		} catch (Exception exp) {
			return ExceptionUtil.printException(exp, context.getLogContext());
		} finally {
			// Runs after the early returns in the catch blocks too, so the session is closed on
			// success and on failure.
			AuthenticateUtil.closeSession(context);
		}
		return response;
    }
    
    /**
     * This method is used to create reference with default attributes.	
     * <ul>
     * <li>Manages Process, System and Resource for creation</li>
     * </ul>
     * @param icontext 	WebServiceContext
     * @param itype 		String
     * @param ipprType 	String
     * @param iparameters Map<String, Object>
     * @return PLMxReferenceEntity
     * @throws Exception 
     */
    public static PLMxReferenceEntity createRefInternal(WebServiceContext icontext, String itype, String ipprType,
			Map<String, Object> iparameters) throws Exception {

		String typePrefix = "";
		String typeName = "";
		// The type must look like "prefix/name": "A/B" gives typePrefix "A" and typeName "B". With
		// no '/', indexOf returns -1 and substring(0, -1) throws StringIndexOutOfBoundsException.
		int start = itype.indexOf('/');
		typePrefix = itype.substring(0, start);
		typeName = itype.substring(start + 1);

		PLMxReferenceEntity newRefEntity = null;

		IPLMDictionaryPublicFactory dictionaryFactory = new IPLMDictionaryPublicFactory();
		IPLMDictionaryPublicItf dictionary = dictionaryFactory.getDictionary();
		@SuppressWarnings("deprecation")
		Hashtable<String, Object> convertedParam = com.lanvebex.pprRestServices.utils.EntityAuthUtil
				.getHashtableFromJsonObject(icontext, iparameters);
		@SuppressWarnings("unchecked")
		List<String> attrTitles = new ArrayList(0);

		// The checks run in order and only the first matching specialization is used.
		if (PLMDictionaryServices.isSpecializationOf(icontext.getContext(), typePrefix,
				"DELFmiFunctionalModel")) {

			IPLMDictionaryPublicClassItf diCl = dictionary.getClass(icontext.getContext(), typeName);

			newRefEntity = com.lanvebex.pprRestServices.utils.ModelerUtil
					.getProcessAdvAuthModeler(icontext.getSession())
					.createFctProcessReferenceFromType(diCl, attrTitles, convertedParam);

		} else if (PLMDictionaryServices.isSpecializationOf(icontext.getContext(), typePrefix,
				"PRODUCTCFG")) {

			// Within PRODUCTCFG, an entity is created only for the RESOURCE pprType or the
			// DELRmiResourceModel prefix; other cases leave newRefEntity unset.
			if (ipprType.equals("RESOURCE")
					|| typePrefix.equals("DELRmiResourceModel")) {

				IPLMDictionaryPublicInterfaceItf dictionaryInterface = null;
				IPLMDictionaryPublicClassItf workerClass = null;

				List<?> subTypesList = TypesUtil.getDerivedTypesInternal(icontext, "Worker");
				// Worker and its derived types are built on the ErgoHuman class and all other
				// types on VPMReference; typeName is always applied as the interface.
				if (typeName.equals("Worker") || subTypesList.contains(typeName)) {
					workerClass = dictionary.getClass(icontext.getContext(), "ErgoHuman");
				} else
					workerClass = dictionary.getClass(icontext.getContext(), "VPMReference");
				dictionaryInterface = dictionary.getInterface(icontext.getContext(), typeName);

				newRefEntity = com.lanvebex.pprRestServices.utils.ModelerUtil
						.getResourceAuthModeler(icontext.getSession())
						.createReferenceFromType(workerClass, dictionaryInterface, attrTitles, convertedParam);
			}

		} else if (PLMDictionaryServices.isSpecializationOf(icontext.getContext(), typePrefix,
				"DELLmiProductionSystemAbstract")) {
			IPLMDictionaryPublicClassItf diCl = dictionary.getClass(icontext.getContext(), typeName);

			newRefEntity = com.lanvebex.pprRestServices.utils.ModelerUtil
					.getSystemAuthModeler(icontext.getSession())
					.createReferenceFromType(diCl, attrTitles, convertedParam);
		}
		icontext.println("Created Ref PLMID: " + newRefEntity.getPLMIdentifier());
		return newRefEntity;
	}
    
    /**
     * This method is used for deleting reference.	
     * <ul>
     * <li>Manages Process, System and Resource for deletion</li>
     * </ul>
     * @param context 	WebServiceContext
     * @param reference PLMxReferenceEntity
     * @return PLMxRefInstanceEntity[]
     * @throws Exception 
     */
	public static PLMxRefInstanceEntity[] deleteReference(WebServiceContext context, PLMxReferenceEntity reference)
			throws Exception {

		// Stays null when the reference matches none of the type checks.
		PLMxRefInstanceEntity[] brokenInstances = null;

		if (TypesUtil.isPROCESS(context, reference.getPLMIdentifier())) {

			brokenInstances = com.lanvebex.pprRestServices.utils.ModelerUtil
					.getProcessAdvAuthModeler(context.getSession()).deleteReferenceWithChecks(reference);

		} else if (TypesUtil.isSYSTEM(context, reference.getPLMIdentifier())
				|| TypesUtil.isOPERATION(context, reference.getPLMIdentifier())) {
			brokenInstances = com.lanvebex.pprRestServices.utils.ModelerUtil
					.getSystemAuthModeler(context.getSession()).deleteReferenceWithChecks(reference);

		} else if (TypesUtil.isRefAResource(context, reference.getPLMIdentifier())) {
			// The resource modeler's delete returns nothing, so an empty array is reported as the
			// set of broken instances.
			com.lanvebex.pprRestServices.utils.ModelerUtil
					.getResourceAuthModeler(context.getSession()).deleteReference(reference);
			brokenInstances = new PLMxRefInstanceEntity[0];
		}

		return brokenInstances;
	}
    
	/**
	 * True only when the current user has modify access on the business object with this PID.
	 */
	public static boolean checkIfWritable(WebServiceContext context, String refPID) throws Exception {
		Context win_matrix_ctx = context.getContext();
		BusinessObject objectBO = new BusinessObject(refPID);
		objectBO.open(win_matrix_ctx);
		if (objectBO.getAccessMask(win_matrix_ctx).hasModifyAccess())
			return true;
		return false;
	}

	public Map<String, Object> createMajorRevision(WebServiceContext context, String refPID) throws Exception {
		Map<String, Object> revisionData = new HashMap<String, Object>();
		PLMxReferenceEntity lReferenceEntity = null;
		
		lReferenceEntity = _refNavUtil.getRefrenceEntityFromPID(context, refPID);
		// newVersion creates the next major version; its PLMID is turned back into a PID for the
		// result.
		String newPID = AdvancedNavUtil.getPIDfromPLMID(_lifecycle.newVersion(lReferenceEntity));

		revisionData.put("revisionType", "major");
		revisionData.put("revisedFrom", refPID);
		revisionData.put("revisedTo", newPID);

		return revisionData;
	}

	/**
	 * Scans from refPID's position to the end of the major revision list and keeps the last
	 * writable one; it does not stop at the first. Example: revisions [A, B, C] with refPID B,
	 * where B and C are writable, return C and record B to C in revisionData. If refPID is absent,
	 * indexOf gives -1 and get(-1) throws.
	 */
	public String getWritableRevision(WebServiceContext context, String refPID, Map<String, Object> revisionData) throws Exception {
		List<String> allRevisions = com.lanvebex.pprRestServices.utils.ReferenceNavUtil.getMajorRevisionIDs(context, refPID);
		int index = allRevisions.indexOf(refPID);
		String ReadWriteRefPID = "";
		for (int j = index; j < allRevisions.size(); j++) {
			String majorRefPID = allRevisions.get(j);
			boolean isWritable = checkIfWritable(context, majorRefPID);
			if (isWritable)
				ReadWriteRefPID = majorRefPID;
		}
		// No entries are added to revisionData when refPID is itself the last writable revision.
		if (!ReadWriteRefPID.equals(refPID)) {
			// When no revision from refPID onward is writable, a new major version of refPID is
			// created and returned.
			if (UIUtil.isNullOrEmpty(ReadWriteRefPID)) {
				//No writable revision: create a new major revision from refPID
				PLMxReferenceEntity lReferenceEntity = _refNavUtil.getRefrenceEntityFromPID(context, refPID);
				ReadWriteRefPID = AdvancedNavUtil.getPIDfromPLMID(_lifecycle.newVersion(lReferenceEntity));
			}
			revisionData.put("revisionType", "major");
			revisionData.put("revisedFrom", refPID);
			revisionData.put("revisedTo", ReadWriteRefPID);
		}
		return ReadWriteRefPID;
	}
}
