/*
 * XML element motionRegions, holding a list of motionRegion entries and an optional supportKey
 * attribute beside the inherited support data.
 */
package com.v2.settings.bean;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "motionRegions", strict = false)
public class MotionRegions extends BaseSettingAttribute {

    /**
     * inline=true puts each motionRegion directly under motionRegions with no wrapping list
     * element. SettingsClient refuses to send a motion-region update when this list is null or
     * empty.
     */
    @ElementList(entry = "motionRegion", inline = true, required = false)
    private List<MotionRegionValue> value;

    @Attribute(name = "supportKey", required = false)
    private String supportKey;

    public String getSupportKey() {
        return supportKey;
    }

    public void setSupportKey(String supportKey) {
        this.supportKey = supportKey;
    }

    public List<MotionRegionValue> getValue() {
        return value;
    }

    public void setValue(List<MotionRegionValue> value) {
        this.value = value;
    }
}
