package kd.bos.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the platform's SQL builder: SQL text with its "?" parameters in order.
 */
public class SqlBuilder {
    private final StringBuilder sql = new StringBuilder();
    private final List<Object> params = new ArrayList<>();

    public void append(String sql, Object... params) {
        this.sql.append(sql);
        this.params.addAll(Arrays.asList(params));
    }

    /**
     * Appends "field IN (?, ...) " with one parameter a value.
     */
    public void appendIn(String field, Object[] values) {
        sql.append(field).append(" IN (").append(String.join(", ", Collections.nCopies(values.length, "?")))
                .append(") ");
        params.addAll(Arrays.asList(values));
    }

    public String getSql() {
        return sql.toString();
    }

    public List<Object> getParams() {
        return params;
    }
}
