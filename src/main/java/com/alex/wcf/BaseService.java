/*
 * Subclasses use these fields directly; each instance gets its own AsyncHttpClient, and
 * isInterrupt starts false.
 */
package com.alex.wcf;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;

/**
 * Base of the async web services: the context, the HTTP client the requests go through, and
 * isInterrupt, which when set makes the next failure callback be skipped (the service then
 * clears it).
 */
public class BaseService {
	protected Context context;
	protected AsyncHttpClient client;
	protected boolean isInterrupt = false;

	public BaseService(Context aContext) {
		this.context = aContext;
		this.client = new AsyncHttpClient();
	}
}
