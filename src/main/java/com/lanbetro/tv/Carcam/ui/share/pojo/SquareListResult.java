package com.lanbetro.tv.Carcam.ui.share.pojo;

import java.util.List;

/**
 * Answer of the server's square/list: {"data":{"page":1,"total":N,"list":[SquareEntity, ...]}}.
 */
public class SquareListResult {
    private ListData data;

    public SquareListResult() {
    }

    public ListData getData() {
        return data;
    }

    public void setData(ListData data) {
        this.data = data;
    }

    /** One page of entries of a type. */
    public static class ListData {
        public int page;
        public int total;
        public List<SquareEntity> list;

        public ListData() {
        }
    }
}
