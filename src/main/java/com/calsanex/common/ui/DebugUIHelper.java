/*
 * Draws a full-screen interstitial overlay and a bottom banner over an activity's content view,
 * and shows a reward dialog, each with fixed text. Every public call first checks that the
 * activity is usable, then does its work inside runOnUiThread. Views are tracked per activity in a
 * DebugViews record, so later calls can hide, show or remove the same views. Removing a view first
 * clears focus and hides the keyboard, then posts the actual removeView. Focus is then handed to a
 * Unity player view if one is found, otherwise to the content or decor view.
 */
package com.calsanex.common.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calsanex.common.diagnostics.AnrBreadcrumbStore;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

import wendu.dsbridge.CompletionHandler;

public final class DebugUIHelper {

    /**
     * The views hold their activity, so a weak key alone never lets it go: entries of destroyed
     * activities are dropped on the next lookup. The map is only touched inside runOnUiThread
     * blocks, so all access is on the main thread.
     */
    private static final WeakHashMap<Activity, DebugViews> VIEWS = new WeakHashMap<>();

    private DebugUIHelper() {
    }

    /**
     * Builds a new overlay on every call. Any overlay already tracked for this activity is queued
     * for removal before the new one is added.
     */
    public static void showInterstitial(Activity activity) {
        if (!isUsable(activity)) {
            return;
        }
        activity.runOnUiThread(() -> {
            final DebugViews views = getOrCreateViews(activity);
            final ViewGroup root = activity.findViewById(android.R.id.content);
            if (root == null) {
                return;
            }

            removeViewFromParent(views.interstitialView);

            final FrameLayout overlay = new FrameLayout(activity);
            overlay.setBackgroundColor(Color.WHITE);

            TextView content = new TextView(activity);
            content.setText("这是插屏");
            content.setTextColor(Color.BLACK);
            content.setTextSize(24);
            content.setGravity(Gravity.CENTER);
            overlay.addView(content, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            ));

            final TextView close = createCornerCloseButton(activity);
            // The close button removes only this overlay and leaves views.interstitialView set.
            // hideAll and showAll may then toggle a detached view, and the next showInterstitial
            // only clears focus for it.
            close.setOnClickListener(v -> removeViewFromParent(overlay));
            // A 36dp square pinned 16dp from the top and right of the overlay.
            final FrameLayout.LayoutParams closeLp = new FrameLayout.LayoutParams(
                dp(activity, 36),
                dp(activity, 36)
            );
            closeLp.gravity = Gravity.TOP | Gravity.END;
            closeLp.topMargin = dp(activity, 16);
            closeLp.rightMargin = dp(activity, 16);
            overlay.addView(close, closeLp);

            // Added as the last child, so it draws above the existing content, including any Unity
            // view.
            root.addView(overlay, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            ));
            views.interstitialView = overlay;
        });
    }

    /**
     * Reuses one banner per activity. Each call detaches it and adds it again, so it ends up as
     * the top child and visible.
     */
    public static void showBanner(Activity activity) {
        if (!isUsable(activity)) {
            return;
        }
        activity.runOnUiThread(() -> {
            final DebugViews views = getOrCreateViews(activity);
            final ViewGroup root = activity.findViewById(android.R.id.content);
            if (root == null) {
                return;
            }

            if (views.bannerView == null) {
                final FrameLayout view = new FrameLayout(activity);
                view.setBackgroundColor(Color.WHITE);
                // The 4dp elevation raises it in z-order above siblings that have no elevation.
                view.setElevation(dp(activity, 4));

                final TextView text = new TextView(activity);
                text.setText("这是Banner");
                text.setTextColor(Color.BLACK);
                text.setTextSize(18);
                text.setGravity(Gravity.CENTER);
                view.addView(text, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                ));

                views.bannerView = view;
            }

            // Detached immediately rather than posted, because addView throws if the child still
            // has a parent.
            if (views.bannerView.getParent() instanceof ViewGroup) {
                ((ViewGroup) views.bannerView.getParent()).removeView(views.bannerView);
            }
            final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dp(activity, 72)
            );
            // Full width, 72dp tall, aligned to the bottom of the content view.
            lp.gravity = Gravity.BOTTOM;
            root.addView(views.bannerView, lp);
            views.bannerView.setVisibility(View.VISIBLE);
        });
    }

    /**
     * The reference is cleared at once while the removal is posted, so a following showBanner
     * builds a new banner.
     */
    public static void destroyBanner(Activity activity) {
        if (!isUsable(activity)) {
            return;
        }
        activity.runOnUiThread(() -> {
            final DebugViews views = getOrCreateViews(activity);
            removeViewFromParent(views.bannerView);
            views.bannerView = null;
        });
    }

    /**
     * The handler gets "1" from the reward button and "0" from the close button. An unusable
     * activity gets "0" at once on the calling thread. The dialog is not cancelable, so only its
     * buttons close it.
     */
    public static void showRewardDialog(Activity activity, final CompletionHandler<String> handler) {
        if (!isUsable(activity)) {
            completeIfPresent(handler, "0");
            return;
        }
        activity.runOnUiThread(() -> {
            final DebugViews views = getOrCreateViews(activity);
            // A dialog that is still showing is dismissed without its handler being called.
            if (views.rewardDialog != null && views.rewardDialog.isShowing()) {
                views.rewardDialog.dismiss();
            }

            final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("激励视频")
                .setMessage("这是激励视频")
                .setCancelable(false)
                .setNegativeButton("关闭", (d, which) -> completeIfPresent(handler, "0"))
                .setPositiveButton("获得奖励", (d, which) -> completeIfPresent(handler, "1"))
                .create();
            dialog.show();
            views.rewardDialog = dialog;
        });
    }

    /**
     * Only changes visibility; views stay attached and tracked, and the reward dialog is not
     * affected.
     */
    public static void hideAll(Activity activity) {
        if (!isUsable(activity)) {
            return;
        }
        activity.runOnUiThread(() -> {
            final DebugViews views = getOrCreateViews(activity);
            if (views.bannerView != null) {
                views.bannerView.setVisibility(View.GONE);
            }
            if (views.interstitialView != null) {
                views.interstitialView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Only affects views still tracked; it never recreates removed ones.
     */
    public static void showAll(Activity activity) {
        if (!isUsable(activity)) {
            return;
        }
        activity.runOnUiThread(() -> {
            final DebugViews views = getOrCreateViews(activity);
            if (views.bannerView != null) {
                views.bannerView.setVisibility(View.VISIBLE);
            }
            if (views.interstitialView != null) {
                views.interstitialView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Drops every tracked view. A showing reward dialog is dismissed without calling its handler.
     */
    public static void clear(Activity activity) {
        if (!isUsable(activity)) {
            return;
        }
        activity.runOnUiThread(() -> {
            final DebugViews views = getOrCreateViews(activity);
            removeViewFromParent(views.bannerView);
            removeViewFromParent(views.interstitialView);
            views.bannerView = null;
            views.interstitialView = null;

            if (views.rewardDialog != null && views.rewardDialog.isShowing()) {
                views.rewardDialog.dismiss();
            }
            views.rewardDialog = null;
        });
    }

    /**
     * Prunes destroyed activities before each lookup. isDestroyed is used rather than isFinishing,
     * so a finishing but not yet destroyed activity keeps its entry.
     */
    private static DebugViews getOrCreateViews(Activity activity) {
        VIEWS.keySet().removeIf(Activity::isDestroyed);
        DebugViews views = VIEWS.get(activity);
        if (views == null) {
            views = new DebugViews();
            views.activityRef = new WeakReference<>(activity);
            VIEWS.put(activity, views);
        }
        return views;
    }

    private static TextView createCornerCloseButton(Activity activity) {
        TextView close = new TextView(activity);
        close.setText("X");
        close.setTextColor(Color.BLACK);
        close.setTextSize(22);
        close.setGravity(Gravity.CENTER);

        final GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setStroke(dp(activity, 1), Color.BLACK);
        bg.setCornerRadius(dp(activity, 18));
        close.setBackground(bg);
        return close;
    }

    /**
     * Converts dp to pixels, rounded to nearest. Example: density 2.75 and 36dp gives 36 × 2.75 +
     * 0.5 = 99.5, which truncates to 99.
     */
    private static int dp(Activity activity, int value) {
        final float scale = activity.getResources().getDisplayMetrics().density;
        return (int) (value * scale + 0.5f);
    }

    /**
     * Null or finishing activities make every public call a no-op, except showRewardDialog, which
     * answers "0".
     */
    private static boolean isUsable(Activity activity) {
        return activity != null && !activity.isFinishing();
    }

    private static void completeIfPresent(CompletionHandler<String> handler, String result) {
        if (handler != null) {
            handler.complete(result);
        }
    }

    /**
     * Focus and keyboard are handled at once, but the removeView is posted. When it runs it only
     * removes the child if it still has the same parent, so a view re-parented in between is left
     * alone.
     */
    private static void removeViewFromParent(View child) {
        if (child == null) {
            return;
        }
        AnrBreadcrumbStore.add("ui", "debugRemoveView " + child.getClass().getSimpleName());
        // Views created here use the activity as their context. Any other context yields null, and
        // the activity-level focus steps are skipped.
        final Activity activity = (child.getContext() instanceof Activity)
            ? (Activity) child.getContext()
            : null;
        clearFocusBeforeDetach(activity, child);
        if (child.getParent() instanceof ViewGroup) {
            final ViewGroup parent = (ViewGroup) child.getParent();
            parent.post(() -> {
                if (child.getParent() == parent) {
                    parent.removeView(child);
                }
            });
        }
        resetFocus(activity);
    }

    private static void clearFocusBeforeDetach(Activity activity, View child) {
        if (activity != null) {
            final View currentFocus = activity.getCurrentFocus();
            if (currentFocus != null) {
                currentFocus.clearFocus();
                hideKeyboard(currentFocus);
            }
        }
        // findFocus can return the child itself; that case is covered by the recursive clear
        // below.
        final View focused = child.findFocus();
        if (focused != null && focused != child) {
            focused.clearFocus();
            hideKeyboard(focused);
        }
        // Walks the whole subtree so no descendant keeps focus when the view is detached.
        clearFocusRecursively(child);
        hideKeyboard(child);
    }

    private static void clearFocusRecursively(View child) {
        child.clearFocus();
        if (!(child instanceof ViewGroup)) {
            return;
        }
        final ViewGroup group = (ViewGroup) child;
        for (int i = 0; i < group.getChildCount(); i++) {
            clearFocusRecursively(group.getChildAt(i));
        }
    }

    /**
     * Tries the Unity player view inside the content view first, then the content view, then the
     * window's decor view.
     */
    private static void resetFocus(Activity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        View target = activity.findViewById(android.R.id.content);
        final View unityPlayer = findUnityPlayer(target);
        if (unityPlayer != null) {
            target = unityPlayer;
        }
        if (target == null && activity.getWindow() != null) {
            target = activity.getWindow().getDecorView();
        }
        if (target == null) {
            return;
        }
        // Without focusable-in-touch-mode, requestFocus fails while the device is in touch mode.
        target.setFocusableInTouchMode(true);
        target.requestFocus();
        final View finalTarget = target;
        // This post is queued after the removal posted just before it, so focus is requested again
        // once the view is gone.
        target.post(() -> {
            // The activity may have finished between posting and running.
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            finalTarget.requestFocus();
        });
    }

    /**
     * Searches depth-first and returns the first match. It compares the exact class name, so
     * subclasses are not matched.
     */
    private static View findUnityPlayer(View root) {
        if (root == null) {
            return null;
        }
        if ("com.unity3d.player.UnityPlayer".equals(root.getClass().getName())) {
            return root;
        }
        if (!(root instanceof ViewGroup)) {
            return null;
        }
        final ViewGroup group = (ViewGroup) root;
        for (int i = 0; i < group.getChildCount(); i++) {
            final View result = findUnityPlayer(group.getChildAt(i));
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    private static void hideKeyboard(View view) {
        // A view without a window token is detached, so there is no keyboard to hide for it.
        if (view == null || view.getWindowToken() == null) {
            return;
        }
        final Context context = view.getContext();
        if (context == null) {
            return;
        }
        final Object service = context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (service instanceof InputMethodManager) {
            ((InputMethodManager) service).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * One record per activity, changed only on the main thread; a null field means nothing of that
     * kind is tracked.
     */
    private static final class DebugViews {
        WeakReference<Activity> activityRef;
        FrameLayout bannerView;
        FrameLayout interstitialView;
        AlertDialog rewardDialog;
    }
}
