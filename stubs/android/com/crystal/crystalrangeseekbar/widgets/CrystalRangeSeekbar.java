// Stand-in for the CrystalRangeSeekbar library, which no package registry serves: a two-ended
// range seekbar made of two platform SeekBars, one for each end. Its bounds come from the layout's
// android:min and android:max.
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;

public class CrystalRangeSeekbar extends LinearLayout implements SeekBar.OnSeekBarChangeListener {
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    private final int min;
    private final SeekBar minBar;
    private final SeekBar maxBar;
    private float minStart;
    private float maxStart;
    private OnRangeSeekbarChangeListener listener;

    public CrystalRangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        min = attrs.getAttributeIntValue(ANDROID, "min", 0);
        int max = attrs.getAttributeIntValue(ANDROID, "max", 100);
        minBar = new SeekBar(context);
        maxBar = new SeekBar(context);
        for (SeekBar bar : new SeekBar[]{minBar, maxBar}) {
            bar.setMax(max - min);
            addView(bar);
        }
        minStart = min;
        maxStart = max;
        apply();
        minBar.setOnSeekBarChangeListener(this);
        maxBar.setOnSeekBarChangeListener(this);
    }

    public CrystalRangeSeekbar setMinStartValue(float value) {
        minStart = value;
        return this;
    }

    public CrystalRangeSeekbar setMaxStartValue(float value) {
        maxStart = value;
        return this;
    }

    /**
     * Moves the two ends to the start values.
     */
    public void apply() {
        minBar.setProgress(Math.round(minStart) - min);
        maxBar.setProgress(Math.round(maxStart) - min);
    }

    /**
     * The listener hears the current range at once, and again whenever an end moves.
     */
    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener listener) {
        this.listener = listener;
        notifyRange();
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // The two ends never cross: the other end is pushed along.
        if (bar == minBar && progress > maxBar.getProgress()) {
            maxBar.setProgress(progress);
        } else if (bar == maxBar && progress < minBar.getProgress()) {
            minBar.setProgress(progress);
        }
        notifyRange();
    }

    private void notifyRange() {
        if (listener != null) {
            listener.valueChanged(min + minBar.getProgress(), min + maxBar.getProgress());
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }
}
