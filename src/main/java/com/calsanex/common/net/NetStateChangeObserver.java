/*
 * Observer interface with one callback for losing the network and one that receives the
 * NetworkType on connecting.
 */
package com.calsanex.common.net;

/**
 * 描述：网络状态改变时的观察者
 *
 */
public interface NetStateChangeObserver {

    void onNetDisconnected();

    void onNetConnected(NetworkType networkType);
}
