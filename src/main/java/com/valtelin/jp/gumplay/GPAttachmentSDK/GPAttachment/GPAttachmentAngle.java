/*
 * Turns a gravity reading into three tilt angles in degrees, each from atan of a ratio between one
 * axis and the length of the other two.
 */
package com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment;

public class GPAttachmentAngle {

    public float theta;//頬舌
    public float phi;//垂直
    public float psi;//近遠


    public GPAttachmentAngle(GPAttachmentAccel vector){
        initWithGravity(vector);

    }
    public void initWithGravity(GPAttachmentAccel vector) {

        cal(vector);
    }

    public void cal(GPAttachmentAccel vector){

        // Division is done in double, so a zero denominator gives ±90 degrees, or NaN when the
        // numerator is also zero.
        theta = (float)Math.toDegrees( Math.atan(vector.x/Math.pow(vector.y*vector.y+vector.z*vector.z,0.5)));//θ
        phi = (float)Math.toDegrees( Math.atan(vector.z/Math.pow(vector.x*vector.x+vector.y*vector.y,0.5)));//φ
        psi = (float)Math.toDegrees( Math.atan(Math.pow(vector.x*vector.x+vector.z*vector.z,0.5)/vector.y));//ψ

    }

}
