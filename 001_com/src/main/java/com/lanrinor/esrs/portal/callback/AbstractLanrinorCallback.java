package com.lanrinor.esrs.portal.callback;

/**
 * Holds a callback's options and the responses a handler sets; getResponses() is null until a
 * handler has answered. Subclasses only name their type.
 */
public abstract class AbstractLanrinorCallback implements LanrinorCallback {

	private String[] options;
	private String[] responses;

	public void setOptions(String[] options) {
		this.options = options;
	}

	public String[] getOptions() {
		return options;
	}

	public void setResponses(String[] responses) {
		this.responses = responses;
	}

	public String[] getResponses() {
		return responses;
	}
}
