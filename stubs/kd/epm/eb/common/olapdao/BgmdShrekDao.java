package kd.epm.eb.common.olapdao;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.epm.eb.common.cache.impl.Model;
import kd.epm.eb.olap.service.OlapManager;

/**
 * Stand-in for the EPM library's OLAP access: reads the cubes of the OLAP service stand-in.
 */
public class BgmdShrekDao {
    private static final BgmdShrekDao dao = new BgmdShrekDao();

    public static BgmdShrekDao getInstance() {
        return dao;
    }

    /**
     * The distinct member tuples of dims, in that order, among the facts whose members lie in the
     * member map's sets.
     */
    public List<String[]> distinctIncludeDynamic(Model model, String cubeNumber, List<String> dims,
                                                 Map<String, Set<String>> memberMap) {
        return OlapManager.getInstance().select(model.getId(), cubeNumber, memberMap)
                .map(fact -> dims.stream().map(fact.getKey()::get).collect(Collectors.toList()))
                .distinct()
                .map(tuple -> tuple.toArray(new String[0]))
                .collect(Collectors.toList());
    }
}
