/*
 * Base holder for a raw reply code and message, where each subclass supplies the mapping from code
 * to its own result enum.
 */
package com.zalnolio.c2c.net.result;

public abstract class RequestResult<T> {

	private int code;
	private String msg;

	public RequestResult(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	/**
	 * Converts the stored code again through the subclass on every call.
	 */
	public T getResultType() {
		return resultType(code);
	}

	public String getResultMsg() {
		return msg;
	}

	protected abstract T resultType(int code);
}
