/*
 * Holds one brushing-posture sample: an acceleration reading, three label strings for area and
 * side, and a quality integer. It also maps the label combination to a result-position index. The
 * constructor stores accel.clone() and new String copies of the labels. clone() is Object's
 * shallow copy, so an instance and its clone share the same accel object. getArrayNumber reads
 * only the three labels and returns the ERROR position value when they match no known area.
 */
package com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment;

/**
 * <p>
 * Gum Playアタッチメントの磨き方データです．
 */

@SuppressWarnings("JavaDoc")
public class GPAttachmentAttitudeData implements Cloneable{
    /**
     * Set from accel.clone() in initWithData; a clone() of this object shares this reference with
     * the original.
     */
    public GPAttachmentAccel accel;
    /**
     * Tested by substring for "LeftBack", "RightBack" and then "Front", in that order, so the
     * first key the name contains decides the branch.
     */
    public String horizonalAreaName;
    /**
     * Tested case-sensitively for "Up" and then "LOW"; a name that contains both takes the Up
     * branch.
     */
    public String verticalAreaName;
    /**
     * Tested for "Facial Side", "Occulusal Surface" and "Lingual Side"; Front areas accept only
     * facial or lingual.
     */
    public String sideName;
    /**
     * Stored as given; getArrayNumber does not read it.
     */
    public int brushingQuality;

    public GPAttachmentAttitudeData(GPAttachmentAccel accel,String horizonalAreaName,String verticalAreaName,String sideName,int brushingQuality){
        initWithData(accel, horizonalAreaName, verticalAreaName, sideName, brushingQuality);
    }

    /**
     * Every argument must be non-null, because accel.clone() and new String(...) on a null
     * reference throw NullPointerException.
     */
    private void initWithData(GPAttachmentAccel accel,String horizonalAreaName,String verticalAreaName,String sideName,int brushingQuality){
        this.accel = accel.clone();
        this.horizonalAreaName = new String(horizonalAreaName);
        this.verticalAreaName = new String(verticalAreaName);
        this.sideName = new String(sideName);
        this.brushingQuality = brushingQuality;
    }

    /**
     * Object.clone copies fields one by one, so the accel reference is shared rather than cloned.
     * The catch cannot fire while the class implements Cloneable; if it did, the method would
     * return null.
     */
    public GPAttachmentAttitudeData clone(){
        GPAttachmentAttitudeData clone = null;
        try{
            clone = (GPAttachmentAttitudeData) super.clone();
        }catch (CloneNotSupportedException e){}
        return clone;
    }

