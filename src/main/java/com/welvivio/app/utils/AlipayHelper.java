/*
 * Declares a payment helper whose nested ProductBuilder tracks, with four flags that all start
 * false, which order fields have been set, plus a text buffer.
 */
package com.welvivio.app.utils;

public class AlipayHelper {
    private static final String TAG = "AlipayHelper";
    private static final boolean _DEBUG = true;

    public static final class ProductBuilder {
        private boolean isTradeNoInit = false;
        private boolean isSubjectInit = false;
        private boolean isBodyInit = false;
        private boolean isTotalFeeInit = false;
        private StringBuilder builder;
    }
}
