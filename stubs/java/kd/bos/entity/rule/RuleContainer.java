/*
 * Stand-in for the kd.bos platform: the form rules of a form; raise applies each to the rows.
 */
package kd.bos.entity.rule;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

public class RuleContainer<T> {
    private final List<BiConsumer<RaiseEventSource, T>> rules = new ArrayList<>();

    /** Host's part: registers a rule. */
    public void addRule(BiConsumer<RaiseEventSource, T> rule) {
        rules.add(rule);
    }

    public int getRuleCount() {
        return rules.size();
    }

    public void raise(RaiseEventSource source, T context) {
        rules.forEach(rule -> rule.accept(source, context));
    }
}
