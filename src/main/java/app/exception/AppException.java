/*
 * Unchecked application exception whose three constructors map directly onto RuntimeException's
 * message, cause and message-plus-cause forms.
 */
package app.exception;

/**
 * 
 * 
 * 앱에서 사용하는 Exception
 *
 */
public class AppException extends RuntimeException {
	
	public AppException(String str) {
		super(str);
	}
	
	public AppException(String str, Throwable e) {
		super(str, e);
	}
	
	public AppException(Throwable e) {
		super(e);
	}
}
