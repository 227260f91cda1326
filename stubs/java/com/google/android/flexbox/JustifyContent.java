// Stand-in for Google's FlexboxLayout library (support-library era, not on Maven Central): the justify constant used.
package com.google.android.flexbox;

public final class JustifyContent {
    public static final int FLEX_START = 0;
}
