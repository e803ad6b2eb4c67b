package com.fenterix.verryhappyzone.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Lets the platform's own TabHost run instead of Robolectric's fake one. */
@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {
}
