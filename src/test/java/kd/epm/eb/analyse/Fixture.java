/*
 * Gives each test an isolated model and a mutable parameter. Its builder methods add facts or
 * change members and columns, and each returns the fixture for chaining. run executes the
 * parameter and fails the test unless the result succeeds. key and value read rows back using the
 * layout that budget facts and the columns follow.
 */
package kd.epm.eb.analyse;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;

import kd.epm.eb.analyse.dao.AnalyseData;
import kd.epm.eb.analyse.dao.AnalyseDataKey;
import kd.epm.eb.analyse.enums.AnalyseTypeEnum;
import kd.epm.eb.analyse.example.AnalyseExample;
import kd.epm.eb.analyse.face.IAnalyseColumn;
import kd.epm.eb.analyse.face.IAnalyseResult;
import kd.epm.eb.analyse.impl.AnalyseColumn;
import kd.epm.eb.analyse.impl.AnalyseParameter;
import kd.epm.eb.analyse.impl.AnalyseResult;
import kd.epm.eb.common.utils.CollectionUtils;

/**
 * A fresh model for each test, loaded by the example's host part (its id is also the business model's
 * and the dataset's), and the example's parameter, which the tests change as a caller would.
 */
public class Fixture {
    /**
     * The counter is shared across all fixtures and threads, so every fixture gets a distinct
     * model id starting at 1001, even in tests that run analyses concurrently.
     */
    private static final AtomicLong ids = new AtomicLong(1000);

    /**
     * The id is assigned before the constructor body runs, and that body then loads the model
     * under this id.
     */
    public final long modelId = ids.incrementAndGet();
    public final AnalyseParameter parameter;

    public Fixture() {
        AnalyseExample.loadModel(modelId, modelId, modelId);
        parameter = AnalyseExample.parameter(modelId, modelId, modelId);
    }

    public Fixture members(String dim, String... numbers) {
        // Replaces the requested members of that dimension rather than adding to them.
        parameter.getAnalyseMemberMap().put(dim, CollectionUtils.asSet(numbers));
        return this;
    }

    /**
     * The columns, numbered in order from 0.
     */
    public Fixture columns(AnalyseTypeEnum... types) {
        List<IAnalyseColumn> columns = new ArrayList<>();
        for (int i = 0; i < types.length; i++) {
            // Each column's number equals its position, which is the index that value() reads from
            // a row's array.
            columns.add(new AnalyseColumn(i, types[i]));
        }
        parameter.setAnalyseColumns(columns);
        return this;
    }

    public Fixture budget(String entity, String period, long value) {
        AnalyseExample.fact(modelId, modelId, value, entity, "A1", period, "Budget", "V1", "CurrentPeriod", "EntityInput");
        return this;
    }

    public Fixture actual(String entity, String period, String changeType, long value) {
        // Actual facts differ from budget facts in data type, version and change type, and the
        // change type decides which actual column the value lands in.
        AnalyseExample.fact(modelId, modelId, value, entity, "A1", period, "Actual", "ACTUAL", changeType, "EntityInput");
        return this;
    }

    /**
     * Runs the analysis as a caller does; it must succeed.
     */
    public Map<AnalyseDataKey, AnalyseData> run() {
        IAnalyseResult result = AnalyseExecutor.get().execute(parameter);
        // The result's error message becomes the assertion message, so a failed run shows its
        // cause.
        assertEquals(AnalyseResult.SUCCESS, result.getResult(), result.getErrorMessage());
        return result.getAnalyseData();
    }

    /**
     * The key of the entity's budget row in the period.
     */
    public static AnalyseDataKey key(String entity, String period) {
        // The members follow DIMS order and match the fixed members that budget() writes.
        return new AnalyseDataKey(new String[]{entity, "A1", period, "Budget", "V1", "CurrentPeriod", "EntityInput"});
    }

    /**
     * The text of a row's value in the column of that type; null when the column is empty.
     */
    public String value(AnalyseData row, AnalyseTypeEnum type) {
        for (IAnalyseColumn column : parameter.getAnalyseColumns()) {
            if (column.getAnalyseType() == type) {
                // Only the first column of that type is read.
                return Objects.toString(row.getValues()[column.getAnalyseCol()], null);
            }
        }
        throw new IllegalArgumentException("no column " + type);
    }
}
