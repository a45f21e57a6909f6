/*
 * Holds the integer-coded enums used by camera signalling; each constant carries a fixed int code,
 * exposed by a getter, and RespondResult also carries a text description.
 */
package com.zalnolio.framework.camera.signal;

public class CameraEnums {
	/**
	 * call mode
	 */
	public enum CallMode {
		/**
		 * The codes run 0, 1, 2 in declaration order, but getMode returns the stored value, not
		 * the ordinal.
		 */
		UNIDIRECTION(0),
		BIDIRECTIONAL(1),
		VEDIO_CALL(2);

		private int mode;

		private CallMode(int mode) {
			this.mode = mode;
		}

		public int getMode() {
			return mode;
		}
	}

	/**
	 * request respond result
	 */
	public enum RespondResult {
		/**
		 * Result codes 0 to 4 follow declaration order; description is a short human-readable text
		 * for each result.
		 */
		BUSY(0,"busy"),
		RESPOND_TIMEOUT(1,"respond timeout"),
		REJECT(2,"reject request"),
		CONNECT_FAILED(3,"connect failed"),
		USER_INVALID(4,"user invalid");

		private int result;
		private String description;

		private RespondResult(int result,String description) {
			this.result = result;
			this.description = description;
		}

		public int getResult() {
			return result;
		}

		public String getDescription() {
			return description;
		}
	}

	/**
	 * Codes 0 to 2 are stored explicitly, so reordering constants leaves getType values unchanged.
	 */
	public enum DisconnectReason {
		REMOTE_EXCEPTION_DISCONNECT(0),
		FINISH_SERVICE(1),
		LOCAL_EXCEPTION_DISCONNECT(2);

		private int type;

		private DisconnectReason(int type) {
			this.type = type;
		}

		public int getType() {
			return type;
		}
	}

	public enum ConnectType {
		NORMAL(0),
		RECONNECT(1);

		private int value;

		private ConnectType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}
}
