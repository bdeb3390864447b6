/*
 * Holds the name to send: setName stores it and returns this, and getName reads it back, returning
 * null until it is set.
 */
package dji.midware.data.model.P3;

import dji.midware.data.manager.P3.DataBase;

/**
 * Sets the aircraft's name.
 */
public class DataFlycSetPlaneName extends DataBase {

    private String name;

    public DataFlycSetPlaneName setName(String name) {
        this.name = name;
        return this;
    }

    public String getName() {
        return name;
    }
}
