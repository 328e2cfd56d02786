// Stand-in for the 360° rendering library (it can't be had): a projection, reduced to the object
// the picture is mapped on, made for the texture's size.
package com.asha.vrlib.strategy.projection;

import android.graphics.RectF;

import com.asha.vrlib.objects.MDAbsObject3D;

public abstract class AbsProjectionStrategy {
    public abstract MDAbsObject3D createObject3D(RectF textureSize);
}
