// Stand-in for the Baidu Frontia SDK, which no registry serves: hears how a share ended.
package com.baidu.frontia.api;

/** Hears how a share ended. */
public interface FrontiaSocialShareListener {

	void onSuccess();

	void onFailure(int errCode, String errMsg);

	void onCancel();
}
