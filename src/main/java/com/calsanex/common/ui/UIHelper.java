/*
 * Tracks the current activity through a weak reference, which Init or the registered lifecycle
 * callbacks set, and uses it as the window and UI thread for toasts, one shared progress dialog
 * and ad clearing. The dialog, its showing flag and a single pending timeout handler and runnable
 * are static state shared by every show and hide call. A new show therefore first hides any open
 * dialog and cancels the old timeout. Init or initActivityLifecycleCallbacks must run before the
 * dialog, toast and ad methods, because they call get() on the reference directly. Screen size is
 * read once from display metrics and cached until cleared; the class also converts between dp and
 * px and sets fullscreen flags.
 */
package com.calsanex.common.ui;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.Toast;

import com.calsanex.common.ad.AdSdkInterfaceManager;
import com.calsanex.common.model.DataManager;
import com.calsanex.common.operation.Global;

import java.lang.ref.WeakReference;

public class UIHelper {
    /**
     * Weak, so the static field does not keep a destroyed activity alive; get() returns null once
     * the activity is collected.
     */
    private static WeakReference<Activity> mWeakReference;

    public static volatile ProgressDialog dialog;
    public static volatile boolean isAdvertisingHatersBack = false;
    private static volatile Runnable timeOutRunnable;
    private static volatile Handler timeOutHandler;
    /**
     * Set on show and cleared only inside hideProgressDialog, so onPause's dismiss leaves it true
     * and onResume can bring the dialog back.
     */
    private static volatile boolean dialogShowing = false;
    /**
     * Zero means not yet measured; ensureScreenPixels fills width and height together.
     */
    private static volatile int sScreenWidthPixels = 0;
    private static volatile int sScreenHeightPixels = 0;

    /**
     * 不带底部虚拟按键的全屏
     */
    public static void fullScreen(Activity activity) {
        // The layout flags let content draw under the hidden bars, and the sticky immersive flag
        // makes bars that are swiped into view hide again by themselves.
        int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().getDecorView().setSystemUiVisibility(uiFlags);
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds non-negative results to the nearest whole number:
        // at density 2.75, 10 dp gives 27.5 + 0.5, which becomes 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in reverse: 28 px at density 2.75 gives 10.18 + 0.5, which is cast to 10
        // dp.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 获取屏幕宽高尺寸
     **/
    public static int[] getScreenPixels() {
        // A null context makes resolveDisplayMetrics fall back to Global's context and then to the
        // tracked activity.
        return getScreenPixels(null);
    }

    public static int[] getScreenPixels(Context context) {
        ensureScreenPixels(context);
        return new int[]{sScreenWidthPixels, sScreenHeightPixels};
    }

    public static int getScreenWidthPixels() {
        return getScreenWidthPixels(null);
    }

    public static int getScreenWidthPixels(Context context) {
        ensureScreenPixels(context);
        return sScreenWidthPixels;
    }

    public static int getScreenHeightPixels() {
        return getScreenHeightPixels(null);
    }

    public static int getScreenHeightPixels(Context context) {
        ensureScreenPixels(context);
        return sScreenHeightPixels;
    }

    /**
     * Forces the next size query to read display metrics again, for example after a rotation swaps
     * width and height.
     */
    public static void clearScreenPixelsCache() {
        sScreenWidthPixels = 0;
        sScreenHeightPixels = 0;
    }

    private static void ensureScreenPixels(Context context) {
        // Double-checked: the unsynchronized test skips the lock once values are cached, and the
        // repeat inside the lock stops two threads from both measuring.
        if (sScreenWidthPixels > 0 && sScreenHeightPixels > 0) {
            return;
        }
        synchronized (UIHelper.class) {
            if (sScreenWidthPixels > 0 && sScreenHeightPixels > 0) {
                return;
            }
            DisplayMetrics dm = resolveDisplayMetrics(context);
            // With no metrics both values stay 0, the getters return 0, and the next call tries
            // again.
            if (dm != null) {
                sScreenWidthPixels = dm.widthPixels;
                sScreenHeightPixels = dm.heightPixels;
            }
        }
    }

    private static DisplayMetrics resolveDisplayMetrics(Context context) {
        // Resource metrics come first; the activity's default display is used only when no context
        // is available at all.
        Context ctx = context != null ? context : Global.getContext();
        if (ctx != null) {
            return ctx.getResources().getDisplayMetrics();
        }
        Activity activity = mWeakReference == null ? null : mWeakReference.get();
        if (activity != null) {
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            return dm;
        }
        return null;
    }

    public static void showProgressDialog(long timeOutMS, String message) {
        Log.d("jsw","showProgressDialog: ");
        // Shows only over a live activity that is not finishing; otherwise no dialog appears and
        // no timeout is scheduled.
        if (mWeakReference.get() != null && !mWeakReference.get().isFinishing()) {
            // Closing the old dialog first keeps at most one dialog in the shared field.
            if(dialogShowing) hideProgressDialog();

            dialog = ProgressDialog.show(mWeakReference.get(), "", "loading…");
            dialogShowing = true;
            // Cancelling the old runnable stops an earlier timeout from closing the new dialog.
            if( timeOutHandler != null ) {
                timeOutHandler.removeCallbacks(timeOutRunnable);
                timeOutHandler = null;
                timeOutRunnable = null;
            }

            timeOutRunnable = new Runnable() {
                @Override
                public void run()
                {
                    UIHelper.hideProgressDialog();
                }
            };
            // The no-argument Handler binds to the calling thread's Looper, so this must be called
            // on a thread that has one, normally the main thread.
            timeOutHandler = new Handler();
            timeOutHandler.postDelayed(timeOutRunnable, timeOutMS);
        }
    }

    /**
     * Returns the larger of the left and top safe insets in pixels, or 0 below Android P or without a
     * display cutout. Root insets exist only once the content view is attached.
     */
    public static int getNotchWidth(Activity activity) {
        int notchWidth = 0;
        // Example: a cutout with a left safe inset of 0 and a top inset of 80 px returns 80.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            WindowInsets windowInsets = activity.findViewById(android.R.id.content).getRootWindowInsets();
            if (windowInsets == null || windowInsets.getDisplayCutout() == null) return 0;
            int safeInsetLeft = windowInsets.getDisplayCutout().getSafeInsetLeft();
            int safeInsetTop = windowInsets.getDisplayCutout().getSafeInsetTop();
            notchWidth = Math.max(safeInsetLeft, safeInsetTop);
        }
        return notchWidth;
    }

