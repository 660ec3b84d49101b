/*
 * Groups search track items under an id and keeps mostCount as a string.
 */
package com.mx.welvilor.module;

import java.util.ArrayList;

public class SearchTrackInfo {
    public String id;
    public String mostCount;
    public ArrayList<SearchTrackItem> items;
}
