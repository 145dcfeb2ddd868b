package com.lanvebex.restWebServicesBase.mbomHelpers;

/**
 * The states that the baseline policy maps to released, frozen, in work and obsolete. A state the
 * policy does not map is null.
 */
public record BaseLineState(String releasedState, String frozenState, String inWorkState, String obsoleteState) {

	/**
	 * Serializable form of the mapped states.
	 */
	public static class BaseLineStateDTO {
		/**
		 * Public fields bound by name, mirroring the record's components.
		 */
		public String releasedState;
		public String frozenState;
		public String inWorkState;
		public String obsoleteState;
	}

	/**
	 * Copies every state field by field, nulls included, so unmapped states stay null in the
	 * payload.
	 */
	public BaseLineStateDTO toDTO() {
		BaseLineStateDTO dto = new BaseLineStateDTO();
		dto.releasedState = releasedState;
		dto.frozenState = frozenState;
		dto.inWorkState = inWorkState;
		dto.obsoleteState = obsoleteState;
		return dto;
	}
}
