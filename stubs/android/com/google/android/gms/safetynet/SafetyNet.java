// Stand-in for Google Play services' SafetyNet reCAPTCHA client (com.google.android.gms:play-services-safetynet), which
// Maven Central does not serve. Only what the app calls: getClient and SafetyNetClient.verifyWithRecaptcha.
package com.google.android.gms.safetynet;

import android.app.Activity;
import android.content.Context;

public final class SafetyNet {
    public static SafetyNetClient getClient(Activity activity) {
        return new SafetyNetClient(activity);
    }

    public static SafetyNetClient getClient(Context context) {
        return new SafetyNetClient(context);
    }

    private SafetyNet() {
    }
}
