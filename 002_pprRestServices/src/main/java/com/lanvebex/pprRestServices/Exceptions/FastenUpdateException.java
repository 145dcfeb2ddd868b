/*
 * Application exception that carries only a user-facing message.
 */
package com.lanvebex.pprRestServices.Exceptions;

public class FastenUpdateException extends MFNAppException {
  
  public FastenUpdateException(String userErrMsg) {
    super(userErrMsg);
  }

}
