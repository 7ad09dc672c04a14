package com.melralor.appcore.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Turns serializable objects into text (Base64 of the Java serialization) and back.
 */
public class ObjectSerializer {

	public static String serialize(Serializable obj) throws IOException {
		if (obj == null) {
			return null;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(obj);
		out.close();
		return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * The object written by serialize; null or empty text gives null.
	 */
	public static Object deserialize(String str) throws IOException {
		if (str == null || str.length() == 0) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.NO_WRAP)));
			Object obj = in.readObject();
			in.close();
			return obj;
		} catch (ClassNotFoundException | IllegalArgumentException e) {
			throw new IOException(e);
		}
	}
}
