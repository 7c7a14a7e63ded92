package com.zenribex.nas.model;

import java.io.Serializable;

/**
 * A phone area: area holds the dialling code, msg the country name.
 */
public class AreasBean implements Serializable {

    private String area;
    private String msg;

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
