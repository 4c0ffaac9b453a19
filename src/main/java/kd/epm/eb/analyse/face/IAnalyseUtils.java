/*
 * Exposes an ObjectCache to the analysis code through the context.
 */
package kd.epm.eb.analyse.face;

import kd.epm.eb.common.cache.utils.ObjectCache;

public interface IAnalyseUtils {

    ObjectCache getObjectCache();

}
