package com.lanvebex.pprRestServices.MfgItem.CABasedUpdate.Consumptions;

import com.lanvebex.pprRestServices.WebAppPLMModel.CandidatePrd;
import com.lanvebex.pprRestServices.WebAppPLMModel.Core.ScopedMbomCtx;
import com.lanvebex.pprRestServices.WebAppPLMModel.MfgItem;
import com.lanvebex.pprRestServices.WebAppPLMModel.PointedPrd;

/**
 * Holds one link between a pointed product, its candidate and the manufacturing item implementing
 * it, within a scoped parent context. The pointed product is fixed at construction; the other
 * three can be replaced by setters.
 */
public class Consumption {

	private PointedPrd implementedPrd;
	private CandidatePrd candidatePrd;
	private MfgItem implementingMfgItem;
	private ScopedMbomCtx scopedParentCtx;

	// Définition d'une énumération pour représenter les statuts de consommation de
	// produit
	public enum PrdConsumptionStatus {
		/**
		 * The integer codes run 0 to 4 in declaration order, so they match ordinal(); reordering
		 * constants would change ordinal() but not these codes.
		 */
		NotApplicable(0), // Non applicable
		NotAssigned(1), // Non assigné
		AssignedDirectly(2), // Assigné directement
		AssignedMoreThanOnce(3), // Assigné plus d'une fois
		AssignmentNotFound(4); // Assignation non trouvée

		// Champ pour stocker le statut associé à chaque valeur de l'énumération
		private Integer _status;

		// Constructeur de l'énumération qui prend un entier en paramètre
		PrdConsumptionStatus(Integer integer) {
			this._status = integer; // Initialisation du champ _status avec la valeur passée
		}

		// Méthode pour obtenir la valeur du statut
		public Integer getPrdConsumptionStatus() {
			return _status; // Retourne la valeur du statut
		}
	}

	/**
	 * Package-private, so only classes in this package, such as ProductConsumption, can create
	 * instances. Any argument may be null; nothing is checked here.
	 */
	Consumption(PointedPrd implementedPrd, CandidatePrd candidatePrd, MfgItem implementingMfgItem, ScopedMbomCtx scopedParentCtx) {
		this.implementedPrd = implementedPrd;
		this.candidatePrd = candidatePrd;
		this.implementingMfgItem = implementingMfgItem;
		this.scopedParentCtx = scopedParentCtx;
	}

	public PointedPrd getImplementedPrd() {
		return implementedPrd;
	}

	public CandidatePrd getCandidatePrd() {
		return candidatePrd;
	}
	public MfgItem getImplementingMfgItem() {
		return implementingMfgItem;
	}
	public ScopedMbomCtx getScopedParentCtx() {
		return scopedParentCtx;
	}


	public void setCandidatePrd(CandidatePrd candidatePrd) {
		this.candidatePrd = candidatePrd;
	}

	public void setScopedParentCtx(ScopedMbomCtx scopedParentCtx) {
		this.scopedParentCtx = scopedParentCtx;
	}

	public void setImplementingMfgItem(MfgItem implementingMfgItem) {
		this.implementingMfgItem = implementingMfgItem;
	}
}
