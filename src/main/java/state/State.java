package state;

import java.util.ArrayList;
import java.util.List;

import action.Action;

/**
 * The image state: the actions applied so far, in order.
 */
public class State {
    private final List<Action> actions = new ArrayList<>();

    public void add(Action action) {
        actions.add(action);
    }
}
