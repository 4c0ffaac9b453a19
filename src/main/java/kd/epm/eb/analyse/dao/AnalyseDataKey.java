/*
 * Key over an array of strings, compared and hashed by content, so two keys with equal elements
 * match in maps. The hash is computed on first use and cached; a hash that comes out as zero is
 * recomputed on every call.
 */
package kd.epm.eb.analyse.dao;

import java.io.Serializable;
import java.util.Arrays;

import kd.epm.eb.common.cache.utils.ObjectCache;

import org.jetbrains.annotations.NotNull;

public class AnalyseDataKey implements Serializable {
    private static final long serialVersionUID = 4095644941991390373L;

    private final String[] metas;

    public String[] getMetas() {
        return metas;
    }

    /**
     * Stores the array without copying, and getMetas returns that same array. It must not change
     * after the key is hashed, or the cached hash goes stale.
     */
    public AnalyseDataKey(@NotNull String[] metas) {
        this.metas = metas;
    }

    private volatile int hashcode = 0;

    @Override
    public int hashCode() {
        int h = hashcode;
        if (h == 0) {
            h = Arrays.hashCode(getMetas());
            hashcode = h;
        }
        return h;
    }

    /**
     * Skips values[0] and converts each remaining value through the cache, so four values give a
     * three-element key. values needs at least one element, or the array size is negative.
     */
    public static AnalyseDataKey of(@NotNull Object[] values, @NotNull ObjectCache cache) {
        String[] metas = new String[values.length - 1];
        for (int i = 0; i < values.length - 1; i++) {
            metas[i] = (String) cache.valueOf(values[i + 1]);
        }
        return new AnalyseDataKey(metas);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof AnalyseDataKey) {
            return Arrays.equals(getMetas(), ((AnalyseDataKey) obj).getMetas());
        }
        return false;
    }

    @Override
    public String toString() {
        return Arrays.toString(getMetas());
    }
}
