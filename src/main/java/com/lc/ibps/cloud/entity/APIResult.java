/*
 * Carries a numeric state, a message and a cause, and prints itself as JSON.
 */
package com.lc.ibps.cloud.entity;

import com.lc.ibps.base.core.util.JacksonUtil;

/**
 * 接口返回结果
 */
public class APIResult<T> {

	private int state;

	private String message;

	private String cause;

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getCause() {
		return cause;
	}

	public void setCause(String cause) {
		this.cause = cause;
	}

	@Override
	public String toString() {
		// Jackson reads the getters, so the JSON holds state, message and cause, with null fields
		// written as null.
		return JacksonUtil.toJsonString(this);
	}
}
