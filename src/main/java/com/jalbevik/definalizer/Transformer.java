/*
 * Parses each class file the JVM hands to the agent with BCEL. When the class is declared final,
 * it clears that flag and returns the rewritten bytes. Non-final classes and input that fails to
 * parse yield null, which the instrumentation API treats as leaving the class unchanged.
 */
package com.jalbevik.definalizer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.instrument.ClassFileTransformer;
import java.security.ProtectionDomain;

import org.apache.bcel.Const;
import org.apache.bcel.classfile.ClassFormatException;
import org.apache.bcel.classfile.ClassParser;
import org.apache.bcel.classfile.JavaClass;

public class Transformer implements ClassFileTransformer {

    @Override
    public byte[] transform(ClassLoader loader, String classNameWithSlashes,
                            Class<?> classBeingRedefined,
                            ProtectionDomain protectionDomain, byte[] classfileBuffer) {

        try {
            ClassParser parser = new ClassParser(new ByteArrayInputStream(classfileBuffer), classNameWithSlashes);
            JavaClass clazz = parser.parse();

            if (!clazz.isFinal()) {
                return null;
            }

            // Only the class-level flag is cleared, so final methods keep theirs; for example,
            // flags 0x0031 (public, final, super) become 0x0021.
            clazz.setAccessFlags(clazz.getAccessFlags() & ~Const.ACC_FINAL);
            return clazz.getBytes();
        } catch (ClassFormatException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return null;
    }
}
