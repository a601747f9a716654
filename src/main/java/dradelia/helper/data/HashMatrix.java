/*
 * Stores values in a map of row maps and creates a row's inner map on its first put; keys compare
 * by equals and hashCode.
 */
package dradelia.helper.data;

import java.util.HashMap;
import java.util.Map;

/**
 * A matrix keyed by row and column objects.
 */
public class HashMatrix<R, C, V> {

	private Map<R, Map<C, V>> rows = new HashMap<R, Map<C, V>>();

	/**
	 * @param row the row key
	 * @param column the column key
	 * @param value the value to set
	 */
	public void put(R row, C column, V value) {
		this.rows.computeIfAbsent(row, r -> new HashMap<C, V>()).put(column, value);
	}

	/**
	 * @param row the row key
	 * @param column the column key
	 * @return the value, null where nothing was put
	 */
	public V get(R row, C column) {
		Map<C, V> columns = this.rows.get(row);
		// A missing row, a missing column and a stored null all read as null.
		return columns == null ? null : columns.get(column);
	}
}
