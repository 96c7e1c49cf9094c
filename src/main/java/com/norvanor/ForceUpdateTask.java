/*
 * Runnable that marks its target as forced when run, keeping the owner and target it was built
 * with.
 */
package com.norvanor;

class ForceUpdateTask implements Runnable {
    final ContextHolder owner;
    final Target target;
    ForceUpdateTask(final ContextHolder owner, final Target target) {
        this.owner = owner;
        this.target = target;
    }

    @Override
    public void run() {
        target.setForced(true);
    }
}
