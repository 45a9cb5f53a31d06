package com.brareno.core.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A page request: start is the first row, size the row count. Size 0 asks for the totals only.
 */
public class PagingParam {

	private static final long DEFAULT_SIZE = 20;

	public final long start;
	public final long size;

	public PagingParam(long start) {
		this(start, DEFAULT_SIZE);
	}

	public PagingParam(long start, long size) {
		this.start = start;
		this.size = size;
	}

	/**
	 * A new mutable map each call, so callers may add their own parameters to it.
	 */
	public Map<String, Object> toMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("start", start);
		map.put("size", size);
		return map;
	}
}
