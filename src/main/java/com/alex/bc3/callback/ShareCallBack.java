/*
 * Callback interface through which an implementer receives two integer positions.
 */
package com.alex.bc3.callback;

public interface ShareCallBack {

    void biaotiao(int pos1, int pos2);

}
