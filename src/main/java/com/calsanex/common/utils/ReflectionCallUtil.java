/*
 * Calls optional library classes by name through reflection, so this module builds and runs
 * whether or not those classes are packaged. call loads the class, looks up a public method by
 * exact parameter types, creates an instance with the public no-argument constructor and invokes
 * the method on it. Any failure along the way yields null after a log line with the class and
 * method names: the class may be absent, the signature may differ, or the method may throw. The
 * other methods are fixed wrappers that each name a class, method and signature, and most drop the
 * result, so a caller cannot tell whether the target ran.
 */
package com.calsanex.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.OnReturnValue;

public class ReflectionCallUtil {

    public static Object call(String className, String methodName, Class<?>[] parameterTypes, Object... methodParams) {
        try {
            Class<?> clazz = Class.forName(className);
            // getMethod finds only public methods, inherited ones included, and the listed types
            // must match exactly: int.class differs from Integer.class.
            Method method = clazz.getMethod(methodName,parameterTypes);
            // A fresh instance is made on every call, so state held in instance fields does not
            // survive between calls. For a static method, invoke ignores the instance, but the
            // no-argument constructor must still succeed.
            return method.invoke(clazz.newInstance(),methodParams);
        } catch (Exception e) {
            Log.d("ReflectionCall", "ERR: className :"+className+" m:"+methodName);
        }
        return null;
    }

    public static void registerConnectionFinishHandler(CompletionHandler<String> responseHandler){
        // The handler is passed through to the target; whether and when it is called back is up to
        // the target class.
        ReflectionCallUtil.call(
                "com.calsanex.libs.global_pay.Helper",
                "registerConnectionFinishHandler",
                new Class[] {CompletionHandler.class},
                responseHandler
        );

    }

    public static void notificationLostOrderCheckOver(){
        // An empty type array selects the overload with no parameters, and no arguments follow.
        ReflectionCallUtil.call(
                "com.calsanex.libs.global_pay.Helper",
                "notificationLostOrderCheckOver",
                new Class[] {}
        );
    }

    public static void getGoogleGoodsInfo(ArrayList<String> list, CompletionHandler<String> responseHandler){
        ReflectionCallUtil.call("com.calsanex.libs.global_pay.Helper",
                "getGoodsInfo",
                new Class[] {ArrayList.class, CompletionHandler.class},
                list, responseHandler
                );
    }

    public static void initGooglePay(Activity activity){
        // The explicit Object array becomes the varargs array itself, so the target receives one
        // argument, the list. That list is an anonymous ArrayList subclass, which still matches
        // the ArrayList parameter type.
        ReflectionCallUtil.call(
                "com.calsanex.libs.global_pay.Helper",
                "initArgs",
                new Class[] {ArrayList.class},
                new Object[] {
                        new ArrayList<String>() {
                            {
                                add("795");
                            }
                        }
                }
                );

        // initArgs is invoked before init; keep this order when changing either call.
        ReflectionCallUtil.call(
                "com.calsanex.libs.global_pay.Helper",
                "init",
                new Class[] {Activity.class},
                activity
                );
    }

    public static void onGooglePay(Activity activity,String productId,CompletionHandler<String> responseHandler){
        ReflectionCallUtil.call(
                "com.calsanex.libs.global_pay.Helper",
                "pay",
                new Class[] {Activity.class,String.class,CompletionHandler.class},
                activity,productId,responseHandler
                );
    }
    public static void onGooglePay(Activity activity,String productId,int netStatus,CompletionHandler<String> responseHandler){
        // int.class selects the target overload that takes a primitive int, and invoke unwraps the
        // boxed netStatus.
        ReflectionCallUtil.call(
                "com.calsanex.libs.global_pay.Helper",
                "pay",
                new Class[] {Activity.class,String.class,int.class,CompletionHandler.class},
                activity,productId,netStatus,responseHandler
        );
    }
    public static void onGoogleSubscribe(Activity activity,String productId,String tag,CompletionHandler<String> responseHandler){
        ReflectionCallUtil.call(
                "com.calsanex.libs.global_pay.Helper",
                "subscribe",
                new Class[] {Activity.class,String.class,String.class,CompletionHandler.class},
                activity,productId,tag,responseHandler
                );
    }

