/*
 * Pairs a validity flag with a failure reason; OK, valid with an empty message, is what
 * BaseResponse.validate returns by default.
 */
package com.dornemex.eas.eclite.support.net;

public class ValidationResult {

	public static ValidationResult OK = new ValidationResult(true, "");

	/**
	 * 验证结果
	 */
	public boolean valid;

	/**
	 * 验证失败原因
	 */
	public String msg;

	public ValidationResult() {

	}

	public ValidationResult(boolean valid, String msg) {
		this.valid = valid;
		this.msg = msg;
	}
}
