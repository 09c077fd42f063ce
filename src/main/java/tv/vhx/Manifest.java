/*
 * Holds permission name strings as constants, nested in a class so callers write
 * Manifest.permission.NAME.
 */
package tv.vhx;

/**
 * Manifest
 *
 * Android manifest parameters.
 *
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.examplechannel.permission.C2D_MESSAGE";
        public static final String SYSTEM_ALERT_WINDOW = "com.examplechannel.SYSTEM_ALERT_WINDOW";
    }
}
