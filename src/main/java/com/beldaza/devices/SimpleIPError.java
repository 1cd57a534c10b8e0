package com.beldaza.devices;

public enum SimpleIPError {
	/**
	 * Messages must stay distinct, because getError maps exceptions back to these values by exact
	 * message text.
	 */
	NONE(-1,""),
	UNKNOWN(0,"An unknown error occurred"),
	WRONG_DATETIME(1,"Date/Time error"),
	SYNCHRONIZATION(2,"Synchronization error"),
	WRONG_PASSWORD(3,"The password is incorrect"),
	BUSY(4,"Another client locked the device"),
	CLOSED(5,"Connection is closed"),
	DATA_LIMIT(6,"Data size limit reached"),
	TIMEOUT(7,"Connection timeout");

	private final int code;
	private final String message;

	/**
	 * Constructor
	 * @param code code
	 * @param message Error message
	 */
	SimpleIPError(int code, String message) {
		this.code = code;
		this.message = message;
	}

	/**
	 * Get the Simple error code
	 * @return code
	 */
	public int getCode() {
		return code;
	}

	/**
	 * Get the error message
	 * @return error message
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * Get SimpleIPError from code
	 * @param errorCode Error code
	 * @return Corresponding error
	 */
	static SimpleIPError fromCode(int errorCode) {
		// Codes are matched against the numeric codes toIOException reads from the link.
		for (SimpleIPError error : SimpleIPError.values()) {
			if (error.getCode() == errorCode) {
				return error;
			}
		}
		// Any code with no entry falls back to NONE.
		return SimpleIPError.NONE;
	}

	/**
	 * Get SimpleIPError from error message
	 * @param errorMessage Exception message
	 * @return Corresponding error
	 */
	static SimpleIPError fromMessage(String errorMessage) {
		if (errorMessage != null) {
			for (SimpleIPError error : SimpleIPError.values()) {
				if (error.getMessage().equals(errorMessage)) {
					return error;
				}
			}
			// A non-null message with no match gives UNKNOWN, while null gives NONE.
			return SimpleIPError.UNKNOWN;
		}
		return SimpleIPError.NONE;
	}
}
