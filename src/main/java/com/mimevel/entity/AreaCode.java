package com.mimevel.entity;

import java.io.Serializable;

/**
 * Country calling code read from the area-code SQLite table. Serializable because the picked entry
 * is returned in an Intent extra.
 */
public class AreaCode implements Serializable {

    /** Country or region name as stored in the table. */
    private String country;
    /** Pinyin spelling of the name; its first letter drives sorting and the index bar. */
    private String pinyin;
    /** International dialling code without the plus sign. */
    private int code;

    /**
     * Values are stored as given, with no trimming or checks.
     */
    public AreaCode(String country, String pinyin, int code) {
        this.country = country;
        this.pinyin = pinyin;
        this.code = code;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPinyin() {
        return pinyin;
    }

    /**
     * A null or empty pinyin has no first letter, so the entry cannot be sorted or indexed by it.
     */
    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public int getCode() {
        return code;
    }

    /**
     * As an int, the code cannot keep a leading plus sign or leading zeros.
     */
    public void setCode(int code) {
        this.code = code;
    }
}
