/*
 * Makes a deep copy by writing the object to an in-memory byte array with Java serialization and
 * reading it back; the copy shares no objects with the original.
 */
package com.mm.android.direct.utility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Deep copies through serialization; the object must be Serializable.
 */
public class CloneUtils {
	@SuppressWarnings("unchecked")
	public static <T> T clone(T obj) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			// Every object reachable from obj must be Serializable, or writeObject throws.
			out.writeObject(obj);
			out.close();
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
			return (T) in.readObject();
		} catch (Exception e) {
			// Any failure, serialization or class lookup alike, is rethrown unchecked with the
			// object's text and the cause.
			throw new IllegalArgumentException("cannot copy " + obj, e);
		}
	}
}
