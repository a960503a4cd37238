/*
 * Turns an object into a String with Java serialization and back again. Each byte maps to exactly
 * one char through ISO-8859-1, so the bytes round-trip unchanged. On failure, serialize returns ""
 * and deserialize returns null.
 */
package com.mobvista.msdk.base.utils;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public final class SerializeTools {

	/**
	 * A non-Serializable object throws NotSerializableException, which is an IOException, so the
	 * result is "".
	 */
	public static String serialize(Object object) {
		String serStr = "";
		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
			objectOutputStream.writeObject(object);
			
			byte[] byteArray = byteArrayOutputStream.toByteArray();
			objectOutputStream.flush();
			objectOutputStream.close();
			
			serStr = new String(byteArray, "ISO-8859-1");
		} catch (IOException e) {
			Log.e("SerializeTools", "IOException", e);
		}
		return serStr;
	}

	public static Object deserialize(String serStr) {
		Object object = null;
		try {
			// A null serStr throws NullPointerException here; the catch below handles it and null
			// is returned.
			byte[] byteArray = serStr.getBytes("ISO-8859-1");
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArray);
			ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
			object = objectInputStream.readObject();
			objectInputStream.close();
			byteArrayInputStream.close();
		} catch (Exception e) {
			Log.e("SerializeTools", "Exception", e);
		}
		return object;
	}

}
