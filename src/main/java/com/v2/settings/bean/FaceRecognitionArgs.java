/*
 * XML element faceRecognitionArgs, wrapping one FaceArgs child named args and an optional
 * supportKey attribute, on top of the inherited support data.
 */
package com.v2.settings.bean;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "faceRecognitionArgs", strict = false)
public class FaceRecognitionArgs extends BaseSettingAttribute {

    /**
     * Null when no args child is present, so check it before reading any threshold.
     */
    @Element(name = "args", required = false)
    private FaceArgs args;

    @Attribute(name = "supportKey", required = false)
    private String supportKey;

    public FaceArgs getArgs() {
        return args;
    }

    public void setArgs(FaceArgs args) {
        this.args = args;
    }

    public String getSupportKey() {
        return supportKey;
    }

    public void setSupportKey(String supportKey) {
        this.supportKey = supportKey;
    }
}
