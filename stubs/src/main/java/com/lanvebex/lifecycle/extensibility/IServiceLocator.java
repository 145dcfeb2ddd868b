/* Stand-in for the PLM platform: the lifecycle framework's service locator handed to provider factories. */
package com.lanvebex.lifecycle.extensibility;

public interface IServiceLocator {
}
