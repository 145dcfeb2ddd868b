/*
 * Keeps a manufacturing-item reference and a product reference together with a scope status. When
 * a scope breaks, updateBrokenMfgRef and updatePrdRef move the current reference into the broken
 * slot and put the new one in its place. A parent product PID and a second status for the broken
 * case travel with them, and toString prints them only when the status is not ScopeGood. The copy
 * constructor builds a new Reference from each non-null reference of the source.
 */
package com.lanvebex.pprRestServices.WebAppPLMModel.Core;

import com.lanvebex.pprRestServices.utils.LogContext;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;

/**
	Scoping context of a MfgItem and its Product, with the scope status.
	When the scope is broken, the references before the break are kept as broken references.
*/

public class ScopedMbomCtx implements java.io.Serializable {
	private static final long serialVersionUID = -5532405867140822727L;
	
	public enum ScopeCtxStatus {
		ScopeGood,
		ScopeBroken
		;
	}

	/**
	 * Both constructors that start from references set this to NotApplicable. Other values come
	 * only from setScopeBrokenSAStatus or from copying a context that already holds one.
	 */
	public enum ScopeBrokenSAStatus {
		NotApplicable,
		ScopeBrokenSAStatusToBeSet,
		ScopeBrokenSAReroutedUnderItsParent,
		ChildConsumptionItemsFound,
		MfgInstsUpdatedWithNewSARev,
		RerouteILCandsFound
		;
	}
		
	// Reference of the scoped MfgItem.
	private Reference mfgRef;
	// Reference of the scoped Product.
	private Reference prdRef;
	
	private ScopeCtxStatus	scopeStatus;

	// references replaced when the scope is broken
	private Reference	brokenPrdRef;
	private Reference	brokenMfgRef;
	private String scopedParentPrdRefPID;
	private ScopeBrokenSAStatus scopeBrokenSAStatus;

	/**
	 * Only ScopeGood gives the short form. Any other status, null included, also prints the parent
	 * PID, the broken references and the broken-SA status.
	 */
	public String toString() {
		if (scopeStatus==ScopeCtxStatus.ScopeGood) {
			return "ScopedMbomCtx [Status=" + scopeStatus + ", Mfg" + mfgRef + ", Prd" + prdRef + "]";
		}
		else {
			return "ScopedMbomCtx [Status=" + scopeStatus + ", Mfg" + mfgRef + ", Prd" + prdRef
				+ ", scopedParentPrdRefPID=" + scopedParentPrdRefPID
				+ ", BrokenMfg" + brokenMfgRef + ", BrokenPrd" + brokenPrdRef
				+ ", scopeBrokenSAStatus=" + scopeBrokenSAStatus + "]";

		}
	}

	public String getString() {
		return toString();
	}

	public void printToLog(LogContext pLogContext) {
		pLogContext.printlnDebug(toString());
	}

	public ScopedMbomCtx(Reference mfgRef, Reference prdRef, ScopeCtxStatus scopeStatus) {
		this.mfgRef = mfgRef;
		this.prdRef = prdRef;
		// The broken slots start as the very same objects as the current references, so
		// brokenMfgRef() and brokenPrdRef() return null only when the arguments were null.
		this.brokenMfgRef = mfgRef;
		this.brokenPrdRef = prdRef;
		this.scopeStatus = scopeStatus;
		this.scopedParentPrdRefPID = "";
		this.scopeBrokenSAStatus = ScopedMbomCtx.ScopeBrokenSAStatus.NotApplicable;
	}

	/**
	 * Null references stay null. Each non-null one is replaced by a new Reference built from it.
	 */
	private ScopedMbomCtx(Reference mfg, Reference prd, ScopeCtxStatus scopeStatus, Reference brokenPrd, Reference brokenMfg, String scopedParentPrdRefPID, ScopeBrokenSAStatus scopeBrokenSAStatus ) {
		this.mfgRef = mfg != null ? new Reference(mfg): null;
		this.prdRef = prd != null ? new Reference(prd): null;
		this.scopedParentPrdRefPID = scopedParentPrdRefPID;
		this.scopeStatus = scopeStatus;
		this.scopeBrokenSAStatus = scopeBrokenSAStatus;
		this.brokenPrdRef = brokenPrd != null ? new Reference(brokenPrd): null;
		this.brokenMfgRef = brokenMfg != null ? new Reference(brokenMfg): null;
	}

