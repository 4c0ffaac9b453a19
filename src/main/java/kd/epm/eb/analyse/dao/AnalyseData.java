/*
 * Holds one result row: a fixed key, a row value set during the run and, for analysis rows, a
 * fixed-size array that the executes write by column index.
 */
package kd.epm.eb.analyse.dao;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * One result row: its key, the row value and the values of the analyse columns, indexed by column
 * number.
 */
public class AnalyseData implements Serializable {
    private static final long serialVersionUID = -3206480164733052962L;

    private final AnalyseDataKey key;

    private Object value = null;

    /**
     * Null for query-only rows, which carry no analyse columns.
     */
    private final Object[] values;

    public AnalyseData(@NotNull AnalyseDataKey key) {
        this.key = key;
        this.values = null;
    }

    /**
     * The size must exceed the highest column index, because setValue(int, Object) writes straight
     * into the array.
     */
    public AnalyseData(@NotNull AnalyseDataKey key, int size) {
        this.key = key;
        this.values = new Object[size];
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Object[] getValues() {
        return values;
    }

    public void setValue(int index, Object value) {
        values[index] = value;
    }
}
