/*
 * Runs the ad consent check at startup and calls listener.onComplete once the app may continue.
 * requestConsent asks for the consent status for PlayerState.publisherId. A personalized or
 * non-personalized status, a user outside the EEA, or a failed update finishes the check at once.
 * An unknown status for a request from the EEA, or of unknown location, leads to loadConsentForm.
 * The form is built, loaded and shown when ready, and its error or close event finishes the flow.
 * The consentForm field links the build step to showForm, which runs later from the load callback.
 */
package com.pelnotra.utils;

import android.content.Context;
import android.util.Log;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.consent.DebugGeography;
import com.pelnotra.callback.SimpleCallback;
import com.pelnotra.mp3download.R;

import java.net.MalformedURLException;
import java.net.URL;

public class StartupHelper {

    private Context context;
    private SimpleCallback listener;
    private ConsentForm consentForm;

    public StartupHelper(Context context, SimpleCallback listener){
        this.context = context;
        this.listener = listener;
    }

    /**
     * Reads the field instead of a local because the load callback is created before the builder's
     * result is stored.
     */
    private void showForm() {
        ConsentForm form = this.consentForm;
        if (form != null) {
            form.show();
        }
    }

    public void requestConsent(){
        ConsentInformation consentInformation = ConsentInformation.getInstance(context);
        String[] publisherIds = {PlayerState.publisherId};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                Log.d("consentStatus", consentStatus.toString());
                // User's consent status successfully updated.
                switch (consentStatus){
                    // Both stored choices let startup go on without asking again.
                    case NON_PERSONALIZED:
                    case PERSONALIZED:
                        listener.onComplete();
                        break;
                    case UNKNOWN:
                        // Check if user is in European Economic Area (EEA).
                        ConsentInformation consentInformation = ConsentInformation.getInstance(context);
                        // True when the request comes from the EEA or its location could not be
                        // determined; only then is the form loaded.
                        if (consentInformation.isRequestLocationInEeaOrUnknown()) {
                            loadConsentForm();
                        } else {
                            listener.onComplete();
                        }
                        break;
                }
            }

            // A failed status update does not block startup; it completes the same way as a
            // settled status.
            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.
                listener.onComplete();
            }
        });
    }

    public void loadConsentForm(){
        // If the privacy policy string is not a valid URL, null is passed to the builder.
        URL privacyUrl = null;
        try {
            privacyUrl = new URL(context.getString(R.string.privacy_policy_url));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        consentForm = new ConsentForm.Builder(context, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // Consent form loaded successfully.
                        showForm();
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        // Consent form loading failed.
                        Log.d("errorDescription", errorDescription);
                        listener.onComplete();
                    }

                    @Override
                    public void onConsentFormOpened() {
                        // Consent form opened.
                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        Log.d("consentStatus_form", consentStatus.toString());
                        // Consent form completed.
                        listener.onComplete();
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();
        // load() is called after the field is set, so showForm finds the form when
        // onConsentFormLoaded fires.
        consentForm.load();
    }

    /**
     * Checks only the debug geography setting, not the request location that requestConsent uses.
     */
    public Boolean isInEea(){
        ConsentInformation consentInformation = ConsentInformation.getInstance(context);
        return consentInformation.getDebugGeography() == DebugGeography.DEBUG_GEOGRAPHY_EEA;
    }
}
