/*
 * Group of files sharing one date label, sortable so that groups with later dates come first.
 */
package com.zenribex.nas.model;

import com.zenribex.dmcsdk.model.DMFile;

import java.util.ArrayList;
import java.util.List;

public class PicGroup implements Comparable<PicGroup>{

    public List<DMFile> list = new ArrayList<>();
    public int unitId;
    public int unitGroupId;
    public String date = "";

    public PicGroup() { }

    public PicGroup(ArrayList<DMFile> list, String date) {
        this.list = list;
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Compares the part of each date before the first space as dash-separated numbers, larger
     * first: "5-3-1 x" against "5-4-0 y" gives 1, so this group sorts after. Both dates need a
     * space, numeric parts, and another needs at least as many parts.
     */
    @Override
    public int compareTo(PicGroup another) {
        // Stays 0 when every part matches, so equal dates keep their relative order under a stable
        // sort.
        int ret = 0;
        String data = date.substring(0, date.indexOf(" "));
        String data2 = another.date.substring(0, another.date.indexOf(" "));
        String[] date1 = data.split("-");
        String[] date2 = data2.split("-");
        for (int i=0; i<date1.length; i++) {
            int a = Integer.parseInt(date1[i]);
            int b = Integer.parseInt(date2[i]);
            if (a > b) {
                ret = -1;
                break;
            } else if (a < b) {
                ret = 1;
                break;
            }
        }

        return ret;
    }

}
