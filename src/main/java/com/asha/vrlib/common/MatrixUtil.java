/*
 * Converts a rotation matrix into roll, pitch and yaw angles, can raise the yaw to a lower limit,
 * and rebuilds the matrix from the angles. Both public methods follow one path: take the 3x3
 * rotation from a larger array or use a 9-element array as is, decompose it with MatrixToEuler,
 * rebuild it with EulerToMatrix, then write the nine values back in place or return the new array.
 * Callers must use the returned array, because for 9-element input it is a fresh one and the
 * argument keeps its old values.
 */
package com.asha.vrlib.common;

public class MatrixUtil {
    /**
     * Positions in the {roll, pitch, yaw} array from MatrixToEuler; AddConstrainOnAxis acts only
     * when Axis equals Yaw.
     */
    public final static int Roll = 0;
    public final static int Pitch = 1;
    public final static int Yaw = 2;


    public static float[] AddConstrainOnAxis(int Axis, float[] mat, float minDegree, float MaxDegree,int matrixsize) {
        float[] Mat3x3 =null;
        float[] rotateMatrix = mat;

        // A 16-element array is read four values per row, with the rotation as the top-left 3x3
        // block at 0-2, 4-6 and 8-10; the other seven entries are never written. Any size other
        // than 16 or 9 is returned unchanged.
        if(matrixsize==16){
            Mat3x3 = new float [9]; //Extract 3x3 Matrix
            Mat3x3[0] = rotateMatrix[0];
            Mat3x3[1] = rotateMatrix[1];
            Mat3x3[2] = rotateMatrix[2];
            Mat3x3[3] = rotateMatrix[4];
            Mat3x3[4] = rotateMatrix[5];
            Mat3x3[5] = rotateMatrix[6];
            Mat3x3[6] = rotateMatrix[8];
            Mat3x3[7] = rotateMatrix[9];
            Mat3x3[8] = rotateMatrix[10];
        }
        else if(matrixsize==9){
            Mat3x3 = mat;
        }
        else{
            return mat;
        }

        double[] angle = MatrixToEuler(Mat3x3);
        if(Axis==Yaw) {
            // Past ±90° the limit is mirrored by π: with minDegree 30, minAngle is -150°, so a yaw
            // of 170° becomes -150°. A minDegree of zero or below gives a positive minAngle, so
            // this branch leaves the yaw as it is.
            if (Math.abs(angle[2])>Math.PI/2) {
                double minAngle = 0;
                if(minDegree>0){
                    minAngle = -Math.PI + (minDegree * Math.PI / 180);
                }
                else{
                    minAngle = Math.PI + (minDegree * Math.PI / 180);
                }
                if(angle[Axis]>0 && minAngle<0){
                    angle[Axis] = minAngle;
                }
            } else {
                // Within ±90° the yaw is raised to at least minDegree: with minDegree 30, a yaw of
                // 10° becomes 30° and 45° is kept.
                double minAngle = (minDegree * Math.PI / 180);
                if (minAngle > angle[Axis]) {
                    angle[Axis] = minAngle;
                }
            }
        }
        Mat3x3 = EulerToMatrix(angle[0],angle[1],angle[2]);

        if(matrixsize==16){
            mat[0] = Mat3x3[0];
            mat[1] = Mat3x3[1];
            mat[2] = Mat3x3[2];
            mat[4] = Mat3x3[3];
            mat[5] = Mat3x3[4];
            mat[6] = Mat3x3[5];
            mat[8] = Mat3x3[6];
            mat[9] = Mat3x3[7];
            mat[10] = Mat3x3[8];
        }
        else if(matrixsize==9){
            mat = Mat3x3;
        }
        return mat;
    }

