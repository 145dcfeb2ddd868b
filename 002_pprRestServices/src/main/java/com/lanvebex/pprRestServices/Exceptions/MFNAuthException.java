/*
 * Application exception with a user-facing message, used with or without a wrapped cause.
 */
package com.lanvebex.pprRestServices.Exceptions;

public class MFNAuthException extends MFNAppException {

  public MFNAuthException(String userErrMsg) {
    super(userErrMsg);
  }
  
  public MFNAuthException(String userErrMsg, Exception exception) {
    super(userErrMsg, exception);
  }

}
