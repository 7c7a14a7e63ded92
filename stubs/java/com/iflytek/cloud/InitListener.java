// Stand-in for iFlytek's InitListener.
package com.iflytek.cloud;

public interface InitListener {

    /** code 0 means ready. */
    void onInit(int code);
}
