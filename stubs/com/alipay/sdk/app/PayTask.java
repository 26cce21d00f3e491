// Stand-in for Alipay's PayTask: no Alipay here, so every pay answers unpaid (status 4000, payment failed).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    /** Only a test in this package may set "9000" (paid); the app's code never does. */
    static String resultStatus = "4000";

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo) {
        boolean paid = "9000".equals(resultStatus);
        return "resultStatus={" + resultStatus + "};memo={" + (paid ? "" : "Alipay is not available")
                + "};result={" + (paid ? orderInfo : "") + "}";
    }
}
