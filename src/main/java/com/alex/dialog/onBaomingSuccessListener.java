/*
 * Listener with a single no-argument callback, refreshActivityBaomingSuccess, for its implementer.
 */
package com.alex.dialog;

public interface onBaomingSuccessListener {
	
	void refreshActivityBaomingSuccess();

}
