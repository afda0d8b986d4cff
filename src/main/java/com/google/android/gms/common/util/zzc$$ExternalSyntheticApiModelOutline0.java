/*
 * Wraps single calls into Android framework classes and Material views behind static methods, each
 * either building an object or passing its arguments unchanged to one view method and returning
 * the result. No state is kept and no method calls another, so callers may use them in any order;
 * most share the name m, so the argument types alone decide which one a call binds to.
 */
package com.google.android.gms.common.util;

import android.app.Notification;
import android.content.Context;
import android.content.res.loader.ResourcesLoader;
import android.media.RouteDiscoveryPreference;
import android.view.ViewStructure;
import android.view.autofill.AutofillId;
import android.view.inspector.InspectionCompanion;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationBarItemView;
import com.google.android.material.textfield.TextInputLayout;

import dalvik.system.DelegateLastClassLoader;

import java.util.List;

public final /* synthetic */ class zzc$$ExternalSyntheticApiModelOutline0 {
    /**
     * The string becomes the notification channel id, which newer Android releases need before a
     * notification can be shown.
     */
    public static Notification.Builder m(Context context, String str) {
        return new Notification.Builder(context, str);
    }

    public static ResourcesLoader m() {
        return new ResourcesLoader();
    }

    public static RouteDiscoveryPreference.Builder m(List list, boolean z) {
        return new RouteDiscoveryPreference.Builder(list, z);
    }

    public static AutofillId m(TextInputLayout textInputLayout) {
        return textInputLayout.getAutofillId();
    }

    public static InspectionCompanion.UninitializedPropertyMapException m_3() {
        return new InspectionCompanion.UninitializedPropertyMapException();
    }

    /**
     * Returns a loader that looks in path before asking parent, reversing the usual parent-first
     * lookup.
     */
    public static DelegateLastClassLoader m(String path, ClassLoader parent) {
        return new DelegateLastClassLoader(path, parent);
    }

    public static void m_4() {
    }

    /**
     * With true, keyboard cluster-jump keys can move focus into the app bar as one group.
     */
    public static void m(AppBarLayout appBarLayout, boolean z) {
        appBarLayout.setKeyboardNavigationCluster(z);
    }

    public static void m(NavigationBarItemView navigationBarItemView, boolean z) {
        navigationBarItemView.setDefaultFocusHighlightEnabled(z);
    }

    /**
     * Fills the ordinary autofill structure, while the m$1 overload below fills the virtual one;
     * the int flags pass through unchanged.
     */
    public static void m(TextInputLayout textInputLayout, ViewStructure viewStructure, int i) {
        textInputLayout.onProvideAutofillStructure(viewStructure, i);
    }

    public static void m$1() {
    }

    public static void m$1(TextInputLayout textInputLayout, ViewStructure viewStructure, int i) {
        textInputLayout.onProvideAutofillVirtualStructure(viewStructure, i);
    }

    public static void m$2() {
    }
}