    public static float[] ReduceOneAxis(int Axis,float[] mat,int matrixsize){
        float[] Mat3x3 = null;
        // Here a 12-element array takes the block-copy path at the same 0-2, 4-6 and 8-10
        // positions; the angles pass through unchanged, so the result is the rotation
        // EulerToMatrix rebuilds from them, rounded to float.
        if(matrixsize==12){
            Mat3x3 = new float [9]; //Extract 3x3 Matrix
            Mat3x3[0] = mat[0];
            Mat3x3[1] = mat[1];
            Mat3x3[2] = mat[2];
            Mat3x3[3] = mat[4];
            Mat3x3[4] = mat[5];
            Mat3x3[5] = mat[6];
            Mat3x3[6] = mat[8];
            Mat3x3[7] = mat[9];
            Mat3x3[8] = mat[10];
        }
        else if(matrixsize==9){
            Mat3x3 = mat;
        }
        else{
            return mat;
        }

        double[] angle = MatrixToEuler(Mat3x3);

        Mat3x3 = EulerToMatrix(angle[0],angle[1],angle[2]);

        if(matrixsize==12){
            mat[0] = Mat3x3[0];
            mat[1] = Mat3x3[1];
            mat[2] = Mat3x3[2];
            mat[4] = Mat3x3[3];
            mat[5] = Mat3x3[4];
            mat[6] = Mat3x3[5];
            mat[8] = Mat3x3[6];
            mat[9] = Mat3x3[7];
            mat[10] = Mat3x3[8];
        }
        else if(matrixsize==9){
            mat = Mat3x3;
        }
        return mat;
    }

    // Returns {roll, pitch, yaw} in radians, matching the argument order of EulerToMatrix
    private static double[] MatrixToEuler(float[] mat){
        // EulerToMatrix puts -sin(pitch) at mat[6]; asin keeps b in [-π/2, π/2], so cos(b) is
        // never negative and dividing by it does not change the atan2 quadrant.
        double b = -Math.asin(mat[6]);
        double b1 = Math.PI-b;

        double a = Math.atan2((mat[3])/Math.cos(b),(mat[0]/Math.cos(b)));     // roll
        double a1 = Math.atan2((mat[3])/Math.cos(b1),(mat[0]/Math.cos(b1)));

        double c = Math.atan2((mat[7]/Math.cos(b)),(mat[8]/Math.cos(b)));     // yaw
        double c1 = Math.atan2((mat[7]/Math.cos(b1)),(mat[8]/Math.cos(b1)));


        // Within 1e-9 of mat[6] = +-1, the cos(b) divisors above approach zero, so fixed values
        // replace them.
        if (Math.abs(1 - Math.abs(mat[6]))>0.000000001) {
            a = a;
            b = b;
            c = c;
        } else {

            // Gimbal lock: pitch is +-90 degrees, roll is fixed to 0
            if (mat[6] < 0) {
                a = 0;
                b = Math.PI / 2;
                c = 0 + Math.atan2(mat[1], mat[2]);
            } else {
                a = 0;
                b = -Math.PI / 2;
                c = -a + Math.atan2(-mat[1], -mat[2]);
            }
        }

        double[] euler ={a,b,c};
        return euler;

    }

    /**
     * Builds the row-major product Rz(roll)·Ry(pitch)·Rx(yaw); MatrixToEuler reads the angles back
     * from entries 0, 3, 6, 7 and 8 of this layout.
     */
    private static float[] EulerToMatrix(double roll,double pitch,double yaw){

        float[] matrix = new float[9];
        for(int i =0;i<9;i++){
            matrix[i] = 0.0f;
        }
        matrix[0] = (float)(Math.cos(pitch)*Math.cos(roll));
        matrix[1] = (float)(Math.sin(yaw)*Math.sin(pitch)*Math.cos(roll) - Math.cos(yaw)*Math.sin(roll) );
        matrix[2] = (float)(Math.cos(yaw)*Math.sin(pitch)*Math.cos(roll) + Math.sin(yaw)*Math.sin(roll) );

        matrix[3] = (float)( Math.cos(pitch)*Math.sin(roll) );
        matrix[4] = (float)( Math.sin(yaw)*Math.sin(pitch)*Math.sin(roll) + Math.cos(yaw)*Math.cos(roll) );
        matrix[5] = (float)( Math.cos(yaw)*Math.sin(pitch)*Math.sin(roll) - Math.sin(yaw)*Math.cos(roll) );

        matrix[6] = (float)( -Math.sin(pitch) );
        matrix[7] = (float)( Math.sin(yaw)*Math.cos(pitch) );
        matrix[8] = (float)( Math.cos(yaw)*Math.cos(pitch) );


        return matrix;
    }
}
