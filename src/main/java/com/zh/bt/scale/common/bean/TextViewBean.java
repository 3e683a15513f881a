/*
 * Describes one line of a printable ticket or label layout: its caption, order number, content and
 * display switches. It implements Serializable so lists of these can be written out with Java
 * serialization. copy lets an edited instance overwrite an existing one field by field.
 */
package com.zh.bt.scale.common.bean;

import java.io.Serializable;

/**
 * 小票或标签格式中的一项：标题、编号、内容、是否打印、可否删除、可否编辑、是否打印标题、
 * 字号、对齐方式、是否加粗
 */
public class TextViewBean implements Serializable {
    private String text;
    private int number;
    private String value;
    private boolean check;
    private boolean delete;
    private boolean edit;
    private boolean showtitle;
    /**
     * size and location are plain ints whose meaning belongs to the printing code; no range is
     * checked here.
     */
    private int size;
    private int location;
    /**
     * bold has a getter but no setter, so it is fixed by the full constructor or by copy.
     */
    private boolean bold;

    /**
     * Leaves strings null, numbers 0 and flags false, to be filled in by setters.
     */
    public TextViewBean() {
    }

    public TextViewBean(String text, int number, String value, boolean check, boolean delete,
                        boolean edit, boolean showtitle, int size, int location, boolean bold) {
        this.text = text;
        this.number = number;
        this.value = value;
        this.check = check;
        this.delete = delete;
        this.edit = edit;
        this.showtitle = showtitle;
        this.size = size;
        this.location = location;
        this.bold = bold;
    }

    /**
     * Overwrites all ten fields with those of bean while keeping this object's identity, so
     * references held elsewhere see the new values; bean must not be null.
     */
    public void copy(TextViewBean bean) {
        text = bean.text;
        number = bean.number;
        value = bean.value;
        check = bean.check;
        delete = bean.delete;
        edit = bean.edit;
        showtitle = bean.showtitle;
        size = bean.size;
        location = bean.location;
        bold = bean.bold;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public boolean isDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    public boolean isEdit() {
        return edit;
    }

    public void setEdit(boolean edit) {
        this.edit = edit;
    }

    public boolean isShowtitle() {
        return showtitle;
    }

    public void setShowtitle(boolean showtitle) {
        this.showtitle = showtitle;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getLocation() {
        return location;
    }

    public void setLocation(int location) {
        this.location = location;
    }

    public boolean isBold() {
        return bold;
    }
}
