// Stand-in for the Baidu location SDK (not served by any registry): the options are kept, none
// changes the position that LocationClient reports.
package com.baidu.location;

/**
 * Holds location request settings as public fields that the setters overwrite unchecked.
 */
public class LocationClientOption {

    public String coorType = "bd09ll";
    public boolean openGps;
    public boolean needAddress;
    public boolean locationNotify;

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setLocationNotify(boolean locationNotify) {
        this.locationNotify = locationNotify;
    }
}
