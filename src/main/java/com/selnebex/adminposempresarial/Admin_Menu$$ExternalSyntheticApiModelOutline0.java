/*
 * Static helpers that forward to Android calls: one builds a NotificationChannel from an id, name
 * and importance, one sets autofill hints on a TextInputEditText, and one does nothing.
 */
package com.selnebex.adminposempresarial;

import android.app.NotificationChannel;

import com.google.android.material.textfield.TextInputEditText;

public final /* synthetic */ class Admin_Menu$$ExternalSyntheticApiModelOutline0 {
    public static /* synthetic */ NotificationChannel m(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    public static /* synthetic */ void m(TextInputEditText textInputEditText, String[] strArr) {
        textInputEditText.setAutofillHints(strArr);
    }

    public static /* synthetic */ void m() {
    }
}
