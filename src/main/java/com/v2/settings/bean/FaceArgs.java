/*
 * Holds the attributes of a face-detection settings element, each kept as an optional raw string:
 * an on flag, several thresholds, minimum and maximum sizes, resize flag and length, a maximum
 * count and an image scale. The class has no @Root, so the element name comes from the field that
 * holds it, as with args in FaceRecognitionArgs. Nothing is parsed or range-checked here, so
 * turning values into numbers and validating them is left to whoever reads them. The accessors are
 * plain and apply no defaults or conversion.
 */
package com.v2.settings.bean;

import org.simpleframework.xml.Attribute;

public class FaceArgs {

    /**
     * Each XML attribute name matches its field name exactly, and a missing attribute leaves its
     * field null.
     */
    @Attribute(name = "on", required = false)
    private String on;
    @Attribute(name = "fdThre", required = false)
    private String fdThre;
    @Attribute(name = "genderThre", required = false)
    private String genderThre;
    @Attribute(name = "clarityThre", required = false)
    private String clarityThre;
    @Attribute(name = "angleThre", required = false)
    private String angleThre;
    @Attribute(name = "imgQualityThre", required = false)
    private String imgQualityThre;
    @Attribute(name = "minSize", required = false)
    private String minSize;
    @Attribute(name = "maxSize", required = false)
    private String maxSize;
    @Attribute(name = "isResize", required = false)
    private String isResize;
    @Attribute(name = "reSizeLen", required = false)
    private String reSizeLen;
    /**
     * The blank line after this annotation does not change anything; the annotation still applies
     * to the next field declared, maxNum.
     */
    @Attribute(name = "maxNum", required = false)

    private String maxNum;
    @Attribute(name = "imgScale", required = false)

    private String imgScale;

    /**
     * getOn and getMaxNum come before the others rather than in field order; every accessor only
     * reads or writes its field.
     */
    public String getOn() {
        return on;
    }

    public void setOn(String on) {
        this.on = on;
    }

    public String getMaxNum() {
        return maxNum;
    }

    public void setMaxNum(String maxNum) {
        this.maxNum = maxNum;
    }

    public String getFdThre() {
        return fdThre;
    }

    public void setFdThre(String fdThre) {
        this.fdThre = fdThre;
    }

    public String getGenderThre() {
        return genderThre;
    }

    public void setGenderThre(String genderThre) {
        this.genderThre = genderThre;
    }

    public String getClarityThre() {
        return clarityThre;
    }

    public void setClarityThre(String clarityThre) {
        this.clarityThre = clarityThre;
    }

    public String getAngleThre() {
        return angleThre;
    }

    public void setAngleThre(String angleThre) {
        this.angleThre = angleThre;
    }

    public String getImgQualityThre() {
        return imgQualityThre;
    }

    public void setImgQualityThre(String imgQualityThre) {
        this.imgQualityThre = imgQualityThre;
    }

    public String getMinSize() {
        return minSize;
    }

    public void setMinSize(String minSize) {
        this.minSize = minSize;
    }

    public String getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(String maxSize) {
        this.maxSize = maxSize;
    }

    public String getIsResize() {
        return isResize;
    }

    public void setIsResize(String isResize) {
        this.isResize = isResize;
    }

    public String getReSizeLen() {
        return reSizeLen;
    }

    public void setReSizeLen(String reSizeLen) {
        this.reSizeLen = reSizeLen;
    }

    public String getImgScale() {
        return imgScale;
    }

    public void setImgScale(String imgScale) {
        this.imgScale = imgScale;
    }
}
