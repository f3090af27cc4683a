/*
 * XML element cruisePoint with an optional pst string element and an optional Points child, plus
 * inherited support data; each absent child stays null.
 */
package com.v2.settings.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "cruisePoint", strict = false)
public class CruisePoint extends BaseSettingAttribute {

    @Element(required = false)
    private String pst;
    @Element(required = false)
    private Points points;

    public String getPst() {
        return pst;
    }

    public void setPst(String pst) {
        this.pst = pst;
    }

    public Points getPoints() {
        return points;
    }

    public void setPoints(Points points) {
        this.points = points;
    }
}
