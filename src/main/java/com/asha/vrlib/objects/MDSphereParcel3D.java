/*
 * Builds a band of a sphere of radius 18 whose polar span follows the texture's aspect ratio, and
 * hands its vertex, texture-coordinate and index buffers to the base object. executeLoad derives
 * the span and ring count from the texture rectangle; the static builder clamps the angles to the
 * sphere, lays out a grid of points, splits it into triangles and packs everything into
 * native-order direct buffers.
 */
package com.asha.vrlib.objects;

import android.content.Context;
import android.graphics.RectF;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class MDSphereParcel3D extends MDAbsObject3D {


    private static final String TAG = "MDSphereParcel3D";
    RectF mTextureSize;
    /**
     * Polar angle in radians where the band begins, measured down from the top (+y) of the sphere.
     */
    float mStartdegree = 0;

    public MDSphereParcel3D(RectF textureSize,float startdegree) {
        super();
        mTextureSize=textureSize;
        mStartdegree = startdegree;
    }

    @Override
    protected void executeLoad(Context context) {
        float spheresize = 18;
        int sectors = 0;
        float degree = 0;
        int rings = 0;
        // Twice the height over the width: a 2:1 texture gives 1, so the span is π (top to bottom)
        // with 48 rings; a 4:1 texture gives 0.5, a span of π/2 and 24 rings.
        float widthheightratio2 = 2 * Math.abs(mTextureSize.top - mTextureSize.bottom)/ Math.abs(mTextureSize.left- mTextureSize.right);

        degree = widthheightratio2*(float)Math.PI;

        rings=(int)(48*widthheightratio2);
        sectors = 96;
        CreatMDSphereParcel3D(spheresize, mStartdegree,degree,rings,sectors, this);
        return;
    }

    private static void CreatMDSphereParcel3D(float radius, float startdegree,float degree,int rings,int sectors,MDAbsObject3D sphere) {
        final float R = 1.0f/rings;
        final float S = 1.0f/sectors;
        short r, s;
        int numPoint = (sectors+1) * (rings+1);

        float vertices[] = new float[numPoint * 3];
        float texcoords[] = new float[numPoint * 2];
        short indices[] = new short[numPoint * 6];
        float currentDegree = 0;

        // A start at or past π falls back to 0, and the span is cut so the band ends no lower than
        // π: start 1.0 with span π becomes span π-1.0.
        if(startdegree<(float)Math.PI){
            startdegree = startdegree;
        }
        else{
            startdegree = 0;
        }
        if(degree<(float)Math.PI-startdegree){
            degree = degree;
        }
        else{
            degree = (float)Math.PI-startdegree;
        }


        int v = 0;
        int t = 0;
        for (r = 0; r < rings + 1; r++) {
            for (s = 0; s < sectors + 1; s++) {
                // Each ring steps the polar angle by degree/rings while u and v still run from 0
                // to 1, so the whole texture covers the band whatever its span.
                currentDegree = startdegree + r*degree*R;

                float x = (float) (Math.cos(2 * (float) Math.PI * s * S) * Math.sin(1.0f*  currentDegree));
                // -sin(θ-π/2) equals cos(θ), so y is 1 at θ=0 and -1 at θ=π.
                float y = (float) -Math.sin((float) Math.PI / -2.0f + 1.0f * currentDegree);
                float z = (float) (Math.sin(2 * (float) Math.PI * s * S) * Math.sin(1.0f* currentDegree));

                texcoords[t++] = s * S;
                texcoords[t++] = r * R;

                vertices[v++] = x * radius;
                vertices[v++] = y * radius;
                vertices[v++] = z * radius;
            }
        }

        int counter = 0;
        for (r = 0; r < rings; r++)
            for (s = 0; s < sectors; s++) {
                // Each grid cell becomes two triangles; a point's number is
                // row*(sectors+1)+column, because every row holds sectors+1 points with the seam
                // column repeated.
                indices[counter++] = (short) (r * (sectors + 1) + s);
                indices[counter++] = (short) ((r + 1) * (sectors + 1) + s);
                indices[counter++] = (short) (r * (sectors + 1) + (s + 1));
                indices[counter++] = (short) (r * (sectors + 1) + (s + 1));
                indices[counter++] = (short) ((r + 1) * (sectors + 1) + s);
                indices[counter++] = (short) ((r + 1) * (sectors + 1) + (s + 1));
            }


        // Each array is copied into a direct buffer in native byte order and rewound so reads
        // start at the first element.
        ByteBuffer bb = ByteBuffer.allocateDirect(vertices.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer vertexBuffer = bb.asFloatBuffer();
        vertexBuffer.put(vertices);
        ((Buffer) vertexBuffer).position(0);

        ByteBuffer cc = ByteBuffer.allocateDirect(texcoords.length * 4);
        cc.order(ByteOrder.nativeOrder());
        FloatBuffer texBuffer = cc.asFloatBuffer();
        texBuffer.put(texcoords);
        ((Buffer) texBuffer).position(0);

        ByteBuffer dlb = ByteBuffer.allocateDirect(indices.length * 2);
        dlb.order(ByteOrder.nativeOrder());
        ShortBuffer indexBuffer = dlb.asShortBuffer();
        indexBuffer.put(indices);
        ((Buffer) indexBuffer).position(0);

        // Slots 0 and 1 receive the same buffer objects, so both share one geometry.
        sphere.setIndicesBuffer(indexBuffer);
        sphere.setTexCoordinateBuffer(0,texBuffer);
        sphere.setTexCoordinateBuffer(1,texBuffer);
        sphere.setVerticesBuffer(0, vertexBuffer);
        sphere.setVerticesBuffer(1, vertexBuffer);
        sphere.setNumIndices(indices.length);

    }

}
