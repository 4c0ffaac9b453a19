/*
 * Describes the outcome of an analysis: a status code, the result data map and an error message,
 * all fixed at construction. The factories keep the usual pairing: success carries the given data
 * and a null message, while fail carries an empty map and the message.
 */
package kd.epm.eb.analyse.impl;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;

import kd.epm.eb.analyse.dao.AnalyseData;
import kd.epm.eb.analyse.dao.AnalyseDataKey;
import kd.epm.eb.analyse.face.IAnalyseResult;

import org.jetbrains.annotations.NotNull;

/**
 *
 * @Description 预算分析结果
 * 
 */
public class AnalyseResult implements IAnalyseResult, Serializable {

    private static final long serialVersionUID = -8974377720201191415L;

    /**
     * 成功
     */
    public static final int SUCCESS = 1;

    /**
     * 失败
     */
    public static final int FAIL = 0;

    /**
     * 结果状态
     */
    private final int result;

    /**
     * 分析结果数据
     */
    private final Map<AnalyseDataKey, AnalyseData> analyseData;

    /**
     * 错误信息
     */
    private final String errorMessage;

    /**
     * The constructor accepts any int status, not only SUCCESS or FAIL, and keeps the data map by
     * reference.
     */
    public AnalyseResult(final int result, @NotNull final Map<AnalyseDataKey, AnalyseData> analyseData,
                         final String errorMessage) {
        this.result = result;
        this.analyseData = analyseData;
        this.errorMessage = errorMessage;
    }

    @Override
    public int getResult() {
        return result;
    }

    @Override
    public Map<AnalyseDataKey, AnalyseData> getAnalyseData() {
        return analyseData;
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * 构建成功的分析结果
     *
     * @param analyseData 分析结果
     * @return 分析结果
     */
    public static AnalyseResult success(@NotNull final Map<AnalyseDataKey, AnalyseData> analyseData) {
        // The map is stored as passed, so later writes to it remain visible through
        // getAnalyseData.
        return new AnalyseResult(SUCCESS, analyseData, null);
    }

    /**
     * 构建失败的分析结果
     *
     * @param errorMessage 错误信息
     * @return 分析结果
     */
    public static AnalyseResult fail(final String errorMessage) {
        // Collections.emptyMap() is immutable, so adding data to a failed result's map throws
        // UnsupportedOperationException.
        return new AnalyseResult(FAIL, Collections.emptyMap(), errorMessage);
    }
}
