package com.zenribex.txtviewer.db;

import java.io.Serializable;

/**
 * A book handed to ReadActivity: its shown name and the path of its text file.
 */
public class BookList implements Serializable {

    private int id;
    private String bookname;
    private String bookpath;

    public void setId(int id) {
        this.id = id;
    }

    public String getBookname() {
        return bookname;
    }

    public void setBookname(String bookname) {
        this.bookname = bookname;
    }

    public String getBookpath() {
        return bookpath;
    }

    public void setBookpath(String bookpath) {
        this.bookpath = bookpath;
    }
}
