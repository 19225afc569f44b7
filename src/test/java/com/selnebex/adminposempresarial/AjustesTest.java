package com.selnebex.adminposempresarial;

import android.os.AsyncTask;

import org.junit.After;
import org.junit.Before;

import java.util.concurrent.CountDownLatch;

/** Base of the settings-area tests. */
public abstract class AjustesTest extends AppTest {

    // a spinner tells its listener of a new selection when it is laid out, as on a device (Robolectric's shortcut tells
    // it at once, even when nothing changed, which sets the chained country/state/city lists reloading forever)
    @Before
    public void seleccionReal() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    /**
     * The screens' chained requests still on their way finish first (they share AsyncTask's one queue with every later
     * test), then the shortcut comes back for the other tests.
     */
    @After
    public void seleccionRobolectric() throws InterruptedException {
        for (int ronda = 0; ronda < 6; ronda++) {
            CountDownLatch vacia = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(vacia::countDown);
            for (int i = 0; i < 500 && vacia.getCount() > 0; i++) {
                idle();
                Thread.sleep(20);
            }
            AjustesPasos.calma();
        }
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }
}
