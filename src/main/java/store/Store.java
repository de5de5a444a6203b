/*
 * Owns one State and records each applied Action in it, in order.
 */
package store;

import action.Action;
import state.State;

public class Store {
    private final State state = new State();

    public State getState() {
        return state;
    }

    public void apply(Action action) {
        state.add(action);
    }
}
