/*
 * Common accessors that Instance and Reference both implement: PID, LID, type, title and a
 * replaceable attribute map.
 */
package com.lanvebex.pprRestServices.WebAppPLMModel.Core;

import java.util.Map;

public interface IRefInstEntity {
	String pid();
	String lid();
	String type();
	String title();
	Map<String, Object> getEssentialNConfigredAtts();
	void setEssentialNConfigredAtts(Map<String, Object> attributesSpecs);
}
