package com.fr.nx.opt.impl.calcite.planner;

import org.apache.calcite.plan.RelOptListener;

/**
 * Planner listener that ignores every event; subclasses override the events they count and call
 * super.
 */
public class BaseRelOptListener implements RelOptListener {

    @Override
    public void relEquivalenceFound(RelEquivalenceEvent event) {
    }

    @Override
    public void ruleAttempted(RuleAttemptedEvent event) {
    }

    @Override
    public void ruleProductionSucceeded(RuleProductionEvent event) {
    }

    @Override
    public void relDiscarded(RelDiscardedEvent event) {
    }

    @Override
    public void relChosen(RelChosenEvent event) {
    }
}
