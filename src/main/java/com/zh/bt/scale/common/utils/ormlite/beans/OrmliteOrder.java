/*
 * ORMLite entity for a saved weighing order, mapping each annotated field to a column of
 * orderTable. The order key is assigned by the database on insert. Everything shown to users,
 * including date, time and weight, is stored as text. A check flag that is not stored lets list
 * screens mark rows without touching the table.
 */
package com.zh.bt.scale.common.utils.ormlite.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * One row per saved weighing. OrmliteOrderDao reads "select *" by column position, so the
 * database fields stay declared in alphabetical order.
 */
@DatabaseTable(tableName = "orderTable")
public class OrmliteOrder implements Serializable {

    @DatabaseField()
    private String date;        //日期
    @DatabaseField()
    private String id;          //设备名称
    @DatabaseField()
    private String name;        //货物名称
    /**
     * The database assigns this on insert; a new object holds 0 until it is created through a DAO.
     */
    @DatabaseField(generatedId = true)
    private int orderId;        //主键，id自增
    @DatabaseField()
    private String recipient;   //收货人
    @DatabaseField()
    private String sender;      //发货人
    @DatabaseField()
    private String time;        //时间
    /**
     * Numeric time kept next to the text date and time, which suits sorting and range queries
     * where the strings would not.
     */
    @DatabaseField()
    private long timestamp;     //时间戳
    /**
     * Unit code; ExcelOptUtils.getUnit turns it into a unit name and shows any unknown code as kg.
     */
    @DatabaseField()
    private int unit;           //单位
    @DatabaseField()
    private String weigher;     //司磅员
    /**
     * Weight is text, so it is written out exactly as stored, and any arithmetic must parse it
     * first.
     */
    @DatabaseField()
    private String weight;      //重量

    /**
     * Not annotated, so it is never stored and reads back as false after a database load.
     */
    private boolean check;      //列表中是否选中

    public OrmliteOrder() {
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public String getRecipient() {
        return recipient;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public String getWeigher() {
        return weigher;
    }

    public void setWeigher(String weigher) {
        this.weigher = weigher;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
