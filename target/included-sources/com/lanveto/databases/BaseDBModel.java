package com.lanveto.databases;

/**
 * Base for stored rows. _id stays -1 until a row read from the table sets it, so a negative _id
 * means the model has no row yet.
 */
public class BaseDBModel {
    @DBColumn(describe = "PRIMARY KEY AUTOINCREMENT")
    private int _id = -1;

    public int get_id() {
        return _id;
    }

    public void set_id(int id) {
        this._id = id;
    }

}
