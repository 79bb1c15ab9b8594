// Stands in for com.google.ads.consent.ConsentForm (Consent SDK): a form with no UI that loads, shows and closes through its listener.
package com.google.ads.consent;

import android.content.Context;

import java.net.URL;

public class ConsentForm {
    private final Context context;
    private final URL privacyUrl;
    private final ConsentFormListener listener;
    private final boolean personalizedOption;
    private final boolean nonPersonalizedOption;
    private boolean loaded = false;

    private ConsentForm(Builder builder) {
        context = builder.context;
        privacyUrl = builder.privacyUrl;
        listener = builder.listener;
        personalizedOption = builder.personalizedOption;
        nonPersonalizedOption = builder.nonPersonalizedOption;
    }

    public void load() {
        if (privacyUrl == null) {
            listener.onConsentFormError("No privacy policy URL");
        } else if (!personalizedOption && !nonPersonalizedOption) {
            listener.onConsentFormError("No consent option");
        } else {
            loaded = true;
            // The listener hears of loading before load returns; in the SDK the form loads in a
            // WebView and the callback comes later.
            listener.onConsentFormLoaded();
        }
    }

    /** Opens the form; with no one to ask, it closes with the most private option offered, which is stored. */
    public void show() {
        if (!loaded) {
            listener.onConsentFormError("Consent form is not ready to be displayed.");
            return;
        }
        listener.onConsentFormOpened();
        ConsentStatus status = nonPersonalizedOption ? ConsentStatus.NON_PERSONALIZED : ConsentStatus.PERSONALIZED;
        ConsentInformation.getInstance(context).setConsentStatus(status);
        // The ad-free flag is always false, where the SDK passes the user's answer.
        listener.onConsentFormClosed(status, false);
    }

    public static class Builder {
        private final Context context;
        private final URL privacyUrl;
        private ConsentFormListener listener = new ConsentFormListener() {
        };
        private boolean personalizedOption = false;
        private boolean nonPersonalizedOption = false;

        public Builder(Context context, URL privacyUrl) {
            this.context = context;
            this.privacyUrl = privacyUrl;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            personalizedOption = true;
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            nonPersonalizedOption = true;
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
