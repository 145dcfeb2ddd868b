/* Stand-in for the PLM platform: the lifecycle operations a provider can answer for. */
package com.lanvebex.lifecycle.extensibility;

public enum OperationType {
	Duplicate
}
