// Stand-in for the 360° rendering library (it can't be had): the base of the 3D objects a
// projection is drawn on. It keeps the buffers an object's executeLoad fills, one slot per eye;
// nothing is uploaded to GL.
package com.asha.vrlib.objects;

import android.content.Context;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public abstract class MDAbsObject3D {
    private final FloatBuffer[] mVerticesBuffers = new FloatBuffer[2];
    private final FloatBuffer[] mTexCoordinateBuffers = new FloatBuffer[2];
    private ShortBuffer mIndicesBuffer;
    private int mNumIndices;

    protected abstract void executeLoad(Context context);

    public void loadObj(Context context) {
        executeLoad(context);
    }

    public void setVerticesBuffer(int index, FloatBuffer buffer) {
        mVerticesBuffers[index] = buffer;
    }

    public void setTexCoordinateBuffer(int index, FloatBuffer buffer) {
        mTexCoordinateBuffers[index] = buffer;
    }

    public void setIndicesBuffer(ShortBuffer buffer) {
        mIndicesBuffer = buffer;
    }

    public void setNumIndices(int numIndices) {
        mNumIndices = numIndices;
    }

    public int getNumIndices() {
        return mNumIndices;
    }
}
