package kd.epm.eb.analyse.face;

import java.util.Map;

import kd.epm.eb.analyse.dao.AnalyseData;
import kd.epm.eb.analyse.dao.AnalyseDataKey;

/*
 *分析结果接口
 */
public interface IAnalyseResult {

    //返回执行结果
    int getResult();

    //结果数据
    Map<AnalyseDataKey, AnalyseData> getAnalyseData();

    //返回错误信息
    String getErrorMessage();
}
