package com.lanbetro.tv.Carcam.ui.share.adapter;

import java.io.Serializable;

/**
 * A square type (category), one entry of the server's square/types "data" array.
 */
public class SquareType implements Serializable {
    private static final long serialVersionUID = 1L;

    public int id;
    public String name;

    public SquareType() {
    }
}
