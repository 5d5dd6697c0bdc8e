package com.mimevel.entity;

import java.io.Serializable;

/**
 * Plan of one weekday: four steps of hour, minute and target temperature. Sent as
 * ModifyPlanInfo.schema and received in DevicePlan.schema_data; Serializable because it is passed
 * in an Intent extra. Not the same class as com.mimevel.frame.PlanModel.
 */
public class PlanModel implements Serializable {

    /** Hour of step 1. */
    private int hour1;
    /** Minute of step 1. */
    private int minute1;
    /** Target temperature of step 1. */
    private float temperature1;
    /** Hour of step 2. */
    private int hour2;
    /** Minute of step 2. */
    private int minute2;
    /** Target temperature of step 2. */
    private float temperature2;
    /** Hour of step 3. */
    private int hour3;
    /** Minute of step 3. */
    private int minute3;
    /** Target temperature of step 3. */
    private float temperature3;
    /** Hour of step 4. */
    private int hour4;
    /** Minute of step 4. */
    private int minute4;
    /** Target temperature of step 4. */
    private float temperature4;
    /** Client-only text shown while a plan is copied to other days; not part of the server data. */
    private String copyState;

    /**
     * Hours and minutes are plain ints with no range check here. An unset step reads as 00:00.
     * Example: hour1 = 6, minute1 = 30, temperature1 = 21.5 is a step at 06:30 with 21.5.
     */
    public int getHour1() {
        return hour1;
    }

    public void setHour1(int hour1) {
        this.hour1 = hour1;
    }

    public int getMinute1() {
        return minute1;
    }

    public void setMinute1(int minute1) {
        this.minute1 = minute1;
    }

    /**
     * An unset temperature reads as 0.0, not as "no step".
     */
    public float getTemperature1() {
        return temperature1;
    }

    public void setTemperature1(float temperature1) {
        this.temperature1 = temperature1;
    }

    /**
     * The four steps are separate fields, not a list, so a fifth step would need new fields here
     * and in the server data.
     */
    public int getHour2() {
        return hour2;
    }

    public void setHour2(int hour2) {
        this.hour2 = hour2;
    }

    public int getMinute2() {
        return minute2;
    }

    public void setMinute2(int minute2) {
        this.minute2 = minute2;
    }

    public float getTemperature2() {
        return temperature2;
    }

    public void setTemperature2(float temperature2) {
        this.temperature2 = temperature2;
    }

    /**
     * Step 3 has the same defaults as step 1: 0 for hour and minute, 0.0 for temperature.
     */
    public int getHour3() {
        return hour3;
    }

    public void setHour3(int hour3) {
        this.hour3 = hour3;
    }

    public int getMinute3() {
        return minute3;
    }

    public void setMinute3(int minute3) {
        this.minute3 = minute3;
    }

    public float getTemperature3() {
        return temperature3;
    }

    public void setTemperature3(float temperature3) {
        this.temperature3 = temperature3;
    }

    /**
     * Step 4 has the same defaults as step 1: 0 for hour and minute, 0.0 for temperature.
     */
    public int getHour4() {
        return hour4;
    }

    public void setHour4(int hour4) {
        this.hour4 = hour4;
    }

    public int getMinute4() {
        return minute4;
    }

    public void setMinute4(int minute4) {
        this.minute4 = minute4;
    }

    public float getTemperature4() {
        return temperature4;
    }

    public void setTemperature4(float temperature4) {
        this.temperature4 = temperature4;
    }

    /**
     * Null until the client sets it. It is never filled from the server.
     */
    public String getCopyState() {
        return copyState;
    }

    public void setCopyState(String copyState) {
        this.copyState = copyState;
    }
}
