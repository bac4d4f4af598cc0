package com.lanbetro.tv.Carcam.ui.share.pojo;

import java.util.List;

/**
 * Answer of the server's square/top: {"data":[ShareTop, ...]}.
 */
public class SquareShareResult {
    public List<ShareTop> data;

    public SquareShareResult() {
    }
}
