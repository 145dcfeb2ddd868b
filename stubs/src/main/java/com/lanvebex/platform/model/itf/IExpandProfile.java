/* Stand-in for the PLM platform: the description of an expand (see the store expand profile). */
package com.lanvebex.platform.model.itf;

public interface IExpandProfile {
}
