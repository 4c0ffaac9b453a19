/*
 * Carries the shared state of one analysis run. It holds the parameter it was built with, a map
 * from data key to result data, a set of keys to exclude, a list of codes of indicators whose
 * calculation failed, and a utility object that exposes an object cache. The collections are
 * concurrent types and are returned directly, so code holding the context adds to them in place
 * from any thread.
 */
package kd.epm.eb.analyse.impl;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.extension.ConcurrentHashSet;
import kd.epm.eb.analyse.dao.AnalyseData;
import kd.epm.eb.analyse.dao.AnalyseDataKey;
import kd.epm.eb.analyse.face.IAnalyseContext;
import kd.epm.eb.analyse.face.IAnalyseParameter;
import kd.epm.eb.analyse.face.IAnalyseUtils;
import kd.epm.eb.analyse.utils.AnalyseParam;

import org.jetbrains.annotations.NotNull;

/**
 *
 * @Description 分析处理中用到的上下文信息, 已默认大小初始化, 避免频繁扩容
 * 
 */
public class AnalyseContext implements IAnalyseContext, Serializable {

    private static final long serialVersionUID = 10777386465640814L;

    /**
     * 分析设置参数
     */
    private final IAnalyseParameter parameter;

    public AnalyseContext(@NotNull final IAnalyseParameter parameter) {
        this.parameter = parameter;
    }

    @Override
    public IAnalyseParameter getParameter() {
        return parameter;
    }

    /**
     * 分析数据结果
     * ConcurrentHashMap预设初始大小, 避免频繁扩容
     */
    private final Map<AnalyseDataKey, AnalyseData> analyseData = new ConcurrentHashMap<>(AnalyseParam.getAnalyseInitDataSize());

    @Override
    public Map<AnalyseDataKey, AnalyseData> getAnalyseData() {
        return analyseData;
    }

    /**
     * 待排除的分析数据键值集合
     */
    private final Set<AnalyseDataKey> excludeAnalyseData = new ConcurrentHashSet();

    @Override
    public Set<AnalyseDataKey> getExcludeAnalyseData() {
        return excludeAnalyseData;
    }

    /**
     * 存储运算出错的指标
     */
    private final List<String> exceptionCodes = new CopyOnWriteArrayList<>();

    @Override
    public List<String> getExceptionCodes() {
        return exceptionCodes;
    }

    /**
     * 分析工具类
     */
    private final IAnalyseUtils analyseUtils = new AnalyseUtils();

    @Override
    public IAnalyseUtils getAnalyseUtils() {
        return analyseUtils;
    }
}
