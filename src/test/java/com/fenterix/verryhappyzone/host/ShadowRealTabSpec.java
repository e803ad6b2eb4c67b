package com.fenterix.verryhappyzone.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Lets the platform's own TabHost.TabSpec run. */
@Implements(TabHost.TabSpec.class)
public class ShadowRealTabSpec {
}
