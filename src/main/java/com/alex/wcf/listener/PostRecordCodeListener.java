package com.alex.wcf.listener;

/**
 * Callbacks for a request: onFinish on success, onFailed with a message and code.
 */
public interface PostRecordCodeListener {
    public void onFinish(String msg);

    public void onFailed(String msg, String code);
}
