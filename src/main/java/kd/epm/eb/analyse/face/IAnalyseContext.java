/*
 * Bundles what an analysis run shares: its parameters, the data map keyed by dimension members,
 * the keys to exclude from results, collected exception codes and a utility holder.
 */
package kd.epm.eb.analyse.face;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.epm.eb.analyse.dao.AnalyseData;
import kd.epm.eb.analyse.dao.AnalyseDataKey;

/*
 *环境参数接口，包含环境参数+数据+排除明细
 */
public interface IAnalyseContext {

    IAnalyseParameter getParameter();

    Map<AnalyseDataKey, AnalyseData> getAnalyseData();

    Set<AnalyseDataKey> getExcludeAnalyseData();

    List<String> getExceptionCodes();

    IAnalyseUtils getAnalyseUtils();
}