	public ScopedMbomCtx(ScopedMbomCtx scopedMbomCtx) {
		// The broken product reference is passed before the broken manufacturing reference, which
		// matches the order of the private constructor's parameters.
		this(scopedMbomCtx.mfgRef, scopedMbomCtx.prdRef, scopedMbomCtx.getScopeStatus(), scopedMbomCtx.brokenPrdRef(), 
				scopedMbomCtx.brokenMfgRef(), scopedMbomCtx.scopedParentPrdRefPID, scopedMbomCtx.scopeBrokenSAStatus );
	}

	@Override
	public int hashCode() {
		// Hashes five fields. equals also compares scopedParentPrdRefPID, and neither one looks at
		// scopeBrokenSAStatus, so contexts that are equal still get equal hashes.
		return Objects.hash(mfgRef, prdRef, scopeStatus, brokenMfgRef, brokenPrdRef);
	}

	@Override
	public boolean equals(Object o) {
		if	 (this == o) return true;
		if	 (o == null || getClass() != o.getClass()) return false;
		ScopedMbomCtx that = (ScopedMbomCtx) o;
		return Objects.equals(mfgRef, that.mfgRef) && Objects.equals(prdRef, that.prdRef)
			&& Objects.equals(scopeStatus, that.scopeStatus)
			&& Objects.equals(brokenMfgRef, that.brokenMfgRef)
			&& Objects.equals(brokenPrdRef, that.brokenPrdRef)
			&& Objects.equals(scopedParentPrdRefPID, that.scopedParentPrdRefPID);

	}

	public Reference getScopedMfgRef() {
		return this.mfgRef;
	}

	public Reference getScopedPrdRef() {
		return this.prdRef;
	}

	public ScopeCtxStatus getScopeStatus() {
		return scopeStatus;
	}

	public void setScopeStatus(ScopeCtxStatus scopeStatus) {
		this.scopeStatus = scopeStatus;
	}

	public ScopeBrokenSAStatus getScopeBrokenSAStatus() {
		return scopeBrokenSAStatus;
	}

	public void setScopeBrokenSAStatus(ScopeBrokenSAStatus scopeBrokenSAStatus) {
		this.scopeBrokenSAStatus = scopeBrokenSAStatus;
	}

	public Reference brokenMfgRef()
	{
		return brokenMfgRef;
	}
	public void updateBrokenMfgRef(Reference newBrokenMfgRef)
	{
		// Despite the name, this keeps the old current reference as broken and installs the
		// argument as current. Starting from mfg=A, broken=A, a call with B gives broken=A, mfg=B;
		// a second call with C gives broken=B, mfg=C, so only the latest previous reference is
		// kept.
		brokenMfgRef = mfgRef;
		mfgRef = newBrokenMfgRef;
	}

	public Reference brokenPrdRef()
	{
		return brokenPrdRef;
	}
	public void updatePrdRef(Reference newPrdRef)
	{
		// Same shift for the product side: the old prdRef becomes brokenPrdRef and the argument
		// becomes prdRef.
		brokenPrdRef = prdRef;
		prdRef = newPrdRef;
	}

	public String getScopedParentPrdRefPID() {
		return scopedParentPrdRefPID;
	}
	public void setScopedParentPrdRefPID(String scopedParentPrdRefPID) {
		this.scopedParentPrdRefPID = scopedParentPrdRefPID;
	}

	public void setAttsOfScopedMfg( Map<String, Object> contentOfMfg ) {
		// Needs a non-null mfgRef. It changes the held Reference in place, and that object is also
		// what getScopedMfgRef returns.
		this.mfgRef.setEssentialNConfigredAtts(contentOfMfg);
	}

	public void setAttsOfScopedPrd( Map<String, Object> contentOfPrd ) {
		// Until updatePrdRef runs, prdRef and brokenPrdRef can be one object, so these attributes
		// then also show on the broken reference.
		this.prdRef.setEssentialNConfigredAtts(contentOfPrd);
	}

	public void setAttsOfBrokenScopedPrd( Map<String, Object> contentOfPrd ) {
		this.brokenPrdRef.setEssentialNConfigredAtts(contentOfPrd);
	}
}
