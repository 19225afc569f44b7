/*
 * Singleton that opens the cash drawer obtained from DemoApp.getDal() and logs the outcome through
 * BaseTester; the nested Holder creates the single instance on the first getInstance call.
 */
package com.selnebex.adminposempresarial;

import com.pax.dal.ICashDrawer;

public class CashDrawerTest extends BaseTester {

    private static class Holder {
        private static final CashDrawerTest instance = new CashDrawerTest();
    }

    public static CashDrawerTest getInstance() {
        return CashDrawerTest.Holder.instance;
    }

    private ICashDrawer cashDrawer = DemoApp.getDal().getCashDrawer();

    private CashDrawerTest() {

    }

    public int open() {
        int ret = cashDrawer.open();
        // Only 0 counts as success; any other code is logged with its value and returned
        // unchanged.
        if (ret == 0) {
            logTrue("open");
        } else {
            logErr("open", "open failed . errCode:" + ret);
        }
        return ret;
    }
}
