/* Stand-in for the PLM platform: an attribute business logic (initialization or propagation) of one object. */
package com.lanvebex.attributesmngt.customization;

import com.lanvebex.attributesmngt.models.AttributeElement;
import com.lanvebex.collaborative.CollabNotification;

import java.util.Map;

public interface IBLProperties {
	void addValueMap(Map<String, AttributeElement> values);

	CollabNotification executeBL(Map<String, AttributeElement> result);
}
