/*
 * Immutable holder of one incentive's code, name, value and time, with a one-line text form for
 * logs.
 */
package com.solrodex.smap.entity;

/** An incentive not yet sent to the server. */
public class IncentiveItem {

    private final String code;
    private final String name;
    private final String value;
    /**
     * Boxed, so it may be null; toString then prints "null" in its place.
     */
    private final Long time;

    public IncentiveItem(String code, String name, String value, Long time) {
        this.code = code;
        this.name = name;
        this.value = value;
        this.time = time;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public Long getTime() {
        return time;
    }

    @Override
    public String toString() {
        // Fields are joined by single spaces, as in "c1 name 5 1700".
        return code + " " + name + " " + value + " " + time;
    }
}
