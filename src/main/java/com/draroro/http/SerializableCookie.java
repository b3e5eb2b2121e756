package com.draroro.http;

import java.io.Serializable;

import org.apache.http.cookie.Cookie;

public class SerializableCookie implements Serializable {

	/**
	 * Transient, so default serialization skips it; deserialized copies hold null.
	 */
	private final transient Cookie cookie;

	public SerializableCookie(Cookie cookie) {
		this.cookie = cookie;
	}
}
