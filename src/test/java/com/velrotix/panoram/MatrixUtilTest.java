package com.velrotix.panoram;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.asha.vrlib.common.MatrixUtil;

import org.junit.Test;

/** The yaw constraint and the axis reduction, called as a library call. */
public class MatrixUtilTest {

    /** A pure yaw rotation as MatrixUtil lays it out: index = row * 3 + col. */
    private static float[] yaw(double degrees) {
        float c = (float) Math.cos(Math.toRadians(degrees));
        float s = (float) Math.sin(Math.toRadians(degrees));
        return new float[]{1, 0, 0, 0, c, -s, 0, s, c};
    }

    private static float[] as4x4(float[] m) {
        return new float[]{m[0], m[1], m[2], 0, m[3], m[4], m[5], 0, m[6], m[7], m[8], 0, 7, 8, 9, 1};
    }

    @Test
    public void yawIsHeldAtTheMinimumAndReductionKeepsTheRotation() {
        float[] nine = yaw(-80);
        float[] raised = MatrixUtil.AddConstrainOnAxis(MatrixUtil.Yaw, nine, -45, 0, 9);
        assertArrayEquals(yaw(-45), raised, 1e-5f);
        assertArrayEquals(yaw(-80), nine, 0f);

        float[] sixteen = as4x4(yaw(120));
        assertSame(sixteen, MatrixUtil.AddConstrainOnAxis(MatrixUtil.Yaw, sixteen, 30, 0, 16));
        assertArrayEquals(as4x4(yaw(-150)), sixteen, 1e-5f);

        assertArrayEquals(yaw(-30), MatrixUtil.ReduceOneAxis(MatrixUtil.Roll, yaw(-30), 9), 1e-5f);
        float[] twelve = as4x4(yaw(60));
        MatrixUtil.ReduceOneAxis(MatrixUtil.Roll, twelve, 12);
        assertArrayEquals(as4x4(yaw(60)), twelve, 1e-5f);
        assertEquals(7f, twelve[12], 0f);

        // Pitch at +90 degrees: roll and yaw can't be told apart, and the yaw is kept.
        float s = (float) Math.sin(Math.toRadians(30));
        float c = (float) Math.cos(Math.toRadians(30));
        float[] up = new float[]{0, s, c, 0, c, -s, -1, 0, 0};
        assertArrayEquals(up, MatrixUtil.ReduceOneAxis(MatrixUtil.Roll, up, 9), 1e-5f);
    }
}
