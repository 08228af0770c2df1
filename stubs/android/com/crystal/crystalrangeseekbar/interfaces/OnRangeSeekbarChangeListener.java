// Stand-in for the CrystalRangeSeekbar library's listener, which no package registry serves.
package com.crystal.crystalrangeseekbar.interfaces;

public interface OnRangeSeekbarChangeListener {
    void valueChanged(Number minValue, Number maxValue);
}
