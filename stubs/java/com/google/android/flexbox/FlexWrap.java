// Stand-in for Google's FlexboxLayout library (support-library era, not on Maven Central): the wrap constant used.
package com.google.android.flexbox;

public final class FlexWrap {
    public static final int WRAP = 1;
}
