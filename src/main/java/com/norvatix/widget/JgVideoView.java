package com.norvatix.widget;

public class JgVideoView extends android.view.View {
}
