/*
 * Holds one device's name, OS type and description for a selectable list, and picks an icon file
 * name from the OS type when constructed.
 */
package com.garsadex.sdk.auth.trustterminal.bean;

import java.util.Locale;

public class DeviceItem {
    public String name;
    public String osType;
    public String description;
    public String iconName;
    public final String platform = "android";
    //是否选中
    public boolean selected = false;

    public DeviceItem(String name, String osType, String description) {
        this.name = name;
        this.osType = osType;
        this.description = description;
        // The comparison uses Locale.ROOT, so "Android" and "ANDROID" both match whatever the
        // device locale is. Any other value, including an empty one, gets the iPhone icon. A null
        // osType throws NullPointerException.
        switch (osType.toLowerCase(Locale.ROOT)) {
            case "android":
                iconName = "android.png";
                break;
            default:
                iconName = "iphone.png";
                break;
        }
    }

    public String getDescription() {
        return this.description;
    }

    public String getName() {
        return name;
    }

    public String getIconName() {
        return iconName;
    }

    public String getOsType() {
        return this.osType;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
