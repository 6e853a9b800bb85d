// Stand-in for the Baidu search SDK, which no registry serves: base of the search answers.
package com.baidu.mapapi.search.core;

/** A search answer and its outcome. */
public class SearchResult {

	/**
	 * The SDK's enum has more values, such as NETWORK_ERROR.
	 */
	public enum ERRORNO {
		NO_ERROR, RESULT_NOT_FOUND
	}

	public ERRORNO error;
}
