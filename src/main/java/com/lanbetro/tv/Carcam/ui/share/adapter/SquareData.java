package com.lanbetro.tv.Carcam.ui.share.adapter;

import com.lanbetro.tv.Carcam.ui.share.pojo.SquareEntity;

import java.io.Serializable;
import java.util.List;

/**
 * One row of the square list: a type and the entries shown under it. Serializable because the
 * lists travel in a Bundle.
 */
public class SquareData implements Serializable {
    private static final long serialVersionUID = 1L;

    public int typeid;
    public String typeName;
    public List<SquareEntity> squareEntities;
}
