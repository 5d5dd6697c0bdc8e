/*
 * Serializable record for one device, holding identity, location, sharing, gateway, switch and
 * reading fields. It also has a switchList of further MyDeviceBean objects, so records can nest.
 * Every accessor reads or writes one field with no checks or conversion, and the mixed order of
 * field declarations among the accessors has no effect on behaviour. Numeric and boolean fields
 * default to 0 or false, so an unset value cannot be told apart from a real zero or false.
 */
package com.mimevel.entity;

import java.io.Serializable;
import java.util.List;

public class MyDeviceBean implements Serializable {

    private String device_id;
    private String device_type;
    /**
     * A float, so power values may carry fractions; no unit is applied here.
     */
    private float rate_power;
    private String model_name;
    private String location;
    private String is_share;
    private String user_id;
    private String wifi_name;

    public int getTrip_time() {
        return trip_time;
    }

    public void setTrip_time(int trip_time) {
        this.trip_time = trip_time;
    }

    private int trip_time;
    private String gate_ip;

    public String getGate_ip() {
        return gate_ip;
    }

    public void setGate_ip(String gate_ip) {
        this.gate_ip = gate_ip;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSwitch_type() {
        return switch_type;
    }

    public void setSwitch_type(String switch_type) {
        this.switch_type = switch_type;
    }

    private int id;

    public List<MyDeviceBean> getSwitchList() {
        return switchList;
    }

    public void setSwitchList(List<MyDeviceBean> switchList) {
        this.switchList = switchList;
    }

    /**
     * Holds child records of the same type. Java serialization writes the whole nested tree, so
     * any list placed here must itself be serializable, as ArrayList is.
     */
    private List<MyDeviceBean> switchList;

    public String getGate_id() {
        return gate_id;
    }

    public void setGate_id(String gate_id) {
        this.gate_id = gate_id;
    }

    public int getSwitch_index() {
        return switch_index;
    }

    public void setSwitch_index(int switch_index) {
        this.switch_index = switch_index;
    }

    public int getDevice_index() {
        return device_index;
    }

    public void setDevice_index(int device_index) {
        this.device_index = device_index;
    }

    private int device_index;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    private int status;

    /**
     * Read through is_online(), which has no get or is prefix, while the setter is setIs_online.
     */
    public boolean is_online() {
        return is_online;
    }

    public void setIs_online(boolean is_online) {
        this.is_online = is_online;
    }

    private boolean is_online;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    private String tag;

    public float getTemperature() {
        return temperature;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    /**
     * A float, unlike the int status and on_off fields; nothing here limits its range.
     */
    private float temperature;

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    private String model;

    public int getOn_off() {
        return on_off;
    }

    public void setOn_off(int on_off) {
        this.on_off = on_off;
    }

    /**
     * An int, so any value is accepted; nothing restricts it to 0 and 1.
     */
    private int on_off;

    public String getWifi_name() {
        return wifi_name;
    }

    public void setWifi_name(String wifi_name) {
        this.wifi_name = wifi_name;
    }

    /**
     * gate_id and gate_ip are separate fields, each set on its own.
     */
    private String gate_id;
    private int switch_index;
    private String switch_type;

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getDevice_type() {
        return device_type;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public float getRate_power() {
        return rate_power;
    }

    public void setRate_power(float rate_power) {
        this.rate_power = rate_power;
    }

    public String getModel_name() {
        return model_name;
    }

    public void setModel_name(String model_name) {
        this.model_name = model_name;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getIs_share() {
        return is_share;
    }

    public void setIs_share(String is_share) {
        this.is_share = is_share;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }


}
