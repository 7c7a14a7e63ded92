package com.zenribex.nas.model;

/**
 * The phone's battery state: charging or not, and the level in percent.
 */
public class PhonePower {

    private boolean charge;

    private int power;

    public PhonePower(boolean charge, int power) {
        this.charge = charge;
        this.power = power;
    }

    public boolean isCharge() {
        return charge;
    }

    public int getPower() {
        return power;
    }
}
