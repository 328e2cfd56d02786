// Stand-in for the 360° rendering library (it can't be had): the callback through which a bitmap
// provider hands over the picture that becomes the texture.
package com.asha.vrlib.texture;

import android.graphics.Bitmap;

public class MD360BitmapTexture {

    public interface Callback {
        void texture(Bitmap bitmap);
    }
}
