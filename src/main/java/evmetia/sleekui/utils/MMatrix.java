/*
 * Holds per-axis scale, translation and rotation as public floats, all zero after construction.
 */
package evmetia.sleekui.utils;

public class MMatrix {
    public float fScaleX;
    public float fScaleY;
    public float fScaleZ;
    public float fTranslateX;
    public float fTranslateY;
    public float fTranslateZ;
    public float fRotateX;
    public float fRotateY;
    public float fRotateZ;
    
    public MMatrix() {
    }

}
