package com.velvedex.response.dsamediator;

/**
 * One <code>Name = 'value'</code> term of a filter.
 */
public class SearchConstraint {
	private String name;
	private Object value;

	public SearchConstraint(String name_, Object value_) {
		name = name_;
		value = value_;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}
}
