/*
 * Declares the callback that receives each dispatched Action.
 */
package player;

import action.Action;

public class Player {

    public interface Listener {
        void onAction(Action action);
    }
}
