package com.selnebex.adminposempresarial.Captcha;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer of reCAPTCHA's siteverify call: whether the token was valid, when the challenge was
 * solved (ISO timestamp), on which host, and the error codes when it was not valid.
 */
public class RecaptchaVerifyResponse {

    @SerializedName("success")
    private boolean success;

    @SerializedName("challenge_ts")
    private String challengeTs;

    @SerializedName("hostname")
    private String hostname;

    @SerializedName("error-codes")
    private List<String> errorCodes;

    public RecaptchaVerifyResponse() {
    }

    public RecaptchaVerifyResponse(boolean success, String challengeTs, String hostname, List<String> errorCodes) {
        this.success = success;
        this.challengeTs = challengeTs;
        this.hostname = hostname;
        this.errorCodes = errorCodes;
    }

    /**
     * A failed answer built on the client when the service could not be asked or answered
     * something unreadable; the reason goes in the error codes.
     */
    static RecaptchaVerifyResponse fallo(String codigo) {
        List<String> codigos = new ArrayList<>();
        codigos.add(codigo);
        return new RecaptchaVerifyResponse(false, null, null, codigos);
    }

    public boolean isSuccess() {
        return success;
    }

    public String getChallengeTs() {
        return challengeTs;
    }

    public String getHostname() {
        return hostname;
    }

    public List<String> getErrorCodes() {
        return errorCodes == null ? new ArrayList<>() : errorCodes;
    }
}
