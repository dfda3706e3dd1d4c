/*
 * Linear layout that declares a callback for a chosen ringtone and holds a listener and a row
 * view, both null as set here; only the two attribute constructors are provided.
 */
package com.elmevik.alarmclock.framework.views.editor;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class RingToneView extends LinearLayout {

  /**
   * Receives a Context together with the ringtone's name and Uri.
   */
  public interface RingtoneSelectListener {
    void onRingtoneSelected(Context context, String ringtoneName, Uri ringtoneUri);
  }

  private RingtoneSelectListener selectListener = null;
  private View ringRow = null;

  public RingToneView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public RingToneView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }
}
