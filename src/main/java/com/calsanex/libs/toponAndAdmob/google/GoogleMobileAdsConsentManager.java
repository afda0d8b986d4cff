package com.calsanex.libs.toponAndAdmob.google;

import android.app.Activity;
import android.content.Context;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

/** Manages the state of the User Consent within an application. */
public final class GoogleMobileAdsConsentManager {

    /** Handles the call for consent information being complete. */
    public interface OnConsentGatheringCompleteListener {
        void consentGatheringComplete(FormError error);
    }

    /**
     * Debug settings only take effect on a device whose hashed id matches this value.
     */
    public static final String TEST_DEVICE_HASHED_ID = "ABCDEF012345";

    private final ConsentInformation consentInformation;

    /**
     * Lazily created single instance. It is not synchronized, so first access should come from one
     * thread.
     */
    private static GoogleMobileAdsConsentManager instance;

    private GoogleMobileAdsConsentManager(Context context) {
        this.consentInformation = UserMessagingPlatform.getConsentInformation(context);
    }

    /**
     * The context from the first call is kept; contexts passed on later calls are ignored.
     */
    public static GoogleMobileAdsConsentManager getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleMobileAdsConsentManager(context);
        }

        return instance;
    }

    /** Returns true if you are able to request ads, false otherwise. */
    public boolean canRequestAds() {
        return consentInformation.canRequestAds();
    }

    /** Returns true if the privacy options entry point is required. */
    public boolean isPrivacyOptionsRequired() {
        // REQUIRED means the app should offer an entry point that calls showPrivacyOptionsForm.
        return consentInformation.getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    /** Helper method to call the UMP SDK methods to request consent information and load/show a consent form if necessary. */
    public void gatherConsent(
            Activity activity,
            OnConsentGatheringCompleteListener onConsentGatheringCompleteListener) {
        // For testing purposes, you can force a DebugGeography of EEA or NOT_EEA.
        ConsentDebugSettings debugSettings =
                new ConsentDebugSettings.Builder(activity)
                        .addTestDeviceHashedId(TEST_DEVICE_HASHED_ID)
                        .build();

        // Create a ConsentRequestParameters object.
        ConsentRequestParameters params =
                new ConsentRequestParameters.Builder().setConsentDebugSettings(debugSettings).build();
        // Both paths end in consentGatheringComplete. It gets the form error or null once the form
        // step is done, or the update error if the consent info request fails, in which case no
        // form is loaded.
        consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                (ConsentInformation.OnConsentInfoUpdateSuccessListener)
                        () ->
                                UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                                        activity,
                                        loadAndShowError ->
                                                // Consent gathering finished; the error is null on success.
                                                onConsentGatheringCompleteListener.consentGatheringComplete(
                                                        loadAndShowError)),
                (ConsentInformation.OnConsentInfoUpdateFailureListener)
                        requestConsentError ->  // Consent gathering failed.
                        onConsentGatheringCompleteListener.consentGatheringComplete(requestConsentError));
    }

    /** Helper method to call the UMP SDK method to show the privacy options form. */
    public void showPrivacyOptionsForm(
            Activity activity,
            ConsentForm.OnConsentFormDismissedListener onConsentFormDismissedListener) {
        // The result is reported only through the dismissed listener.
        UserMessagingPlatform.showPrivacyOptionsForm(activity, onConsentFormDismissedListener);
    }
}
