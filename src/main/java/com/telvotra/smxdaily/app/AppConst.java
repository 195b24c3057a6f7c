package com.telvotra.smxdaily.app;

import java.util.Arrays;
import java.util.List;

public class AppConst {

    /**
     * The papers of the paper tab, in tab order; a paper's position plus one is its id at the portal.
     */
    public static List<String> getPaperLists() {
        // Order sets the ids: position plus one, so "三门峡日报" is paper 1. Reordering changes the id
        // each name is sent with.
        return Arrays.asList("三门峡日报", "西部晨风", "黄河时报");
    }
}
