/*
 * Receives connectivity broadcasts and passes network changes on to registered observers. One
 * shared instance, created lazily through a holder class, is registered once with the application
 * context, or with the given context if there is none. Static fields remember whether it is
 * registered and with which context, so unregistering targets that same context. On each
 * connectivity broadcast the receiver reads the current network type and tells observers only when
 * it differs from the last type seen. That first type is taken from Global's context when the
 * instance is built.
 */
package com.calsanex.common.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.calsanex.common.operation.Global;

import java.util.ArrayList;
import java.util.List;

public class NetStateChangeReceiver extends BroadcastReceiver
{
    /**
     * Makes repeated registerReceiver calls a no-op until unRegisterReceiver resets it.
     */
    private static boolean sRegistered;
    /**
     * Holds the context that was actually registered, so unregistering uses it even if the caller
     * later passes a different context.
     */
    private static Context sRegisteredContext;
    /**
     * Last network type reported; notifyObservers compares each new type against it so repeated
     * broadcasts with an unchanged type notify nobody.
     */
    private NetworkType mType;
    private List<NetStateChangeObserver> mObservers;

    /**
     * INSTANCE is built the first time the holder is touched, which is the first call to
     * registerReceiver, unRegisterReceiver or either observer method; class initialization
     * guarantees a single construction.
     */
    private static class InstanceHolder {
        private static final NetStateChangeReceiver INSTANCE = new NetStateChangeReceiver();
    }
    
    public NetStateChangeReceiver() {
        // Reads Global's context, so Global.setContext should run before the holder is first
        // touched; otherwise null is passed here.
        mType = NetworkUtil.getNetworkType(Global.getContext());
        mObservers = new ArrayList<>();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents with any other action are ignored.
        if(ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()))
        {
            NetworkType networkType = NetworkUtil.getNetworkType(context);
            notifyObservers(networkType);
        }
    }

    public static synchronized void registerReceiver(Context context)
    {
        if (context == null || sRegistered) {
            return;
        }
        // Registering on the application context keeps the registration from being bound to a
        // short-lived component; the given context is used only when getApplicationContext returns
        // null.
        Context registerContext = context.getApplicationContext();
        if (registerContext == null) {
            registerContext = context;
        }
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerContext.registerReceiver(InstanceHolder.INSTANCE, intentFilter);
        sRegisteredContext = registerContext;
        sRegistered = true;
    }

    public static synchronized void unRegisterReceiver(Context context)
    {
        if (!sRegistered) {
            return;
        }

        Context unregisterContext = sRegisteredContext;
        // With no stored context, the caller's context is resolved the same way registerReceiver
        // resolves it.
        if (unregisterContext == null && context != null) {
            unregisterContext = context.getApplicationContext();
            if (unregisterContext == null) {
                unregisterContext = context;
            }
        }
        // No context to unregister with, so only the flags are reset, which lets a later
        // registerReceiver register again.
        if (unregisterContext == null) {
            sRegistered = false;
            sRegisteredContext = null;
            return;
        }

        // The finally block resets both flags whether or not the platform accepted the unregister.
        try {
            unregisterContext.unregisterReceiver(InstanceHolder.INSTANCE);
        } catch (IllegalArgumentException ignored) {
            // The receiver is not registered with this context.
        } finally {
            sRegistered = false;
            sRegisteredContext = null;
        }
    }
    
    /**
     * Observers are added even while the receiver is unregistered; they are only called once it is
     * registered and a changed type arrives. Null and already-present observers (by equals) are
     * ignored.
     */
    public static void registerObserver(NetStateChangeObserver observer)
    {
        if(observer == null)
        {
            return;
        }
        if(!InstanceHolder.INSTANCE.mObservers.contains(observer))
        {
            InstanceHolder.INSTANCE.mObservers.add(observer);
        }
    }
    
    
    public static void unRegisterObserver(NetStateChangeObserver observer)
    {
        if(observer == null)
        {
            return;
        }
        if(InstanceHolder.INSTANCE.mObservers == null)
        {
            return;
        }
        // Removing an observer that is not in the list does nothing.
        InstanceHolder.INSTANCE.mObservers.remove(observer);
    }
    
    
    private void notifyObservers(NetworkType networkType)
    {
        // Example: two broadcasts in a row with the same type notify only on the first; a switch
        // to NETWORK_NO then calls onNetDisconnected once.
        if(mType == networkType)
        {
            return;
        }
        mType = networkType;
        // Iterating a copy lets an observer register or unregister from inside its callback
        // without a ConcurrentModificationException.
        List<NetStateChangeObserver> copyMObservers = new ArrayList<>(mObservers);
        // NETWORK_NO means disconnected; every other type is passed to onNetConnected.
        if(networkType == NetworkType.NETWORK_NO)
        {
            for(NetStateChangeObserver observer : copyMObservers)
            {
                observer.onNetDisconnected();
            }
        }
        else
        {
            for(NetStateChangeObserver observer : copyMObservers)
            {
                observer.onNetConnected(networkType);
            }
        }
    }
}
