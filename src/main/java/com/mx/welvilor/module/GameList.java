package com.mx.welvilor.module;

import java.util.List;

/**
 * One page of the H5 games.
 */
public class GameList {
    public List<H5Game> games;
    public String next;
}
