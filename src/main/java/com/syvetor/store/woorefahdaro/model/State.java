package com.syvetor.store.woorefahdaro.model;

import java.util.List;

/**
 * A province of Iran: its state code, its name and, for some, the cities to choose from.
 */
public class State {

    private String id;
    private String name;
    private List<String> cities;

    public String getId() {
        return id;
    }

    public List<String> getCities() {
        return cities;
    }

    /**
     * The spinner shows this.
     */
    @Override
    public String toString() {
        return name;
    }
}
