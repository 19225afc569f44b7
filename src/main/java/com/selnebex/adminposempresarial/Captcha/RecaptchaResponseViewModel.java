/*
 * Exposes a reCAPTCHA check to the UI as LiveData by handing each request to a newly created
 * RecaptchaRepository.
 */
package com.selnebex.adminposempresarial.Captcha;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

public class RecaptchaResponseViewModel extends AndroidViewModel {

    public RecaptchaResponseViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Each call builds a new repository, so callers observe the LiveData returned by that call
     * rather than one held by the view model.
     */
    public LiveData<RecaptchaVerifyResponse> getmRecaptchaObservable(String secret, String response, String remoteIp) {
        return new RecaptchaRepository().doRecaptchaValidation(secret, response, remoteIp);
    }
}
