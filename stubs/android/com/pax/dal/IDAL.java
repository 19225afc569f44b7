// Stand-in for the PAX terminal SDK's device access layer (a device; com.pax.dal is not served).
package com.pax.dal;

public interface IDAL {
    ICashDrawer getCashDrawer();
}
