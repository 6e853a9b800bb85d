/*
 * Base fragment that reports its runtime class name, offers an empty refresh hook and stores a
 * flush flag.
 */
package com.alex.fragment;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

	private boolean isFlush;

	public String getBaseFragmentName() {
		return this.getClass().getName();
	}

	public void onFrensh() {
	}

	public boolean isFlush() {
		return isFlush;
	}

	public void setFlush(boolean isFlush) {
		this.isFlush = isFlush;
	}
}
