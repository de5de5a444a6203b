package dispatch;

import action.Action;
import player.Player;
import state.State;

/**
 * Hands each action to the listener, which applies it to the state.
 */
public class Dispatcher {
    private final State state;
    private final Player.Listener listener;

    public Dispatcher(State state, Player.Listener listener) {
        this.state = state;
        this.listener = listener;
    }

    public void dispatch(Action action) {
        listener.onAction(action);
    }
}
