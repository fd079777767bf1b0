package io.github.apace100.calio.data;

/** Stand-in for Calio's SerializableData: the fields a condition reads (none in this stand-in). */
public class SerializableData {
    /** The read values of one condition use. */
    public static class Instance {}
}
