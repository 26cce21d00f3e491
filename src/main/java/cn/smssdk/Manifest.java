/*
 * Holds a single permission-name constant inside a nested permission class.
 */
package cn.smssdk;

public final class Manifest {
    public static final class permission {
        public static final String norvatix = "getui.permission.GetuiService.com.norvatix";
    }
}
