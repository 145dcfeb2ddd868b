/*
 * Declares a public class that has no fields, constructors or methods.
 */
package com.lanvebex.pprRestServices.MfgItem.CABasedUpdate.Consumptions;

public class FastenerConsumption {
}
