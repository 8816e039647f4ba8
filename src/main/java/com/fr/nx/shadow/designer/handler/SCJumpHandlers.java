package com.fr.nx.shadow.designer.handler;

import com.fr.nx.shadow.designer.handler.impl.SCSqlResultViewerHandler;
import com.fr.nx.shadow.record.jumper.SCRecordJumper;
import com.fr.nx.shadow.record.jumper.impl.SCSqlJumper;

import java.util.HashMap;
import java.util.Map;

/**
 * The jump handler of each jumper kind, looked up by the jumper's exact class.
 */
public class SCJumpHandlers {

    private static final Map<Class<? extends SCRecordJumper>, SCJumpHandler> HANDLERS = new HashMap<>();

    static {
        HANDLERS.put(SCSqlJumper.class, new SCSqlResultViewerHandler());
    }

    /**
     * The handler for the jumper's kind; an unknown kind gets one that does nothing.
     */
    public static SCJumpHandler get(SCRecordJumper jumper) {
        return HANDLERS.getOrDefault(jumper.getClass(), (j, level) -> {
        });
    }
}
