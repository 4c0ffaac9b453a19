/*
 * Runs one analysis. It builds a context from the parameter, prepares every selected execute
 * against that context and the model cache, then runs the executes in dependency groups on a
 * shared thread pool, waiting for each group before starting the next. Results build up in the
 * context's analyse data. Failures are collected rather than thrown, and the outcome is either a
 * success carrying that data or a failure joining every message.
 */
package kd.epm.eb.analyse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.analyse.face.IAnalyseContext;
import kd.epm.eb.analyse.face.IAnalyseExecute;
import kd.epm.eb.analyse.face.IAnalyseParameter;
import kd.epm.eb.analyse.face.IAnalyseResult;
import kd.epm.eb.analyse.impl.AnalyseContext;
import kd.epm.eb.analyse.impl.AnalyseResult;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.thread.EpmThreadPools;
import kd.epm.eb.common.utils.StringUtils;

import org.jetbrains.annotations.NotNull;

public class AnalyseExecutor {
    public static final Log log = LogFactory.getLog(AnalyseExecutor.class);

    /**
     * Returns a new executor on each call; the class has no instance fields, so instances are
     * interchangeable.
     */
    public static AnalyseExecutor get() {
        return new AnalyseExecutor();
    }

    @NotNull
    public IAnalyseResult execute(@NotNull IAnalyseParameter parameter) {
        // Any exception from verification, loading or preparation becomes a failed result with its
        // message instead of propagating.
        try {
            return $execute(parameter);
        } catch (Exception ex) {
            log.error("execute-analyse-error", ex);
            return AnalyseResult.fail(ex.getMessage());
        }
    }

    @NotNull
    private IAnalyseResult $execute(@NotNull IAnalyseParameter parameter) {
        IAnalyseContext context = new AnalyseContext(parameter);
        parameter.verify();
        Map<String, Set<String>> analyseMemberMap = context.getParameter().getAnalyseMemberMap();
        IModelCacheHelper modelCacheHelper = ModelCacheContext.getOrCreate(parameter.getModelId());
        List<IAnalyseExecute> executes = AnalyseExecuteManager.get().getAnalyseExecutes(context.getParameter());
        // All executes are wired and given the member map before any of them runs, in this order:
        // model cache, context, then dealParameter.
        for (IAnalyseExecute execute : executes) {
            execute.setModelCache(modelCacheHelper);
            execute.setContext(context);
            execute.dealParameter(analyseMemberMap);
        }

        List<CompletableFuture<Void>> futures = new ArrayList<>();
        List<String> errors = new CopyOnWriteArrayList<>();
        Map<Integer, List<IAnalyseExecute>> relyMap = AnalyseExecuteManager.get().getRelyExecutes(executes);
        for (Map.Entry<Integer, List<IAnalyseExecute>> entry : relyMap.entrySet()) {
            // The futures list is reused for each group, so clearing it keeps the join below
            // limited to the current group.
            futures.clear();
            List<IAnalyseExecute> _executes = entry.getValue();
            for (IAnalyseExecute _execute : _executes) {
                CompletableFuture<Void> ex = CompletableFuture.runAsync(() -> {
                    long begin = System.currentTimeMillis();
                    // Throwable is caught inside the task, so every future completes normally,
                    // join never throws, and one failing execute does not stop later groups.
                    // errors is copy-on-write because pool threads append to it concurrently.
                    try {
                        _execute.execute();
                    } catch (Throwable e) {
                        log.error("execute-analyse-error", e);
                        errors.add(e.getMessage());
                    } finally {
                        log.info("{} execute cost {} ms", _execute.getAnalyseType().getNumber(),
                                System.currentTimeMillis() - begin);
                    }
                }, EpmThreadPools.getCommExecuteThreadPool());
                futures.add(ex);
            }
            CompletableFuture<Void> allDone = CompletableFuture.allOf(futures.toArray(new CompletableFuture[0]));
            allDone.join();
        }
        // Keys marked for exclusion during the run are removed from the analyse data only after
        // every group has finished.
        if (!context.getExcludeAnalyseData().isEmpty()) {
            context.getExcludeAnalyseData().forEach(context.getAnalyseData()::remove);
        }
        if (errors.isEmpty()){
            return AnalyseResult.success(context.getAnalyseData());
        }
        return AnalyseResult.fail(StringUtils.join(errors,";"));
    }
}
