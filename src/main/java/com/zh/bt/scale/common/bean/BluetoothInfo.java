/*
 * Mutable record for one device link, grouping its identity, GATT handle, write characteristic and
 * state flags so they travel together. It has no logic of its own; every field holds just what its
 * last setter stored, and is null, 0 or false before that.
 */
package com.zh.bt.scale.common.bean;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * 一个 BLE 连接的状态：地址、GATT、写特征值、连接状态与是否在线
 */
public class BluetoothInfo {
    private String id;
    private String address;
    private BluetoothGatt bluetoothGatt;
    /**
     * Characteristic for outgoing writes, kept beside its GATT so both are found from one record.
     */
    private BluetoothGattCharacteristic writeCharacter;
    private int connectionState;
    /**
     * Stored independently of connectionState; setting one never changes the other.
     */
    private boolean online;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public BluetoothGatt getBluetoothGatt() {
        return bluetoothGatt;
    }

    public void setBluetoothGatt(BluetoothGatt bluetoothGatt) {
        this.bluetoothGatt = bluetoothGatt;
    }

    public BluetoothGattCharacteristic getWriteCharacter() {
        return writeCharacter;
    }

    public void setWriteCharacter(BluetoothGattCharacteristic writeCharacter) {
        this.writeCharacter = writeCharacter;
    }

    public int getConnectionState() {
        return connectionState;
    }

    public void setConnectionState(int connectionState) {
        this.connectionState = connectionState;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }
}