    public static Object getPurchase(){
        // The only payment wrapper that returns the target's result, as a raw Object, or null if
        // the call failed.
        return ReflectionCallUtil.call(
                "com.calsanex.libs.global_pay.Helper",
                "getPurchase",
                new Class[] {}
                );
    }

    public static void SingularInit(Context mainActivity, Intent intentData, OnReturnValue<String> onReturnValue){
        ReflectionCallUtil.call(
                "com.calsanex.libs.singular.SingularHelper",
                "init",
                new Class[] {Context.class,Intent.class,OnReturnValue.class},
                mainActivity, intentData,onReturnValue
        );
    }

    public static void SingularInited(){

        // Unlike the other init-related wrappers, this one targets the ad helper class rather than
        // the class used by the init, pause and resume calls.
        ReflectionCallUtil.call(
                "com.calsanex.libs.maxad.AdHelper",
                "SingularInited",
                new Class[] {}
        );
    }

    public static void SingularResume(){

        ReflectionCallUtil.call(
                "com.calsanex.libs.singular.SingularHelper",
                "onActivityResumed",
                new Class[] {}
        );

    }
    public static void SingularPause(){

        ReflectionCallUtil.call(
                "com.calsanex.libs.singular.SingularHelper",
                "onActivityPaused",
                new Class[] {}
        );

    }
    public static void sendRevenue(String currency,double amount){
        // double.class selects a primitive double parameter; the amount is boxed for varargs and
        // unwrapped on invoke.
        ReflectionCallUtil.call(
                "com.calsanex.libs.singular.SingularHelper",
                "revenue",
                new Class[] { String.class,double.class },
                currency,amount
        );
    }



    public static void sendRevenue(String currency,double amount,Object purchase){
        // The third type is Object.class, so this reaches a separate overload that accepts the
        // purchase as a plain Object.
        ReflectionCallUtil.call(
                "com.calsanex.libs.singular.SingularHelper",
                "revenue",
                new Class[] { String.class,double.class,Object.class },
                currency,amount,purchase
        );
    }


    public static void registerLostOrderHandler(CompletionHandler<String> responseHandler){
        ReflectionCallUtil.call(
                "com.calsanex.libs.global_pay.Helper",
                "registerLostOrderHandler",
                new Class[] {CompletionHandler.class},
                responseHandler
                );
    }

    //tiktok
    public static void initTikTokScheme(){
        ReflectionCallUtil.call(
                "com.calsanex.libs.tiktokscheme.InitHelper",
                "init",
                new Class[] {}
        );
    }

    public static boolean isTikTokInstalled(Context mainActivity){
        Object ret = ReflectionCallUtil.call(
                "com.calsanex.libs.tiktokscheme.InitHelper",
                "isTikTokInstalled",
                new Class[] {Context.class},
                mainActivity
                );
        // A null result from a failed call, or any non-Boolean value, counts as not installed.
        if( ret instanceof Boolean ) return (Boolean) ret;
        return false;
    }

    public static void TikTokShareImage( Activity context, String imagePath, CompletionHandler<String> handler){
        ReflectionCallUtil.call(
                "com.calsanex.libs.tiktokscheme.InitHelper",
                "TikTokShareImage",
                new Class[] {Activity.class, String.class, CompletionHandler.class},
                context, imagePath, handler
        );
    }

    public static void TikTokGoToAppStore(Activity context){
        // This has the same method name as FaceBookGoToAppStore but targets a different class, so
        // the two never collide.
        ReflectionCallUtil.call(
                "com.calsanex.libs.tiktokscheme.InitHelper",
                "goToAppStore",
                new Class[] {Activity.class},
                context
        );
    }

    public static void FaceBookShare(Activity context, CompletionHandler<String> handler){
        ReflectionCallUtil.call(
                "com.calsanex.libs.fbscheme.InitHelper",
                "FaceBookShare",
                new Class[] {Activity.class, CompletionHandler.class},
                context, handler
        );
    }

    public static void FaceBookGoToAppStore(Activity context){
        ReflectionCallUtil.call(
                "com.calsanex.libs.fbscheme.InitHelper",
                "goToAppStore",
                new Class[] {Activity.class},
                context
        );
    }


}
