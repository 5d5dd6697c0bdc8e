/*
 * Groups four ArrayLists of MPAndroidChart Entry points, named for current temperature, target
 * temperature, power and kWh. Each setter keeps the list it is given by reference, and each getter
 * returns that same list, so edits made through either side are shared.
 */
package com.mimevel.entity;

import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;

public class MyHistory {
    private ArrayList<Entry> curTempList;

    public ArrayList<Entry> getCurTempList() {
        return curTempList;
    }

    public void setCurTempList(ArrayList<Entry> curTempList) {
        this.curTempList = curTempList;
    }

    public ArrayList<Entry> getTargetTempList() {
        return targetTempList;
    }

    public void setTargetTempList(ArrayList<Entry> targetTempList) {
        this.targetTempList = targetTempList;
    }

    public ArrayList<Entry> getPowerList() {
        return powerList;
    }

    public void setPowerList(ArrayList<Entry> powerList) {
        this.powerList = powerList;
    }

    public ArrayList<Entry> getKwhList() {
        return kwhList;
    }

    public void setKwhList(ArrayList<Entry> kwhList) {
        this.kwhList = kwhList;
    }

    /**
     * Declared after the accessors; each stays null until its setter runs.
     */
    private ArrayList<Entry> targetTempList;
    private ArrayList<Entry> powerList;
    private ArrayList<Entry> kwhList;

}
