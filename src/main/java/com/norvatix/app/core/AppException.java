package com.norvatix.app.core;

/**
 * A failure while fetching or parsing data, wrapping its cause: json for a parse error, run for
 * any other error.
 */
@SuppressWarnings("serial")
public class AppException extends RuntimeException {

	private AppException(String message, Exception cause) {
		super(message, cause);
	}

	public static AppException json(Exception e) {
		return new AppException("JSON parse error", e);
	}

	public static AppException run(Exception e) {
		return new AppException("Runtime error", e);
	}
}
