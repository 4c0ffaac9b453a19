package kd.epm.eb.common.cache.impl;

/**
 * Stand-in for the host's dataset: its cube goes by the dataset's number.
 */
public class Dataset {
    private final Long id;
    private final String number;

    public Dataset(Long id, String number) {
        this.id = id;
        this.number = number;
    }

    public Long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }
}
