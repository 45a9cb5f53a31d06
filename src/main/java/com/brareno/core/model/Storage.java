/*
 * Wraps one immutable string: data is final and set only in the constructor. The nested
 * StorageType tells App from Member storage.
 */
package com.brareno.core.model;

public class Storage {
	public enum StorageType {
		App, Member
	}

	public final String data;

	public Storage(String data) {
		super();
		this.data = data;
	}

	@Override
	public String toString() {
		return "Storage [data=" + data + "]";
	}
}
