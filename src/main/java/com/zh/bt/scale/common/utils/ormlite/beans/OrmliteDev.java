/*
 * Entity for one row of the device table: a generated integer id plus the device name, MAC
 * address, default name and type, all held as strings. It is Serializable so that deepClone can
 * copy it through Java serialization.
 */
package com.zh.bt.scale.common.utils.ormlite.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

@DatabaseTable(tableName = "devsTable")
public class OrmliteDev implements Serializable {
    /**
     * Assigned by the database on insert; an object built in code keeps 0 until the Dao's create
     * fills it in.
     */
    @DatabaseField(generatedId = true)
    private int id;        //主键，id自增


    @DatabaseField()
    private String devName;       //设备名称
    @DatabaseField()
    private String macAddr;      //设备地址
    @DatabaseField()
    private String defName;      //默认设备名称
    @DatabaseField()
    private String devType;      //设备类型

    /**
     * The id stays 0 here, so a later create lets the database assign it.
     */
    public OrmliteDev(String devName, String macAddr, String defName, String devType) {
        this.devName = devName;
        this.macAddr = macAddr;
        this.defName = defName;
        this.devType = devType;
    }

    /**
     * No-argument constructor that OrmLite uses to build instances from query rows.
     */
    public OrmliteDev() {
    }

    public String getDevName() {
        return devName;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public String getMacAddr() {
        return macAddr;
    }

    public void setMacAddr(String macAddr) {
        this.macAddr = macAddr;
    }

    public String getDefName() {
        return defName;
    }

    public void setDefName(String defName) {
        this.defName = defName;
    }

    public String getDevType() {
        return devType;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }

    /**
     * Copies the object by writing it to an in-memory byte stream and reading it back, so the copy
     * has the same id and field values but shares no references. Any exception is printed and null
     * is returned; callers cast the result.
     */
    public Object deepClone() {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // 将对象写到流里
            ObjectOutputStream oo = new ObjectOutputStream(bos);
            oo.writeObject(this);
            // 从流里读出来
            ByteArrayInputStream bi = new ByteArrayInputStream(bos.toByteArray());
            ObjectInputStream oi = new ObjectInputStream(bi);
            return (oi.readObject());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
