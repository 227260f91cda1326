// Stand-in for the speech vendor's vendor.sdk.core.security.SecurityInitializer (no registry serves it): records that it ran.
package vendor.sdk.core.security;

public class SecurityInitializer {
    public static volatile boolean initialized;

    public static void init() { initialized = true; }
}
