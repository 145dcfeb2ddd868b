/* Stand-in for the PLM platform: a product configuration of a configured entity. */
package com.lanvebex.plm.config.entity.itf;

public interface IProductConfiguration {
}
