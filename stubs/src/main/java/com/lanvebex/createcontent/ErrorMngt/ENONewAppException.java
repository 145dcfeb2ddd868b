/* Stand-in for the PLM platform: the error of a create-content application. */
package com.lanvebex.createcontent.ErrorMngt;

public class ENONewAppException extends Exception {
	private static final long serialVersionUID = 1L;

	public enum ErrorCode {
		NULL_I3DXBOPROXY, NULL_CREATEPARAMETER
	}

	private final ErrorCode errorCode;

	public ENONewAppException(ErrorCode errorCode, String message, String detail, Throwable cause) {
		super(message == null ? errorCode.name() : message, cause);
		this.errorCode = errorCode;
	}

	public ErrorCode getErrorCode() {
		return errorCode;
	}
}
