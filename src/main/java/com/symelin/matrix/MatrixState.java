package com.symelin.matrix;

import android.opengl.Matrix;

import java.util.Stack;

/**
 * Keeps separate projection, view and model matrices; initRotation must run before scale, push or
 * getFinalMatrix because the model matrix starts null.
 */
public class MatrixState {
    //投影矩阵
    private float[] projectionMatrix = new float[16];

    // 视图矩阵,摄影机矩阵
    private float[] viewMatrix = new float[16];

    // 当前变换矩阵
    private float[] currentModelMatrix;
    public Stack<float[]> matrixStack = new Stack<float[]>();

    public float[] cameraLocation = new float[]{0,0,0};//摄像机位置

    public void initRotation() {
        currentModelMatrix = new float[16];
        // A rotation of 0 degrees yields the identity matrix.
        Matrix.setRotateM(currentModelMatrix, 0, 0, 1, 0, 0);
    }

    public void pushMatrix() {
        // A copy is pushed so later changes to the current matrix leave the saved state untouched;
        // pop on an empty stack throws.
        float[] temp = currentModelMatrix.clone();
        matrixStack.push(temp);
    }

    public void popMatrix() {
        currentModelMatrix = matrixStack.pop();
    }

    public void scale(float x, float y, float z) {
        Matrix.scaleM(currentModelMatrix, 0, x, y, z);
    }

    public void translate(float x, float y, float z) {
        // Moves the view matrix, not the model matrix as scale does.
        Matrix.translateM(viewMatrix, 0, x, y, z);
    }

    public void setCamera(
            float cx,   //摄像机位置x
            float cy,   //摄像机位置y
            float cz,   //摄像机位置z
            float tx,   //摄像机目标点x
            float ty,   //摄像机目标点y
            float tz,   //摄像机目标点z
            float upx,  //摄像机UP向量X分量
            float upy,  //摄像机UP向量Y分量
            float upz   //摄像机UP向量Z分量
    ){
        Matrix.setLookAtM
                (
                        viewMatrix,
                        0,
                        cx,
                        cy,
                        cz,
                        tx,
                        ty,
                        tz,
                        upx,
                        upy,
                        upz
                );
    }

    // 透視投影
    public void setProjectFrustum(
            float left,        //near面的left
            float right,    //near面的right
            float bottom,    //near面的bottom
            float top,        //near面的top
            float near,        //near面距离
            float far        //far面距离
    ) {
        Matrix.frustumM(projectionMatrix, 0, left, right, bottom, top, near, far);
    }

    public float[] getFinalMatrix(){
        float[] mViewProjMatrix = new float[16];

        // 矩阵相乘
        Matrix.multiplyMM(mViewProjMatrix, 0, viewMatrix, 0, currentModelMatrix, 0);
        // The result is projection × view × model, so vertices get the model transform first;
        // the output goes to its own array, since it must not overlap an input.
        float[] mFinalMatrix = new float[16];
        Matrix.multiplyMM(mFinalMatrix, 0, projectionMatrix, 0, mViewProjMatrix, 0);
        return mFinalMatrix;
    }
}
