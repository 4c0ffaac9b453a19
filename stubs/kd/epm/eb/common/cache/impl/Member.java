/*
 * Holds a member's fixed id and number.
 */
package kd.epm.eb.common.cache.impl;

/**
 * Stand-in for the host's dimension member.
 */
public class Member {
    private final Long id;
    private final String number;

    public Member(Long id, String number) {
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
