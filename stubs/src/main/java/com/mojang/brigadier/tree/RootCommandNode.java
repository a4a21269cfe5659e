// Stand-in for Brigadier: com.mojang.brigadier.tree.RootCommandNode (the nameless top of the command tree)
package com.mojang.brigadier.tree;

import java.util.Map;

import com.mojang.brigadier.StringReader;

public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() {
        super(null);
    }

    @Override
    public String getName() { return ""; }

    @Override
    public boolean parse(StringReader reader, Map<String, Object> arguments) { return true; }
}
