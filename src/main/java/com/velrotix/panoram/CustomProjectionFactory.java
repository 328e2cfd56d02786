package com.velrotix.panoram;

import android.graphics.RectF;

import com.asha.vrlib.objects.MDAbsObject3D;
import com.asha.vrlib.objects.MDSphereParcel3D;
import com.asha.vrlib.strategy.projection.AbsProjectionStrategy;
import com.asha.vrlib.strategy.projection.IMDProjectionFactory;

/**
 * The viewer's own projections: 215 maps a cylinder panorama on a band of the sphere centred on
 * the horizon, 216 (little planet) maps the whole panorama on the full sphere, which the view
 * then sees from its pole. Other modes are left to the library.
 */
public class CustomProjectionFactory implements IMDProjectionFactory {

    @Override
    public AbsProjectionStrategy createStrategy(int mode) {
        switch (mode) {
            case 215:
                return new AbsProjectionStrategy() {
                    @Override
                    public MDAbsObject3D createObject3D(RectF textureSize) {
                        // The band spans 2 * height / width of pi (see MDSphereParcel3D), so it
                        // starts half the rest above the horizon: a 4:1 panorama from pi/4.
                        float band = (float) Math.PI * 2 * textureSize.height() / textureSize.width();
                        return new MDSphereParcel3D(textureSize, Math.max(0f, ((float) Math.PI - band) / 2));
                    }
                };
            case 216:
                return new AbsProjectionStrategy() {
                    @Override
                    public MDAbsObject3D createObject3D(RectF textureSize) {
                        return new MDSphereParcel3D(new RectF(0, 0, 2, 1), 0);
                    }
                };
        }
        return null;
    }
}
