package com.garrevio.whitelabel.fragments.checkout.address;

/**
 * An ISO country code with its display name.
 */
public class Country {
	private final String code;
	private final String name;

	/**
	 * Neither value is checked, so a null code or name is kept as given.
	 */
	public Country(String code, String name) {
		this.code = code;
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}
}
