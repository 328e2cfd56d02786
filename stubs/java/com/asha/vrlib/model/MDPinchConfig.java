// Stand-in for the 360° rendering library (it can't be had): the pinch-zoom limits and the scale
// the zoom starts from and is reset to.
package com.asha.vrlib.model;

public class MDPinchConfig {
    private float min = 1.0f;
    private float max = 4.0f;
    private float defaultValue = 1.0f;

    public MDPinchConfig setMin(float min) {
        this.min = min;
        return this;
    }

    public MDPinchConfig setMax(float max) {
        this.max = max;
        return this;
    }

    public MDPinchConfig setDefaultValue(float defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    public float getMin() {
        return min;
    }

    public float getMax() {
        return max;
    }

    public float getDefaultValue() {
        return defaultValue;
    }
}
