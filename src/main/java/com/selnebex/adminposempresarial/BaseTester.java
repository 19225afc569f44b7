/*
 * Logs test outcomes. logTrue and logErr build a message from the runtime subclass's simple name
 * and the function name, e.g. CashDrawerTest.open. They write it to Logcat under the tag IPPITest
 * at info or error level, and append it to FloatView's log prefixed true: or error:; clear empties
 * that log.
 */
package com.selnebex.adminposempresarial;

import android.util.Log;

public class BaseTester {

    private String childName = "";

    /**
     * 测试通过
     */
    public void logTrue(String funName) {
        childName = getClass().getSimpleName() + ".";
        String msg = childName + funName;
        Log.i("IPPITest", msg);
        FloatView.appendLog("true:" + msg + "\n");
    }

    /**
     * 测试失败
     */
    public void logErr(String funName, String errMsg) {
        childName = getClass().getSimpleName() + ".";
        String msg = childName + funName + "   errorMessage：" + errMsg;
        Log.e("IPPITest", msg);
        FloatView.appendLog("error:" + msg + "\n");
    }

    /**
     * 清除悬浮窗中的日志
     */
    public void clear() {
        FloatView.clearLog();
    }


}
