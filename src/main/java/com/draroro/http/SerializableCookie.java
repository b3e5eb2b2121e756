/*
 * Lets an Apache HttpClient cookie go through Java serialization. The cookie field is transient,
 * so writeObject saves the name, value, comment, domain, expiry date, path, version and secure
 * flag in a fixed order. readObject reads them back in that same order into a new
 * BasicClientCookie.
 */
package com.draroro.http;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

public class SerializableCookie implements Serializable {

	/**
	 * Transient, so writeObject and readObject carry its fields and rebuild it.
	 */
	private transient Cookie cookie;

	public SerializableCookie(Cookie cookie) {
		this.cookie = cookie;
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeObject(cookie.getName());
		out.writeObject(cookie.getValue());
		out.writeObject(cookie.getComment());
		out.writeObject(cookie.getDomain());
		out.writeObject(cookie.getExpiryDate());
		out.writeObject(cookie.getPath());
		out.writeInt(cookie.getVersion());
		out.writeBoolean(cookie.isSecure());
	}

	/**
	 * Reads must follow the write order exactly. Java evaluates constructor arguments left to
	 * right, so the first string read becomes the name and the second the value. Only these eight
	 * attributes are restored.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		BasicClientCookie restored = new BasicClientCookie((String) in.readObject(), (String) in.readObject());
		restored.setComment((String) in.readObject());
		restored.setDomain((String) in.readObject());
		restored.setExpiryDate((Date) in.readObject());
		restored.setPath((String) in.readObject());
		restored.setVersion(in.readInt());
		restored.setSecure(in.readBoolean());
		cookie = restored;
	}
}
