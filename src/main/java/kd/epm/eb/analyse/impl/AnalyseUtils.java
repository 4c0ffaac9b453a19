/*
 * Gives analysis code an ObjectCache, fetched once through ObjectCache.get() when the instance is
 * built and returned unchanged afterwards.
 */
package kd.epm.eb.analyse.impl;

import kd.epm.eb.analyse.face.IAnalyseUtils;
import kd.epm.eb.common.cache.utils.ObjectCache;

/**
 *
 * @Description 分析工具类，默认实现
 * 
 */
public class AnalyseUtils implements IAnalyseUtils {

    private final ObjectCache objectCache = ObjectCache.get();

    @Override
    public ObjectCache getObjectCache() {
        return objectCache;
    }
}
