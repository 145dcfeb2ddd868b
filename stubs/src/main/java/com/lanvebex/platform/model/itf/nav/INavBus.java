/* Stand-in for the PLM platform: a navigation handle on a model entity (object or connection). */
package com.lanvebex.platform.model.itf.nav;

public interface INavBus {
}
