/*
 * ORMLite entity that keeps one saved print layout as text in printInfoTable, under a
 * database-assigned key.
 */
package com.zh.bt.scale.common.utils.ormlite.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A saved print layout: type is "ticket" or "label", info the serialized list of TextViewBean.
 */
@DatabaseTable(tableName = "printInfoTable")
public class OrmlitePrintInfo {

    /**
     * Has no setter; ORMLite fills it on insert and on read.
     */
    @DatabaseField(generatedId = true)
    private int id;        //主键，id自增
    @DatabaseField()
    private String type;   //格式类型
    /**
     * Stored as a single text column, so the whole layout is written and read in one piece.
     */
    @DatabaseField()
    private String info;   //格式内容

    public OrmlitePrintInfo() {
    }

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
