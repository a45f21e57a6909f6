/*
 * Wraps a raw reply code and message for a user-info request. Codes are matched against each
 * constant's own value, not its position, so any code without a constant, such as 3, falls back to
 * failed.
 */
package com.zalnolio.c2c.net.result;

public class UserInfoRequestResult extends RequestResult<UserInfoRequestResult.Result> {

	public enum Result {
		failed(0), success(1), illegal_token(2), user_not_exist(5), data_error(
				4);
		private int code;

		private Result(int code) {
			this.code = code;
		}

		public int getCode() {
			return this.code;
		}
	}

	public UserInfoRequestResult(int code, String msg) {
		super(code, msg);
	}

	/**
	 * Linear scan over the constants; for example, code 4 returns data_error.
	 */
	@Override
	protected Result resultType(int code) {
		for (Result result : Result.values()) {
			if (result.getCode() == code) {
				return result;
			}
		}
		return Result.failed;
	}

}
