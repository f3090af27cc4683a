/*
 * Base for settings whose XML element text is a string, such as AlarmLight and IccidSIM. It adds
 * an optional supportKey attribute beside the support field inherited from BaseSettingAttribute.
 */
package com.v2.settings.bean;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

public class BaseStringValueObject extends BaseSettingAttribute {

    /**
     * Text content is optional, so value can be null and callers should check it before use.
     */
    @Text(required = false)
    private String value;
    @Attribute(name = "supportKey", required = false)
    private String supportKey;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getSupportKey() {
        return supportKey;
    }

    public void setSupportKey(String supportKey) {
        this.supportKey = supportKey;
    }

    /**
     * Wraps value, support and supportKey in quotes, so a null field prints as 'null'.
     */
    @Override
    public String toString() {
        return "BaseStringValueObject{" +
                "value='" + value + '\'' +
                ", support='" + support + '\'' +
                ", supportKey='" + supportKey + '\'' +
                '}';
    }
}
