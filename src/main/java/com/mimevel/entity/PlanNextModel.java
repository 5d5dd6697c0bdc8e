/*
 * Holds an hour, a minute and a float temperature. The setters store values without range checks,
 * so an hour of 25 or a negative minute is kept as given.
 */
package com.mimevel.entity;

public class PlanNextModel {

    private int Hour;
    private int Minute;
    private float Temperature;


    public int getHour() {
        return Hour;
    }

    public void setHour(int hour) {
        Hour = hour;
    }

    public int getMinute() {
        return Minute;
    }

    public void setMinute(int minute) {
        Minute = minute;
    }

    public float getTemperature() {
        return Temperature;
    }

    public void setTemperature(float temperature) {
        Temperature = temperature;
    }
}
