/*
 * Unchecked base exception for the application; it keeps the user-facing message and, when one is
 * given, the wrapped cause.
 */
package com.lanvebex.pprRestServices.Exceptions;

@SuppressWarnings("serial")
public abstract class MFNAppException extends RuntimeException {

  private String userErrMsg; 
  
  private Exception exception;

  
  public MFNAppException(String userErrMsg) {
    super(userErrMsg);
    this.userErrMsg = userErrMsg;
  }

  public MFNAppException(String userErrMsg, Exception exception) {
    super(userErrMsg, exception);
    this.userErrMsg = userErrMsg;
    this.exception = exception;
  }

  public String getUserErrMsg() {
    return userErrMsg;
  }

  /**
   * Null when the one-argument constructor was used.
   */
  public Exception getException() {
    return exception;
  }

}