    public static void showProgressDialog(long timeOutMS) {
        Log.d("jsw","showProgressDialog: ");
        if (mWeakReference.get() != null && !mWeakReference.get().isFinishing()) {
            if(dialogShowing) hideProgressDialog();
            dialog = ProgressDialog.show(mWeakReference.get(), "", "loading…");
            dialogShowing = true;
            if( timeOutHandler != null ) {
                timeOutHandler.removeCallbacks(timeOutRunnable);
                timeOutHandler = null;
                timeOutRunnable = null;
            }

            timeOutRunnable = new Runnable() {
                @Override
                public void run()
                {
                    UIHelper.hideProgressDialog();
                    // The toast uses whichever activity is tracked when the timeout fires, which
                    // may differ from the one the dialog was shown on.
                    Toast.makeText(mWeakReference.get(), "network time out!", Toast.LENGTH_LONG).show();
                }
            };
            timeOutHandler = new Handler();
            timeOutHandler.postDelayed(timeOutRunnable, timeOutMS);
        }
    }

    /**
     * Fixed 10000 ms timeout with a toast.
     */
    public static void showProgressDialog() {
        Log.d("jsw","showProgressDialog: ");
        if (mWeakReference.get() != null && !mWeakReference.get().isFinishing()) {
            if(dialogShowing) hideProgressDialog();

            dialog = ProgressDialog.show(mWeakReference.get(), "", "loading…");
            dialogShowing = true;
            if( timeOutHandler != null ) {
                timeOutHandler.removeCallbacks(timeOutRunnable);
                timeOutHandler = null;
                timeOutRunnable = null;
            }

            timeOutRunnable = new Runnable() {
                @Override
                public void run()
                {
                    // Here the toast is shown before the dismiss, the reverse of the overload that
                    // takes a timeout.
                    Toast.makeText(mWeakReference.get(), "network time out!", Toast.LENGTH_LONG).show();
                    UIHelper.hideProgressDialog();
                }
            };
            timeOutHandler = new Handler();
            timeOutHandler.postDelayed(timeOutRunnable, 10000);
        }
    }

