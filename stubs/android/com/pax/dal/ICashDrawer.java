// Stand-in for the PAX terminal SDK's cash drawer (a device; com.pax.dal is not served): there is no drawer here.
package com.pax.dal;

public interface ICashDrawer {
    /** 0 when the drawer opened, an error code otherwise. */
    int open();
}
