/*
 * Keeps one LocalStorage for the whole process, bound to the application context and to a gameId
 * and userid pair. getInstance reuses it while the pair matches; otherwise it closes the old
 * database and opens a new one for the new pair. The item methods pass straight through to
 * LocalStorage.
 */
package com.calsanex.libs.toponAndAdmob.util;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Objects;

/**
 * 数据持久化工具 （单例）
 */

public class LocalStorageHelp {

    private static LocalStorageHelp _instance = null;
    private LocalStorage mLocalStorage = null;
    //弱引用 防止泄露
    private WeakReference<Context> mContextReference;

    private String gameId;
    private String userId;//游戏账号


    private LocalStorageHelp(final Context context, String gameId, String userid) {
        mContextReference = new WeakReference<>(context);
        this.gameId = gameId;
        userId = userid;
        mLocalStorage = new LocalStorage(context, gameId, userId);
        mLocalStorage.init();
    }

    public static synchronized LocalStorageHelp getInstance(final Context context) {
        // Uses fixed ids, and PersistenceData always calls this form, so its flags share one
        // table. A call with other ids switches the shared store, and the next call of this form
        // switches it back, reopening the database each time.
        return getInstance(context, "100000", "100000");
    }

    /**
     * 保存存储信息
     *
     * @param context
     * @param gameId  游戏ID
     * @param userid  用户ID
     * @return LocalStorageHelp
     */
    public static synchronized LocalStorageHelp getInstance(final Context context, String gameId, String userid) {
        // Only the application context is kept, so an Activity passed in is not held.
        final Context appContext = context.getApplicationContext();
        if (null == _instance) {
            _instance = new LocalStorageHelp(appContext, gameId, userid);
        } else if (!Objects.equals(_instance.gameId, gameId) || !Objects.equals(_instance.userId, userid)) {//游戏或账户不同 重建数据结构
            _instance.mLocalStorage.destroy();
            _instance = null;
            _instance = new LocalStorageHelp(appContext, gameId, userid);
        }
        // The context is refreshed on every call, including right after construction.
        _instance.mContextReference = new WeakReference<>(appContext);
        _instance.mLocalStorage.setContext(appContext);
        return _instance;
    }

    public void setItem(String key, String value) {
        mLocalStorage.setItem(key, value);
    }

    public String getItem(String key) {
        return mLocalStorage.getItem(key);
    }

    public void removeItem(String key) {
        mLocalStorage.removeItem(key);
    }

    public void clear() {
        mLocalStorage.clear();
    }

    public String getKey(int index) {
        return mLocalStorage.getKey(index);
    }

    public int getLength() {
        return mLocalStorage.getLength();
    }
}
