/*
 * Application exception that carries only a user-facing message.
 */
package com.lanvebex.pprRestServices.Exceptions;

public class MBOMUpdateError extends MFNAppException {
  
  public MBOMUpdateError(String userErrMsg) {
    super(userErrMsg);
  }
}
