// Stand-in for Brigadier: com.mojang.brigadier.suggestion.Suggestions (completions; none are kept here)
package com.mojang.brigadier.suggestion;

public class Suggestions {
}
