/*
 * Holds one entry of the server's device list. JsonUtils.parseHwList sets all eight fields from
 * one results entry, and fills each *_local field from the matching URL through localPath.
 */
package com.lanbetro.tv.Carcam.common.bean;

/** A camera model from the server's device list: its name, icon and help pictures (URL and local file). */
public class DeviceInfo {
    /**
     * In entries built by parseHwList, objectName, name and icon are never null. The help URLs may
     * be null, and then so are their local paths.
     */
    private String objectName, name, icon, icon_local, cnhelp, cnhelp_local, enhelp, enhelp_local;

    public String getObjectName() { return objectName; }
    public void setObjectName(String objectName) { this.objectName = objectName; }
    public String get_name() { return name; }
    public void set_name(String name) { this.name = name; }
    public String get_icon() { return icon; }
    public void set_icon(String icon) { this.icon = icon; }
    /**
     * The query and fragment are cut off first. An icon ending in /img/car.png?v=2 maps to
     * CONFIG_ICONPATH + "car.png".
     */
    public String get_icon_local() { return icon_local; }
    public void set_icon_local(String icon_local) { this.icon_local = icon_local; }
    public String get_cnhelp() { return cnhelp; }
    public void set_cnhelp(String cnhelp) { this.cnhelp = cnhelp; }
    public String get_cnhelp_local() { return cnhelp_local; }
    public void set_cnhelp_local(String cnhelp_local) { this.cnhelp_local = cnhelp_local; }
    public String get_enhelp() { return enhelp; }
    public void set_enhelp(String enhelp) { this.enhelp = enhelp; }
    public String get_enhelp_local() { return enhelp_local; }
    public void set_enhelp_local(String enhelp_local) { this.enhelp_local = enhelp_local; }
}
