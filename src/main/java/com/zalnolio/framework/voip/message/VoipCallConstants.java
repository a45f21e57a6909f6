/*
 * Defines CallResult, the call outcomes REJECT through USER_INVALID, each pairing a fixed integer
 * code from 0 to 7 with a short readable description.
 */
package com.zalnolio.framework.voip.message;

public class VoipCallConstants {

	public static enum CallResult {
		REJECT(0, "reject request"), ACCEPT(1, "accept request"), BUSY(2,
				"busy"), RESPOND_TIMEOUT(3, "respond timeout"), INIT_FAILED(4,
				"init failed"), EXCEPTION(5, "exception"), FINISHED(6,
				"already finished"), USER_INVALID(7, "user invalid");
		public int getResult() {
			return result;
		}

		public String getDescription() {
			return description;
		}

		/**
		 * Both fields are set only by the constructor.
		 */
		private int result;
		private String description;

		private CallResult(int result, String description) {
			this.result = result;
			this.description = description;
		}
	}

}
