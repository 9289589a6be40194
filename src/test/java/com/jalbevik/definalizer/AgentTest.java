/*
 * Checks that the agent's premain registers a transformer that clears the final flag from a
 * class's bytes, and that the transformer returns null for a class that is already non-final or
 * whose bytes cannot be parsed.
 */
package com.jalbevik.definalizer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.apache.bcel.classfile.ClassParser;
import org.junit.Test;

public class AgentTest {

    /**
     * Loads class bytes from the classpath by slash-separated name, so "java/lang/String" reads
     * "java/lang/String.class".
     */
    private static byte[] bytesOf(String name) throws Exception {
        return ClassLoader.getSystemResourceAsStream(name + ".class").readAllBytes();
    }

    @Test
    public void premainRegistersTransformerThatClearsFinal() throws Exception {
        List<Object> added = new ArrayList<>();
        // The proxy stores the first argument of each Instrumentation call, so whatever premain
        // registers is left in the list.
        Instrumentation inst = (Instrumentation) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {Instrumentation.class}, (proxy, method, args) -> added.add(args[0]));
        Agent.premain(null, inst);

        ClassFileTransformer transformer = (ClassFileTransformer) added.get(0);
        // Only the class name and bytes are supplied; the loader, the class being redefined and
        // the protection domain are null.
        byte[] out = transformer.transform(null, "java/lang/String", null, null, bytesOf("java/lang/String"));
        assertFalse(new ClassParser(new ByteArrayInputStream(out), "String").parse().isFinal());
    }

    @Test
    public void leavesNonFinalAndUnparsableClassesAlone() throws Exception {
        assertNull(new Transformer().transform(null, "java/lang/Object", null, null, bytesOf("java/lang/Object")));
        // Four arbitrary bytes are not a valid class file, so they cannot be parsed.
        assertNull(new Transformer().transform(null, "Junk", null, null, new byte[] {1, 2, 3, 4}));
    }
}