    /**
     * Nested substring tests pick a position value from the horizontal area, then the vertical
     * area, then the side. Any combination not listed returns the ERROR value, including a Front
     * area with an occlusal side. For example, "RightBack", "LOW" and "Lingual Side" give
     * RIGHT_LOW_LINGUAL. A null label throws NullPointerException.
     */
    public int getArrayNumber(){
        // indexOf != -1 is a contains test, so a label only has to include the key; "LeftBack
        // Molar" would still match.
        if(horizonalAreaName.indexOf("LeftBack") != -1){                                    // left
            if(verticalAreaName.indexOf("Up") != -1){                                           //up
                if(sideName.indexOf("Facial Side") != -1){                                          //facial
                    return GPATTACHMENT_BRUSH_RESULT_POSITION.GPATTACHMENT_BRUSH_RESULT_POSITION_LEFT_UP_FACIAL.getValue();
                }else if(sideName.indexOf("Occulusal Surface") != -1){                              //occulusal
                    return GPATTACHMENT_BRUSH_RESULT_POSITION.GPATTACHMENT_BRUSH_RESULT_POSITION_LEFT_UP_OCCULSAL.getValue();
                }else if(sideName.indexOf("Lingual Side") != -1){                                   //lingual
                    return GPATTACHMENT_BRUSH_RESULT_POSITION.GPATTACHMENT_BRUSH_RESULT_POSITION_LEFT_UP_LINGUAL.getValue();
                }
            }else if(verticalAreaName.indexOf("LOW") != -1){                                    //low
                if(sideName.indexOf("Facial Side") != -1){                                          //facial
                    return GPATTACHMENT_BRUSH_RESULT_POSITION.GPATTACHMENT_BRUSH_RESULT_POSITION_LEFT_LOW_FACIAL.getValue();
                }else if(sideName.indexOf("Occulusal Surface") != -1){                              //occulusal
                    return GPATTACHMENT_BRUSH_RESULT_POSITION.GPATTACHMENT_BRUSH_RESULT_POSITION_LEFT_LOW_OCCULSAL.getValue();
                }else if(sideName.indexOf("Lingual Side") != -1){                                   //lingual
                    return GPATTACHMENT_BRUSH_RESULT_POSITION.GPATTACHMENT_BRUSH_RESULT_POSITION_LEFT_LOW_LINGUAL.getValue();
                }
            }
        }else if(horizonalAreaName.indexOf("RightBack") != -1){                             // Right
            if(verticalAreaName.indexOf("Up") != -1){                                           //up
                if(sideName.indexOf("Facial Side") != -1){                                          //facial
                    return GPATTACHMENT_BRUSH_RESULT_POSITION.GPATTACHMENT_BRUSH_RESULT_POSITION_RIGHT_UP_FACIAL.getValue();
                }else if(sideName.indexOf("Occulusal Surface") != -1){                              //occulusal
                    return GPATTACHMENT_BRUSH_RESULT_POSITION.GPATTACHMENT_BRUSH_RESULT_POSITION_RIGHT_UP_OCCULSAL.getValue();
                }else if(sideName.indexOf("Lingual Side") != -1){                                   //lingual
                    return GPATTACHMENT_BRUSH_RESULT_POSITION.GPATTACHMENT_BRUSH_RESULT_POSITION_RIGHT_UP_LINGUAL.getValue();
                }
            }else if(verticalAreaName.indexOf("LOW") != -1){                                    //low
                if(sideName.indexOf("Facial Side") != -1){                                          //facial
                    return GPATTACHMENT_BRUSH_RESULT_POSITION.GPATTACHMENT_BRUSH_RESULT_POSITION_RIGHT_LOW_FACIAL.getValue();
                }else if(sideName.indexOf("Occulusal Surface") != -1){                              //occulusal
                    return GPATTACHMENT_BRUSH_RESULT_POSITION.GPATTACHMENT_BRUSH_RESULT_POSITION_RIGHT_LOW_OCCULSAL.getValue();
                }else if(sideName.indexOf("Lingual Side") != -1){                                   //lingual
                    return GPATTACHMENT_BRUSH_RESULT_POSITION.GPATTACHMENT_BRUSH_RESULT_POSITION_RIGHT_LOW_LINGUAL.getValue();
                }
            }
        }else if(horizonalAreaName.indexOf("Front") != -1){                                 // Front
            if(verticalAreaName.indexOf("Up") != -1){                                           //up
                if(sideName.indexOf("Facial Side") != -1){                                          //facial
                    return GPATTACHMENT_BRUSH_RESULT_POSITION.GPATTACHMENT_BRUSH_RESULT_POSITION_FRONT_UP_FACIAL.getValue();
                }else if(sideName.indexOf("Lingual Side") != -1){                                   //lingual
                    return GPATTACHMENT_BRUSH_RESULT_POSITION.GPATTACHMENT_BRUSH_RESULT_POSITION_FRONT_UP_LINGUAL.getValue();
                }
            }else if(verticalAreaName.indexOf("LOW") != -1){                                    //low
                if(sideName.indexOf("Facial Side") != -1){                                          //facial
                    return GPATTACHMENT_BRUSH_RESULT_POSITION.GPATTACHMENT_BRUSH_RESULT_POSITION_FRONT_LOW_FACIAL.getValue();
                }else if(sideName.indexOf("Lingual Side") != -1){                                   //lingual
                    return GPATTACHMENT_BRUSH_RESULT_POSITION.GPATTACHMENT_BRUSH_RESULT_POSITION_FRONT_LOW_LINGUAL.getValue();
                }
            }
        }
        // Reached when any of the three labels fails every test at its level of the nesting.
        return GPATTACHMENT_BRUSH_RESULT_POSITION.GPATTACHMENT_BRUSH_RESULT_POSITION_ERROR.getValue();
    }
}
