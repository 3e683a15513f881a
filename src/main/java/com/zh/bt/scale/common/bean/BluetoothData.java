/*
 * Holds one scan result for a BLE device: its name, address, signal strength and advertisement
 * text.
 */
package com.zh.bt.scale.common.bean;

/**
 * 扫描到的蓝牙设备：名称、地址、信号强度与广播数据
 */
public class BluetoothData {
    private String name;
    private String macaddr;
    private int rssi;
    private String adv;

    public BluetoothData(String name, String macaddr, int rssi, String adv) {
        this.name = name;
        this.macaddr = macaddr;
        this.rssi = rssi;
        this.adv = adv;
    }

    public String getName() {
        return name;
    }

    public String getMacaddr() {
        return macaddr;
    }

    public int getRssi() {
        return rssi;
    }

    /**
     * Signal strength is the only field with a setter, so a repeated sighting of the same device
     * can refresh it in place.
     */
    public void setRssi(int rssi) {
        this.rssi = rssi;
    }
}
