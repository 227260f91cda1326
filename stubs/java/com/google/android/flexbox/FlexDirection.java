// Stand-in for Google's FlexboxLayout library (support-library era, not on Maven Central): the direction constant used.
package com.google.android.flexbox;

public final class FlexDirection {
    public static final int ROW = 0;
}
