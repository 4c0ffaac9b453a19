/*
 * Finds analysis executes through Java's ServiceLoader, caches the discovered providers in a
 * static list shared by all callers, and gives each analysis fresh instances filtered by the
 * requested columns and query mode. AnalyseExecutor calls getAnalyseExecutes first, then calls
 * getRelyExecutes on that same list to split it into dependency groups, ordered by the index of
 * the type each execute relies on.
 */
package kd.epm.eb.analyse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import kd.epm.eb.analyse.enums.AnalyseTypeEnum;
import kd.epm.eb.analyse.face.IAnalyseExecute;
import kd.epm.eb.analyse.face.IAnalyseParameter;
import kd.epm.eb.common.utils.CollectionUtils;

import org.jetbrains.annotations.NotNull;

public class AnalyseExecuteManager {
    private static final AnalyseExecuteManager manager = new AnalyseExecuteManager();

    public static AnalyseExecuteManager get() {
        return manager;
    }

    private static final List<IAnalyseExecute> executes = new CopyOnWriteArrayList<>();

    protected List<IAnalyseExecute> loadExecutes() {
        // Double-checked: the outer check skips the lock once the list is filled, and the inner
        // one stops two threads that both saw an empty list from loading twice. Providers go into
        // a local list and then one addAll, so readers of the copy-on-write list never see it half
        // filled. If no provider is found the list stays empty and the next call scans again.
        if (executes.isEmpty()) {
            synchronized (AnalyseExecuteManager.class) {
                if (executes.isEmpty()) {
                    List<IAnalyseExecute> _executes = new ArrayList<>();
                    ServiceLoader<IAnalyseExecute> services = ServiceLoader.load(IAnalyseExecute.class);
                    for (IAnalyseExecute service : services) {
                        _executes.add(service);
                    }
                    executes.addAll(_executes);
                }
            }
        }
        return executes;
    }

    /**
     * With analyse columns, keeps BUDGET, whose permission filter trims the members that the others
     * read, and the executes that support at least one requested type index; without columns, keeps
     * only BUDGET. Always returns a new list of new instances, so callers never modify the shared
     * cache, and analyses that run at the same time share no execute's state.
     */
    public List<IAnalyseExecute> getAnalyseExecutes(@NotNull IAnalyseParameter parameter) {
        List<IAnalyseExecute> _executes = loadExecutes();
        if (CollectionUtils.isNotEmpty(parameter.getAnalyseColumns())) {
            Set<Integer> analyseCols = parameter.getAnalyseColumns().stream().map(c -> c.getAnalyseType().getIndex())
                    .collect(Collectors.toSet());
            _executes = _executes.stream().filter(e -> {
                Set<Integer> supported = e.getSupportedTypeIndexes();
                return e.getAnalyseType() == AnalyseTypeEnum.BUDGET || supported.stream().anyMatch(analyseCols::contains);
            }).collect(Collectors.toList());
        } else {
            _executes = _executes.stream().filter(e -> e.getAnalyseType() == AnalyseTypeEnum.BUDGET)
                    .collect(Collectors.toList());
        }
        // isQuery holds only for BUDGET and isAnalyse holds for every type, so a query-only run
        // keeps at most BUDGET and any other run leaves the list unchanged.
        if (parameter.getSetParam().isOnlyQuery()) {
            _executes = _executes.stream().filter(e -> e.getAnalyseType().isQuery()).collect(Collectors.toList());
        } else {
            _executes = _executes.stream().filter(e -> e.getAnalyseType().isAnalyse()).collect(Collectors.toList());
        }
        return _executes.stream().map(AnalyseExecuteManager::newInstance).collect(Collectors.toList());
    }

    /**
     * Each provider class needs an accessible no-argument constructor. Reflection failures become
     * IllegalStateException, which AnalyseExecutor.execute turns into a failed result.
     */
    private static IAnalyseExecute newInstance(IAnalyseExecute execute) {
        try {
            return execute.getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Executes that rely on their own type go under key -1 and all others go under their rely
     * type's index. A TreeMap returns the groups in ascending key order: a BUDGET relying on
     * itself lands at -1 and one relying on ACTUAL lands at 2, so -1 runs first. Empty input gives
     * an immutable empty map.
     */
    public Map<Integer, List<IAnalyseExecute>> getRelyExecutes(@NotNull List<IAnalyseExecute> executes) {
        if (executes.isEmpty()) {
            return Collections.emptyMap();
        }
        Comparator<Integer> naturalOrder = Comparator.naturalOrder();
        Map<Integer, List<IAnalyseExecute>> relyExecutes = new TreeMap<>(naturalOrder);
        for (IAnalyseExecute execute : executes) {
            if (execute.getRelyType() == execute.getAnalyseType()) {
                List<IAnalyseExecute> relies = relyExecutes.computeIfAbsent(-1, k -> new ArrayList<>());
                relies.add(execute);
            } else {
                List<IAnalyseExecute> relies = relyExecutes.computeIfAbsent(execute.getRelyType().getIndex(),
                        k -> new ArrayList<>());
                relies.add(execute);
            }
        }
        return relyExecutes;
    }
}
