package com.jalbevik.definalizer;

import java.lang.instrument.Instrumentation;

public class Agent {

    /**
     * This is the entry point to this agent. It gets called before {@code main} is invoked. Transformers can be registered
     * with this method.
     *
     * @param agentArgs Ignored here
     * @param inst      Used to register the transformer
     */
    public static void premain(String agentArgs, Instrumentation inst) {
        // Only classes defined after this call are transformed; classes already loaded keep their
        // final flag.
        inst.addTransformer(new Transformer());
    }
}
