package kd.epm.eb.common.cache.impl;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * Stand-in for the host's dimension and its members. Every view shows all members, so view ids pick
 * nothing here.
 */
public class Dimension {
    private final String number;
    private final boolean userDefined;
    private final Map<String, Member> members = new ConcurrentHashMap<>();

    /**
     * @param userDefined whether this is a custom dimension of the model
     */
    public Dimension(String number, boolean userDefined) {
        this.number = number;
        this.userDefined = userDefined;
    }

    public Dimension addMember(Member member) {
        members.put(member.getNumber(), member);
        return this;
    }

    public String getNumber() {
        return number;
    }

    public boolean hasUserDefinedDim() {
        return userDefined;
    }

    /**
     * The ids of those numbers that are members.
     */
    public List<Long> getMemberId(Long viewId, Set<String> numbers) {
        return numbers.stream().map(members::get).filter(Objects::nonNull).map(Member::getId)
                .collect(Collectors.toList());
    }

    public Member getMember(Long viewId, String number) {
        return members.get(number);
    }

    public Member getMember(Long viewId, Long id) {
        return members.values().stream().filter(m -> m.getId().equals(id)).findFirst().orElse(null);
    }
}
