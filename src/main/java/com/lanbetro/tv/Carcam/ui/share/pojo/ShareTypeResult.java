/*
 * A bean with a public no-argument constructor and a getter and setter for data, the shape a JSON
 * binder fills by property; data stays null when the answer lacks it.
 */
package com.lanbetro.tv.Carcam.ui.share.pojo;

import com.lanbetro.tv.Carcam.ui.share.adapter.SquareType;

import java.util.List;

/**
 * Answer of the server's square/types: {"data":[{"id":1,"name":"Roads"}, ...]}.
 */
public class ShareTypeResult {
    private List<SquareType> data;

    public ShareTypeResult() {
    }

    public List<SquareType> getData() {
        return data;
    }

    public void setData(List<SquareType> data) {
        this.data = data;
    }
}
