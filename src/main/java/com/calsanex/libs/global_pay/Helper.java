/*
 * Static facade over the app's payment, sign-in and review services, passing results back through
 * dsbridge CompletionHandler callbacks. Payment calls are forwarded to the GooglePay singleton.
 * The first init call registers a lifecycle hook that restyles the billing library's
 * ProxyBillingActivity. The Firebase sign-in path hands the user's uid to one pending callback,
 * and the review flow reports its stages to an optional handler. All state sits in static fields
 * shared across calls, so googleSigin must store the callback and activity before
 * firebaseAuthWithGoogle or onStart can deliver a uid.
 */
package com.calsanex.libs.global_pay;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.ProxyBillingActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.ifc.ReviewFlowHandler;

public class Helper {
    static final String TAG="PAY&firebase";
    /**
     * Pending sign-in callback, set by googleSigin and cleared by updateUserInfo once it has
     * delivered a uid.
     */
    private static CompletionHandler<String> siginCall;
    /**
     * Public so other classes can read the handler registered through registerLostOrderHandler;
     * this class only stores it.
     */
    public  static CompletionHandler<String> orderlostHandler;
     //firebase
    private static FirebaseAuth mAuth;
    private static FirebaseUser firebaseUser;
    /**
     * Held weakly so the activity passed to googleSigin can still be collected;
     * firebaseAuthWithGoogle uses it to scope its completion listener.
     */
    private static WeakReference<Activity> activityWeakReference;
    /**
     * Keeps repeated init calls from registering the lifecycle callbacks on the Application more
     * than once.
     */
    private static boolean isInitLifecycleCallbacks;
    /**
     * Empty until initArgs stores the first argument here.
     */
    public static String APP_ID = "";
    /**
     * Application-wide lifecycle hook. Only the pre-create and create callbacks do anything, and
     * only for ProxyBillingActivity; every other callback is empty.
     */
    private static Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityPreCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
            // requestWindowFeature has to run before the activity sets its content view, which is
            // why this step sits in the pre-create callback rather than in onActivityCreated.
            if (activity instanceof ProxyBillingActivity) {
                // Show the billing activity without title bar, in fullscreen
                activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
                activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        @Override
        public void onActivityPostCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // The immersive-sticky flags hide both the status bar and the navigation bar. The
            // LAYOUT flags let the content draw where the bars were, so the layout does not jump
            // when a swipe brings them back.
            if (activity instanceof ProxyBillingActivity) {

                // 避免显示导航栏
                activity.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        }

        @Override
        public void onActivityPreStarted(@NonNull Activity activity) {

        }
        @Override
        public void onActivityPostStarted(@NonNull Activity activity) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityPreResumed(@NonNull Activity activity) {

        }
        @Override
        public void onActivityPostResumed(@NonNull Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPrePaused(@NonNull Activity activity) {

        }
        @Override
        public void onActivityPostPaused(@NonNull Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityPreStopped(@NonNull Activity activity) {

        }
        @Override
        public void onActivityPostStopped(@NonNull Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivityPreSaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

        }
        @Override
        public void onActivityPostSaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityPreDestroyed(@NonNull Activity activity) {

        }
        @Override
        public void onActivityPostDestroyed(@NonNull Activity activity) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }

    };
    /**
     * Billing init runs on every call, but the callbacks are registered only on the first call.
     * The flag is set after the check, so later calls with other activities skip registration.
     */
    public static void init(Activity activity) {
        GooglePay.getInstance().init(activity);
        if (!isInitLifecycleCallbacks) {
            activity.getApplication()
                    .registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        }
        isInitLifecycleCallbacks = true;
    }
    /**
     * Only the first element is read; an empty list throws IndexOutOfBoundsException.
     */
    public static void initArgs(ArrayList<String> args) {
        APP_ID = args.get(0);
    }
    /**
     * A later call replaces the earlier handler, and passing null clears it.
     */
    public static void registerLostOrderHandler(CompletionHandler<String>orderlostHandler){
        Helper.orderlostHandler = orderlostHandler;
    }
    public static void registerLaunchBillingFlowHandler(CompletionHandler<String> handler) {
        GooglePay.getInstance().registerLaunchBillingFlowHandler(handler);
    }
    public static void registerConnectionFinishHandler(CompletionHandler<String> handler) {
        GooglePay.getInstance().registerConnectionFinishHandler(handler);
    }
    /**
     * The pay and subscribe methods only forward to the GooglePay singleton, and their results
     * arrive through the handler passed in.
     */
    public static void pay(Activity activity, String product, CompletionHandler<String> handler) {
        GooglePay.getInstance().launchBillingFlow(activity, product, handler);
    }

    public static void pay(Activity activity, String product, int oldProType,CompletionHandler<String> handler) {
        GooglePay.getInstance().launchBillingFlow(activity, product,oldProType, handler);
    }
    public static void subscribe(Activity activity,String product,String offerId, CompletionHandler<String> handler){
        GooglePay.getInstance().subscribe(activity,product,offerId,handler);
    }
    public static void notificationLostOrderCheckOver() {
        GooglePay.getInstance().notificationLostOrderCheckOver();
    }

    public static void getGoodsInfo(ArrayList<String> goods, CompletionHandler<String> handler) {
        GooglePay.getInstance().getGoodsInfo(goods, handler);
    }
    public static void sendRevenue(String productID, double amount, Object ad){
    }

    //----------------------google sigin-----------
    public static void googleInit(Activity activity, String appId) {
    }
    public static void initFireBase() {
    }
    /**
     * Only records the callback and the activity. The uid is delivered later by updateUserInfo,
     * called from firebaseAuthWithGoogle or onStart. A second call before completion replaces the
     * first callback, which then never fires.
     */
    public static void googleSigin(Activity activity, CompletionHandler<String> callback) {
        Helper.siginCall = callback;
        activityWeakReference = new WeakReference<>(activity);
    }
    public static void googleOnActivityResult(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode,resultCode,data);
    }
    public static void googleOnStart() {
        onStart();
    }
    public static void onActivityResult(int requestCode, int resultCode, Intent data){
    }
    /**
     * The pending sign-in callback fires at most once, with a signed-in user, and is then cleared,
     * so later updates only refresh firebaseUser. A null firebaseUser leaves it waiting.
     */
    public static void updateUserInfo(FirebaseUser firebaseUser) {
        // Assigned before the check, so the field always holds the latest value, null included.
        Helper.firebaseUser = firebaseUser;
        if (siginCall != null && firebaseUser != null) {
            siginCall.complete(firebaseUser.getUid());
            siginCall = null;
        }
    }
    public static void firebaseAuthWithGoogle(String idToken ) {
        // Passing null as the access token builds the credential from the ID token alone.
        AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(activityWeakReference.get(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        // On failure only a warning is logged; siginCall stays set and nothing is
                        // reported to the caller.
                        if (task.isSuccessful()) {
                            // Sign in success
                            Log.d(TAG, "signInWithCredential:success");
                            // Reads the user from the auth instance rather than from the
                            // AuthResult, then routes it through updateUserInfo so the pending
                            // callback fires.
                            FirebaseUser user = mAuth.getCurrentUser();
                            updateUserInfo( user);
                            Log.d(TAG, "onComplete: " + user);
                        } else {
                            // If sign in fails
                            Log.w(TAG, "signInWithCredential:failure", task.getException());
                        }
                    }
                });
    }
    /**
     * The current user may be null; a pending sign-in callback then keeps waiting, as described
     * above.
     */
    public static void onStart(){
        FirebaseUser currentUser = mAuth.getCurrentUser();
        Log.d(TAG, "onStart: " + currentUser);

        updateUserInfo( currentUser);
    }

    //-------------------Google  pop  appraise   Above modal dialog
    public static void googleplayAppraise(Activity context, ReviewFlowHandler reviewFlowHandler) {
        // Two tasks are chained: requestReviewFlow fetches a ReviewInfo, and only if it succeeds
        // does launchReviewFlow show the dialog with it. The handler's init runs between the two.
        // The try catches only synchronous errors from creating the manager or issuing the
        // request, not errors raised later inside the listeners.
        try {
            Log.d("Cocos2dxActivity", "googleplayAppraise 0 : ");

            ReviewManager manager =  ReviewManagerFactory.create(context);
            Task<ReviewInfo> request = manager.requestReviewFlow();
            request.addOnCompleteListener(task -> {
                // If the request fails, only an error is logged and no handler method runs.
                if (task.isSuccessful()) {
                    Log.e("Cocos2dxActivity", "googleplayAppraise 1 : isSuccessful:");
                    if(reviewFlowHandler!=null){
                        reviewFlowHandler.init();
                    }
                    ReviewInfo reviewInfo = task.getResult();
                     Task<Void> flow = manager.launchReviewFlow(context, reviewInfo);
                    // onComplete fires on both success and failure, so a handler sees onComplete
                    // plus one of onSuccess or onFailure. A successful flow does not reveal
                    // whether the user actually left a review.
                    flow.addOnCompleteListener(new OnCompleteListener() {
                        @Override
                        public void onComplete(@NonNull Task task) {
                            // The flow has finished.
                            Log.d("Cocos2dxActivity"," googleplayAppraise onComplete: "+  task.isSuccessful());
                            if(reviewFlowHandler!=null){
                                reviewFlowHandler.onComplete();
                            }
                        }
                    });
                    flow.addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // The review flow has finished.
                            Log.d("Cocos2dxActivity","googleplayAppraise onFailure: "+  e.getMessage());
                            // On failure a long toast is shown to the user, in addition to the
                            // handler call.
                            Toast.makeText(context, "show Review error! ",Toast. LENGTH_LONG).show();
                            if(reviewFlowHandler!=null){
                                reviewFlowHandler.onFailure();
                            }
                        }
                    });

                    flow.addOnSuccessListener(  new OnSuccessListener(){
                        @Override
                        public void onSuccess(Object o) {
                            Log.d("Cocos2dxActivity","googleplayAppraise onSuccess: "+   o);
                            if(reviewFlowHandler!=null){
                                reviewFlowHandler.onSuccess();
                            }
                        }
                    });

                } else {
                    Log.e("Cocos2dxActivity", "googleplayAppraise3  : " , task.getException());
                }
            });
        }catch (Exception e) {
            Log.e("Cocos2dxActivity", "googleplayAppraise4  : " , e);
        }
    }

    /**
     * Looks up a public method by name and parameter types, then invokes it on a new instance made
     * with the class's no-argument constructor, even when the method is static. For example,
     * call("a.B", "m", new Class<?>[]{String.class}, "x") runs new a.B().m("x"). Any failure is
     * logged and returns null: a missing class, no matching method, no usable constructor, or an
     * exception thrown by the method. That null looks the same as a method returning null or void.
     */
    public static Object call(String className,  String methodName, Class<?>[] parameterTypes, Object... params) {
        try {
            Class clz = Class.forName(className);
            Method method = clz.getMethod(methodName, parameterTypes);
            return method.invoke(clz.newInstance(), params);

        } catch (Exception e) {
            Log.d("ReflectionCall","ERR: className :"+className+" m:"+methodName);
        }
        return null;
    }
    public static Object getPurchase(){
        // Returns whatever the GooglePay singleton last stored in lastPurchase, typed as Object so
        // callers must cast it.
        return GooglePay.getInstance().lastPurchase;
    }
}
