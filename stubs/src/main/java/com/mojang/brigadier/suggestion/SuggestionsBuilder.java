// Stand-in for Brigadier: com.mojang.brigadier.suggestion.SuggestionsBuilder (the partial word being completed)
package com.mojang.brigadier.suggestion;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;

public class SuggestionsBuilder {
    private final String input;
    private final int start;

    public SuggestionsBuilder(String input, int start) {
        this.input = input;
        this.start = start;
    }

    /** The partial word being completed. */
    public String getRemaining() { return input.substring(start); }

    public String getRemainingLowerCase() { return getRemaining().toLowerCase(Locale.ROOT); }

    /**
     * The text is dropped, so built Suggestions stay empty; Brigadier records each suggestion.
     */
    public SuggestionsBuilder suggest(String text) {
        return this;
    }

    public Suggestions build() { return new Suggestions(); }

    public CompletableFuture<Suggestions> buildFuture() { return CompletableFuture.completedFuture(build()); }
}
