package kd.epm.eb.olap.service;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.epm.eb.common.olapdao.BgmdOlapReader;
import kd.epm.eb.common.shrek.util.ShrekOlapUtils;
import kd.epm.eb.common.utils.DatasetServiceHelper;
import kd.epm.eb.olap.service.request.QueryRequest;

/**
 * Stand-in for the OLAP server: cubes held in memory, each a set of facts. A fact is a member on each
 * dimension of the cube (dimension number to member number) and a value.
 */
public class OlapManager {
    private static final OlapManager manager = new OlapManager();

    private final Map<String, Map<Map<String, String>, BigDecimal>> cubes = new ConcurrentHashMap<>();

    public static OlapManager getInstance() {
        return manager;
    }

    /**
     * Stores the fact, in place of one with the same members.
     */
    public void save(Long modelId, String cubeNumber, Map<String, String> members, BigDecimal value) {
        cubes.computeIfAbsent(modelId + "/" + cubeNumber, k -> new ConcurrentHashMap<>())
                .put(new HashMap<>(members), value);
    }

    /**
     * The facts whose member on each dimension of memberInfo lies in that dimension's set.
     */
    public Stream<Map.Entry<Map<String, String>, BigDecimal>> select(Long modelId, String cubeNumber,
                                                                    Map<String, Set<String>> memberInfo) {
        return cubes.getOrDefault(modelId + "/" + cubeNumber, Collections.emptyMap()).entrySet().stream()
                .filter(fact -> memberInfo.entrySet().stream()
                        .allMatch(dim -> dim.getValue().contains(fact.getKey().get(dim.getKey()))));
    }

    /**
     * One row for each combination of the select dims' members among the selected facts, their values
     * summed: the value first, then the members in select dims order.
     */
    public BgmdOlapReader queryReader(QueryRequest request) {
        String cubeNumber = ShrekOlapUtils.getCubeNumber(
                DatasetServiceHelper.getInstance().getDataSet(request.getDatasetId()));
        List<String> dims = request.getSelectDims();
        Map<List<String>, BigDecimal> sums = new LinkedHashMap<>();
        select(request.getModelId(), cubeNumber, request.getMemberInfo()).forEach(fact -> sums.merge(
                dims.stream().map(fact.getKey()::get).collect(Collectors.toList()), fact.getValue(), BigDecimal::add));
        return new BgmdOlapReader(sums.entrySet().stream().map(sum -> {
            Object[] row = new Object[dims.size() + 1];
            row[0] = sum.getValue();
            for (int i = 0; i < dims.size(); i++) {
                row[i + 1] = sum.getKey().get(i);
            }
            return row;
        }).iterator());
    }
}
