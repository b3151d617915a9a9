/*
 * Holds one name/value pair, plus a builder that collects pairs into an array in insertion order,
 * duplicates included, for use as request headers or parameters.
 */
package com.dornemex.eas.eclite.support.net;

import java.util.ArrayList;

/**
 * Basic name/value pair container.
 */
public class Header {
	public String name;
	public String value;
	/**
	 * Zero-length array passed to toArray as the type template, so each build returns a new array
	 * sized to the list.
	 */
	public static Header[] EMPTY = new Header[0];

	public Header(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public static HeaderBuilder withHeader(String name, String value) {
		HeaderBuilder builder = new HeaderBuilder();
		// Starts a fresh builder so calls can be chained, as in withHeader("a", "1").add("b",
		// "2").build().
		return builder.add(name, value);
	}

	@Override
	public String toString() {
		return name + ":" + value;
	}

	public static class HeaderBuilder {
		ArrayList<Header> headers = new ArrayList<Header>();

		public HeaderBuilder add(String key, String value) {
			headers.add(new Header(key, value));
			return this;
		}

		public HeaderBuilder withHeader(String key, String value) {
			return add(key, value);
		}

		public HeaderBuilder addInt(String keyName, int value) {
			headers.add(new Header(keyName, String.valueOf(value)));
			return this;
		}

		public HeaderBuilder addBoolean(String keyName, boolean value) {
			headers.add(new Header(keyName, String.valueOf(value)));
			return this;
		}

		public Header[] build() {
			return headers.toArray(EMPTY);
		}

		public Header[] toArray() {
			return build();
		}
	}
}
