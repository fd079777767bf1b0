package net.minecraft;

import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Minecraft's Registry (intermediary class_2378): ids to entries in registration
 * order, with tags. A defaulted registry answers its default entry for an unknown id.
 */
public class class_2378<T> implements Iterable<T> {
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> ids = new IdentityHashMap<>();
    private final Map<class_6862<T>, Set<T>> tags = new LinkedHashMap<>();
    private final class_2960 defaultId;

    /** A null default id makes a plain registry, which answers null for unknown ids. */
    public class_2378(class_2960 defaultId) {
        this.defaultId = defaultId;
    }

    public static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T entry) {
        if (registry.byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id);
        registry.byId.put(id, entry);
        registry.ids.put(entry, id);
        return entry;
    }

    public boolean method_10250(class_2960 id) { return byId.containsKey(id); }

    public T method_10223(class_2960 id) {
        T entry = id == null ? null : byId.get(id);
        return entry != null || defaultId == null ? entry : byId.get(defaultId);
    }

    public class_2960 method_10221(T entry) {
        class_2960 id = ids.get(entry);
        return id != null ? id : defaultId;
    }

    @Override
    public Iterator<T> iterator() { return byId.values().iterator(); }

    /** Host side: adds entries to a tag. */
    @SafeVarargs
    public final void tag(class_6862<T> tag, T... members) {
        Set<T> set = tags.computeIfAbsent(tag, ignored -> new HashSet<>());
        for (T member : members) set.add(member);
    }

    public boolean isInTag(T entry, class_6862<T> tag) {
        Set<T> members = tags.get(tag);
        return members != null && members.contains(entry);
    }
}