    public static void hideProgressDialog() {
        Log.d("jsw","hideProgressDialog: ");
        if (mWeakReference.get() != null && !mWeakReference.get().isFinishing()) {
            // The dismiss runs on the activity's UI thread because views may only be changed
            // there. The dialog field is also cleared there, so a later call finds it null and
            // does nothing.
            mWeakReference.get().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (dialog != null) {
                        dialogShowing = false;
                        dialog.dismiss();
                        dialog = null;
                    }
                }
            });
        }

        // The timeout is cancelled on the calling thread right away, even when the activity is
        // gone and no dismiss was queued.
        if( timeOutHandler != null ) {
            timeOutHandler.removeCallbacks(timeOutRunnable);
            timeOutHandler = null;
            timeOutRunnable = null;
        }
    }

    public static void showTopToast(Context context, CharSequence msg) {
        if (mWeakReference.get() != null && !mWeakReference.get().isFinishing())
        {
            mWeakReference.get().runOnUiThread(() -> {
                // The toast is built from the caller's context but shown through the tracked
                // activity's UI thread, so calls from background threads work.
                Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                toast.show();
            });
        }
    }

    public static void showToast(CharSequence msg) {
        if (mWeakReference.get() != null && !mWeakReference.get().isFinishing())
        {
            mWeakReference.get().runOnUiThread(() -> Toast.makeText(mWeakReference.get(), msg, Toast.LENGTH_SHORT).show());
        }
    }

    public static void showToast(int msgResId) {
        if (mWeakReference.get() != null && !mWeakReference.get().isFinishing())
        {
            mWeakReference.get().runOnUiThread(() -> Toast.makeText(mWeakReference.get(), mWeakReference.get().getString(msgResId), Toast.LENGTH_SHORT).show());
        }
    }

    public static void printfView(View view){
        // Posting waits until the view has been laid out, so size and position are real rather
        // than zero. The log lists x, y, width, height, left, top, right and bottom in that order.
        view.post(() -> Log.d("jsw", "gameFrame: " + String.format("%f %f %d %d %d %d %d %d",
                view.getX(),
                view.getY(),
                view.getWidth(),
                view.getHeight(),
                view.getLeft(),
                view.getTop(),
                view.getRight(),
                view.getBottom()
                )));
    }

    public static void checkClearAds() {
        if (mWeakReference.get() != null) {
            // Clearing runs only when the data manager reports the flag set, and it runs on the UI
            // thread for the current activity.
            if (DataManager.getInstance().isClearAds()) {
                mWeakReference.get().runOnUiThread(() -> AdSdkInterfaceManager.getInstance().clear(mWeakReference.get()));
            }
        }
    }

    private static Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // lastIndexOf returns -1 only when the substring is absent from the class name.
            if(activity.getLocalClassName().lastIndexOf("ProxyBillingActivity") == -1){
                //不对ProxyBillingActivity进行赋值
                mWeakReference = new WeakReference<>(activity);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            Log.d("jsw","onActivityStarted: ");
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Log.d("jsw","onActivityResumed: "+activity.getLocalClassName());
            if(activity.getLocalClassName().lastIndexOf("ProxyBillingActivity") == -1){
                //不对ProxyBillingActivity进行赋值
                mWeakReference = new WeakReference<>(activity);
            }
            // Only activities whose name contains this text restore the progress dialog on resume
            // and hide it on pause.
            if( activity.getLocalClassName().lastIndexOf("DIYCollectionMall") > -1 )
            {
                onResume();
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Log.d("jsw","onActivityPaused: ");
            if( activity.getLocalClassName().lastIndexOf("DIYCollectionMall") > -1 )
            {
                onPause();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            Log.d("jsw","onActivityStopped: ");
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            Log.d("jsw","onActivitySaveInstanceState: ");
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            Log.d("jsw","onActivityDestroyed: ");
        }
    };

    public static void onResume(){
        // Dismissing and showing again reattaches the dialog window; this happens only when the
        // flag says the dialog should be up.
        if(dialog != null && dialogShowing){
            dialog.dismiss();
            dialog.show();
        }
    }

    public static void onPause(){
        // Hides the dialog without touching dialogShowing or the dialog field, so onResume can
        // show the same dialog again.
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }


    public static void Init(Activity activity){
        // Sets the tracked activity directly, for an activity created before the callbacks were
        // registered.
        mWeakReference = new WeakReference<>(activity);
    }

    public static void initActivityLifecycleCallbacks(Application context) {
        // After registration, each created or resumed activity becomes the tracked one, except the
        // excluded billing class.
        context.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }


    public static void RunDebug()
    {

    }
}
