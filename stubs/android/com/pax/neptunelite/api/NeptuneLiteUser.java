// Stand-in for the PAX NeptuneLite SDK's entry point (a device; the SDK is not served): it hands out a device access
// layer whose cash drawer reports that no drawer is attached, since there is no PAX terminal here.
package com.pax.neptunelite.api;

import android.content.Context;

import com.pax.dal.ICashDrawer;
import com.pax.dal.IDAL;

public class NeptuneLiteUser {
    /** The code a drawer call gives when there is no drawer to open. */
    public static final int SIN_DISPOSITIVO = -1;

    private static final NeptuneLiteUser INSTANCE = new NeptuneLiteUser();

    public static NeptuneLiteUser getInstance() {
        return INSTANCE;
    }

    public IDAL getDal(Context context) throws Exception {
        return new IDAL() {
            @Override
            public ICashDrawer getCashDrawer() {
                return new ICashDrawer() {
                    @Override
                    public int open() {
                        return SIN_DISPOSITIVO;
                    }
                };
            }
        };
    }
}
