package kd.epm.eb.common.olapdao;

import java.util.Iterator;

/**
 * Stand-in for the EPM library's OLAP reader: the rows of one query, read once.
 */
public class BgmdOlapReader implements AutoCloseable {
    private final Iterator<Object[]> rows;

    public BgmdOlapReader(Iterator<Object[]> rows) {
        this.rows = rows;
    }

    public boolean hasNext() {
        return rows.hasNext();
    }

    public Object[] next() {
        return rows.next();
    }

    /**
     * The rows are read from memory, so there is nothing to release.
     */
    @Override
    public void close() {
    }
}
