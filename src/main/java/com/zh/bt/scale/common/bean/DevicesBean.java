/*
 * Plain holder for one device-list entry: display name, address and a type string that tells
 * scales from printers.
 */
package com.zh.bt.scale.common.bean;

/**
 * 设备列表中的一项：秤（btScale）或打印机（btprintf）
 */
public class DevicesBean {
    private String name;
    private String address;
    /**
     * Any string is accepted here; nothing limits it to the two values named above.
     */
    private String type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
