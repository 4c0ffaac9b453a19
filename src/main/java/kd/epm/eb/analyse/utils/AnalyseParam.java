/*
 * Exposes a fixed result-map sizing constant through a static getter; nothing here changes at run
 * time.
 */
package kd.epm.eb.analyse.utils;

/**
 * Settings of the analysis.
 */
public final class AnalyseParam {

    /**
     * Initial capacity of a result map, so that a usual analysis fills it without resizing.
     */
    private static final int ANALYSE_INIT_DATA_SIZE = 1024;

    public static int getAnalyseInitDataSize() {
        return ANALYSE_INIT_DATA_SIZE;
    }
}
