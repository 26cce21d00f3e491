// Stand-in for Testin's crash-report SDK: no report service here, so nothing is collected.
package com.testin.agent;

import android.content.Context;

public class TestinAgent {

    public static void init(Context context) {
    }
}
