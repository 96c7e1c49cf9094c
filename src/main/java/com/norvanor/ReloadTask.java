/*
 * Runnable that asks its owner's reloader to reload when it runs.
 */
package com.norvanor;

class ReloadTask implements Runnable {
    final ContextHolder owner;

    ReloadTask(final ContextHolder owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.reloader.reload();
    }
}
