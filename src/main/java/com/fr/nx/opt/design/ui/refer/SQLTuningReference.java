/*
 * Immutable, serializable value for one tuning reference shown to the user. It holds the kind of
 * reference, its text, an optional tip, and a tunable flag that TunedSqlReferPane uses to enable
 * its auto-tuning checkbox.
 */
package com.fr.nx.opt.design.ui.refer;

import com.fr.nx.opt.core.tuner.ReferType;

import java.io.Serializable;

public class SQLTuningReference implements Serializable {
    private static final long serialVersionUID = 3391302390429916827L;

	private final ReferType referType;
    private final String text;
	/**
	 * Optional; TunedSqlReferPane shows the default auto-tuning hint when this is empty.
	 */
	private final String tip;
	private final boolean tunable;

    public SQLTuningReference(ReferType referType, String text, String tip, boolean tunable) {
        this.referType = referType;
        this.text = text;
		this.tip = tip;
		this.tunable = tunable;
    }

    public ReferType getReferType() {
        return referType;
    }

    public String getText() {
        return text;
    }

	public String getTip() {
		return tip;
	}

	public boolean isTunable() {
		return tunable;
	}

	@Override
    public String toString() {
        // The label printed is SqlReference, not the class name.
        final StringBuilder sb = new StringBuilder("SqlReference{");
        sb.append("referType=").append(referType);
        sb.append(", text='").append(text).append('\'');
		sb.append(", tip='").append(tip).append('\'');
		sb.append(", tunable=").append(tunable);
		sb.append('}');
        return sb.toString();
    }
}
