/*
 * A channel row in the xUtils3 database. Each annotated field maps to the column named beside it,
 * and rowId is the table's key.
 */
package com.telvotra.smxdaily.pojo;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A news channel (portal category); stored in the xUtils3 database.
 */
@Table(name = "channel")
public class ChannelItem {
    /**
     * isId makes rowId the primary key, so id is an ordinary column next to it.
     */
    @Column(name = "rowId", isId = true)
    private int rowId;
    @Column(name = "id")
    private int id;
    @Column(name = "name")
    private String name;
    /**
     * The channel's order value, read and written as a plain int with no checks.
     */
    @Column(name = "orderId")
    private int orderId;
    /**
     * Stored as an int rather than a boolean, and setSelected is the only accessor for it.
     */
    @Column(name = "selected")
    private int selected;
    @Column(name = "code")
    private String code;

    public int getId() {
        return id;
    }

    public void setId(int id) {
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

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
