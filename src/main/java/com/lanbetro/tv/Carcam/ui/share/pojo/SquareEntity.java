package com.lanbetro.tv.Carcam.ui.share.pojo;

import java.io.Serializable;

/**
 * One square entry of a type (classid), from the server's square/list. Serializable because the
 * square lists travel in a Bundle.
 */
public class SquareEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public int id;
    public int classid;
    public String title;
    public String img;
    public String author;

    public SquareEntity() {
    }

    public int getClassid() {
        return classid;
    }
}
