/*
 * XML element personRegion with one optional PersonRegionValue child and an optional supportKey
 * attribute.
 */
package com.v2.settings.bean;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "personRegion", strict = false)
public class PersonRegion extends BaseSettingAttribute {
    /**
     * The element name defaults to the field name regions, so renaming the field changes the XML
     * that is read and written.
     */
    @Element(required = false)
    private PersonRegionValue regions;

    @Attribute(name = "supportKey", required = false)
    private String supportKey;

    public String getSupportKey() {
        return supportKey;
    }

    public void setSupportKey(String supportKey) {
        this.supportKey = supportKey;
    }

    public PersonRegionValue getRegions() {
        return regions;
    }

    public void setRegions(PersonRegionValue regions) {
        this.regions = regions;
    }
}
