/*
 * Three optional hooks with empty defaults, so an implementation overrides only what its screen
 * needs and callers may invoke any of them.
 */
package com.arcsoft.closeli;

/**
 * The presenter side of a screen contract. A presenter overrides the step it needs: start() once
 * the view is set up, onStop() when the view goes away, refreshList() when its list is to be
 * loaded again; the others stay no-ops.
 */
public interface BasePresenter {

    default void start() {
    }

    default void onStop() {
    }

    default void refreshList() {
    }
}
