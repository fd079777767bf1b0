package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** Stand-in for Minecraft's NbtCompound (intermediary class_2487): named NBT values. */
public final class class_2487 implements class_2520 {
    private record LongTag(long value) implements class_2520 {
        @Override
        public byte method_10711() { return 4; }
    }

    private final Map<String, class_2520> values = new LinkedHashMap<>();

    @Override
    public byte method_10711() { return 10; }

    public class_2520 method_10566(String key, class_2520 value) { return values.put(key, value); }

    public boolean method_10545(String key) { return values.containsKey(key); }

    public boolean method_10573(String key, int type) {
        class_2520 value = values.get(key);
        return value != null && value.method_10711() == type;
    }

    /** The stored list when its elements are of the type (or it is empty); else a new empty list. */
    public class_2499 method_10554(String key, int type) {
        if (values.get(key) instanceof class_2499 list
                && list.stream().allMatch(element -> element.method_10711() == type)) return list;
        return new class_2499();
    }

    /** The stored compound, or a new empty one. */
    public class_2487 method_10562(String key) {
        return values.get(key) instanceof class_2487 compound ? compound : new class_2487();
    }

    public String method_10558(String key) {
        return values.get(key) instanceof class_2519 s ? s.value() : "";
    }

    public long method_10537(String key) {
        return values.get(key) instanceof LongTag l ? l.value() : 0L;
    }

    public void method_10544(String key, long value) { values.put(key, new LongTag(value)); }

    public void method_10551(String key) { values.remove(key); }

    public Set<String> method_10541() { return values.keySet(); }
}
