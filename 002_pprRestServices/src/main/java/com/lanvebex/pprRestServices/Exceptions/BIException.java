/*
 * Application exception that wraps a cause together with a user-facing message.
 */
package com.lanvebex.pprRestServices.Exceptions;

public class BIException extends MFNAppException {
  
  public BIException(String userErrMsg, Exception exception) {
    super(userErrMsg, exception);
  }

}
