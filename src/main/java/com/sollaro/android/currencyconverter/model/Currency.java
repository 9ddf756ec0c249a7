package com.sollaro.android.currencyconverter.model;

/**
 * A currency of the choice dialog: its id, such as "USD", and its name.
 */
public class Currency {

	private final String id;
	private final String name;

	public Currency(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
