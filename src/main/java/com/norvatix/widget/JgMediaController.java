package com.norvatix.widget;

public class JgMediaController extends android.widget.FrameLayout {
}
