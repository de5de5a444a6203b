/*
 * Owns a Store and a Dispatcher built over the store's state, with the presenter itself as
 * listener. Each action that reaches onAction is applied to the store before the optional callback
 * is told.
 */
package com.ralrodor.newyear2024;

import action.Action;
import dispatch.Dispatcher;
import player.Player;
import state.State;
import store.Store;

public class ImagePresenter implements Player.Listener {
    interface DoneCallback {
        void onDone();
    }
    private DoneCallback listener;
    private Store repository;
    private Dispatcher dispatcher;


    ImagePresenter(DoneCallback callback) {
        this.listener = callback;
        repository = new Store();
        dispatcher = new Dispatcher(repository.getState(), this);
    }

    @Override
    public void onAction(Action action) {
        // The action is applied first, so onDone already sees the updated state through
        // getState().
        repository.apply(action);
        if (listener != null)
            listener.onDone();
    }

    Dispatcher getDispatcher() {
        return dispatcher;
    }

    public Store getRepository() {
        return repository;
    }

    public State getState() {
        return repository.getState();
    }
}
