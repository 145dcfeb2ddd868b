/*
 * Application exception that always takes a user-facing message and a wrapped cause.
 */
package com.lanvebex.pprRestServices.Exceptions;

public class MFNNavException extends MFNAppException {

  public MFNNavException(String userErrMsg, Exception exception) {
    super(userErrMsg, exception);
  }

}
