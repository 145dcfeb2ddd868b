/*
 * Application exception with a user-facing message and an optional wrapped cause.
 */
package com.lanvebex.pprRestServices.Exceptions;

public class MBOMUpdateException extends MFNAppException {
  
  public MBOMUpdateException(String userErrMsg) {
    super(userErrMsg);
  }
  
  public MBOMUpdateException(String userErrMsg, Exception exception) {
    super(userErrMsg, exception);
  }

}
