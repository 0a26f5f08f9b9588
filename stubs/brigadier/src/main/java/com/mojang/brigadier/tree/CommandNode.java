// Stand-in for Brigadier's CommandNode: a node of the command tree with its children by name.
package com.mojang.brigadier.tree;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.brigadier.Command;

public class CommandNode<S> {
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private final Command<S> command;

    public CommandNode(Command<S> command) {
        this.command = command;
    }

    public Command<S> getCommand() {
        return command;
    }

    public String getName() {
        return "";
    }

    public CommandNode<S> getChild(String name) {
        return children.get(name);
    }

    /** Like Brigadier, a second node of the same name merges its children into the first. */
    public void addChild(CommandNode<S> node) {
        CommandNode<S> present = children.get(node.getName());
        if (present == null) {
            children.put(node.getName(), node);
        } else {
            node.children.values().forEach(present::addChild);
        }
    }
}
