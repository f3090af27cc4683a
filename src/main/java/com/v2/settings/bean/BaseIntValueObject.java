/*
 * Base for settings whose XML element text is an integer. It adds an optional supportKey attribute
 * beside the support field inherited from BaseSettingAttribute.
 */
package com.v2.settings.bean;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

public class BaseIntValueObject extends BaseSettingAttribute {

    /**
     * Boxed Integer, so an unset value can be null rather than zero.
     */
    @Text(required = false)
    private Integer value;
    @Attribute(name = "supportKey", required = false)
    private String supportKey;

    public Integer getValue() {
        return value;
    }

    public void setValue(Integer value) {
        this.value = value;
    }

    public String getSupportKey() {
        return supportKey;
    }

    public void setSupportKey(String supportKey) {
        this.supportKey = supportKey;
    }

    /**
     * toString prints value, the inherited support and supportKey.
     */
    @Override
    public String toString() {
        return "BaseIntValueObject{" +
                "value=" + value +
                ", support=" + support +
                ", supportKey='" + supportKey + '\'' +
                '}';
    }
}
