package com.evrovan.plus;

/** Switch of the HTTP-DNS resolution of the analytics host; nothing in the app turns it on. */
public class SogouPlus2 {
    private static volatile boolean enabled;

    public static boolean isEnabled() { return enabled; }
}
