/* Stand-in for the PLM platform: attachment of documents to references. */
package com.lanvebex.vplm.modeler.dmt.interfaces;

import java.util.ArrayList;
import java.util.List;

import com.lanvebex.vplm.modeler.entity.PLMxConnectionEntity;
import com.lanvebex.vplm.modeler.entity.PLMxReferenceEntity;
import com.lanvebex.vplm.modeler.exception.PLMxModelerException;

public interface IDMTOperations {
	List<String> getPointedDocs(PLMxReferenceEntity reference) throws PLMxModelerException;

	List<PLMxConnectionEntity> getPointingDocConnections(String docId) throws PLMxModelerException;

	PLMxConnectionEntity attachDocToReference(PLMxReferenceEntity reference, String docId, boolean vplmControlled) throws PLMxModelerException;

	int detachDocFromReference(PLMxReferenceEntity reference, String docId) throws PLMxModelerException;

	String[] convertM1ID2PLMID(ArrayList<String> m1ids) throws PLMxModelerException;
}
