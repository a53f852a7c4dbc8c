/*
 * Search result whose URL is read from the result field.
 */
package com.zendato.free.models;

public class SourceOne extends SearchResult {
	public String result;

	@Override
	public String getUrl() {
		return result;
	}
}
