/*
 * A status string source, sealed to exactly three permitted implementations.
 */
package com.lanvebex.pprRestServices.MfgItem.create;

sealed interface ResponseStatus permits Processing, Completed, CompletedExceptionally
{
	String getStatus();
}
