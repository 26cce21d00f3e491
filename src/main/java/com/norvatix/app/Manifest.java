/*
 * Holds the app's custom permission name as a string constant for code to reference.
 */
package com.norvatix.app;

public final class Manifest { 
    public static final class permission {
        public static final String norvatix="getui.permission.GetuiService.com.norvatix";
    }
}
