// Stand-in for Google Play services' SafetyNet reCAPTCHA client (see SafetyNet.java): the token a passed challenge gives.
package com.google.android.gms.safetynet;

public interface SafetyNetApi {
    class RecaptchaTokenResponse {
        private final String token;

        public RecaptchaTokenResponse(String token) {
            this.token = token;
        }

        /** The token that the app's server checks with the reCAPTCHA service (siteverify). */
        public String getTokenResult() {
            return token;
        }
    }
}
