package com.lanvebex.restWebServicesBase.dto.createMBOM;

import java.util.List;

/**
 * Payload asking for the messages of the given keys in the given languages (tags such as "en-US").
 */
public class NotifMessagesInput {
	/**
	 * Field names are the JSON keys; renaming one changes the payload format.
	 */
	public List<String> nlsKeys;
	public List<String> languages;
}
