// Stand-in for Brigadier's CommandDispatcher: a small working parser over the registered trees.
// A literal child is tried before an argument child; a command that does not parse throws.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) { roots.add(command); }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        // Input is stripped and extra spaces between words are skipped here, whereas Brigadier
        // needs exactly one space between words.
        Command<S> command = find(roots, input.strip(), arguments);
        if (command == null) throw new CommandSyntaxException("Unknown or incomplete command: /" + input);
        return command.run(new CommandContext<>(source, arguments));
    }

    private Command<S> find(List<ArgumentBuilder<S, ?>> nodes, String input, Map<String, Object> arguments) {
        List<ArgumentBuilder<S, ?>> ordered = new ArrayList<>(nodes);
        ordered.sort(Comparator.comparing(node -> node.argumentName() != null));
        for (ArgumentBuilder<S, ?> node : ordered) {
            String taken = node.read(input);
            if (taken == null) continue;
            String rest = input.substring(taken.length()).strip();
            Command<S> found = rest.isEmpty() ? node.getCommand() : find(node.getChildren(), rest, arguments);
            if (found != null) {
                if (node.argumentName() != null) arguments.put(node.argumentName(), taken);
                return found;
            }
        }
        return null;
    }
}
