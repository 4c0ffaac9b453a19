/*
 * Backs every operation with a concurrent key set, which rejects null elements.
 */
package kd.bos.extension;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the platform's thread-safe set, kept in a concurrent map.
 */
public class ConcurrentHashSet<E> extends AbstractSet<E> {
    private final Set<E> elements = ConcurrentHashMap.newKeySet();

    @Override
    public boolean add(E element) {
        return elements.add(element);
    }

    @Override
    public boolean remove(Object element) {
        return elements.remove(element);
    }

    @Override
    public boolean contains(Object element) {
        return elements.contains(element);
    }

    @Override
    public Iterator<E> iterator() {
        return elements.iterator();
    }

    @Override
    public int size() {
        return elements.size();
    }
}
