package com.mojang.brigadier.context;

/** Stand-in for Brigadier's CommandContext: the source that runs a command. */
public final class CommandContext<S> {
    private final S source;

    public CommandContext(S source) {
        this.source = source;
    }

    public S getSource() { return source; }
}
