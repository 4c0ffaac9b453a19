package kd.epm.eb.common.cache.impl;

/**
 * Stand-in for the host's model object.
 */
public class Model {
    private final Long id;

    public Model(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
