package dev.talladex;

import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.SimpleRemapper;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

/**
 * Nothing weaves the mixins here, so a test puts a mixin's handlers where Mixin would: into a
 * subclass of the target, in the target's package, with the mixin's own members retargeted to it
 * and its shadows left to resolve to the target's fields. A handler then runs with {@code this}
 * being the target object, and is called as Mixin would call it.
 */
public final class Weaver {
    private Weaver() {}

    private static int count;

    /** A new object of the target's woven subclass, made with the target constructor that fits. */
    public static <T> T weave(Class<?> mixin, Class<T> target, Object... args) {
        try {
            Class<?> woven = define(mixin, target);
            for (Constructor<?> c : woven.getConstructors()) {
                if (c.getParameterCount() != args.length) continue;
                try {
                    return target.cast(c.newInstance(args));
                } catch (IllegalArgumentException ignored) {
                    // another constructor of the same arity
                }
            }
            throw new IllegalArgumentException("no constructor of " + target + " takes those arguments");
        } catch (ReflectiveOperationException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Calls the handler of that name on a woven object (or, for a static handler, the class). */
    public static Object call(Object woven, String handler, Object... args) {
        Class<?> c = woven instanceof Class<?> k ? k : woven.getClass();
        for (Method m : c.getDeclaredMethods()) {
            if (!m.getName().equals(handler) || m.getParameterCount() != args.length) continue;
            try {
                m.setAccessible(true);
                return m.invoke(Modifier.isStatic(m.getModifiers()) ? null : woven, args);
            } catch (InvocationTargetException e) {
                throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("no handler " + handler);
    }

    private static Class<?> define(Class<?> mixin, Class<?> target) throws IOException, IllegalAccessException {
        String mixinName = Type.getInternalName(mixin), targetName = Type.getInternalName(target);
        String name = targetName + "$Woven" + count++;
        ClassNode source = new ClassNode();
        try (InputStream in = mixin.getClassLoader().getResourceAsStream(mixinName + ".class")) {
            new ClassReader(in).accept(new ClassRemapper(source, new SimpleRemapper(mixinName, name)), 0);
        }
        ClassNode out = new ClassNode();
        out.visit(Opcodes.V17, Opcodes.ACC_PUBLIC, name, null, targetName, null);
        for (Constructor<?> c : target.getDeclaredConstructors()) {
            if (Modifier.isPrivate(c.getModifiers())) continue;
            String desc = Type.getConstructorDescriptor(c);
            MethodNode init = new MethodNode(Opcodes.ACC_PUBLIC, "<init>", desc, null, null);
            init.instructions.add(new VarInsnNode(Opcodes.ALOAD, 0));
            int slot = 1;
            for (Type t : Type.getArgumentTypes(desc)) {
                init.instructions.add(new VarInsnNode(t.getOpcode(Opcodes.ILOAD), slot));
                slot += t.getSize();
            }
            init.instructions.add(new MethodInsnNode(Opcodes.INVOKESPECIAL, targetName, "<init>", desc, false));
            init.instructions.add(new InsnNode(Opcodes.RETURN));
            out.methods.add(init);
        }
        for (FieldNode f : source.fields)
            if (!shadow(f.visibleAnnotations) && !shadow(f.invisibleAnnotations)) out.fields.add(f);
        for (MethodNode m : source.methods) {
            if (m.name.equals("<init>") || (m.access & Opcodes.ACC_ABSTRACT) != 0) continue;
            m.access = m.access & ~Opcodes.ACC_PRIVATE | Opcodes.ACC_PUBLIC;
            out.methods.add(m);
        }
        ClassWriter w = new ClassWriter(ClassWriter.COMPUTE_MAXS | ClassWriter.COMPUTE_FRAMES);
        out.accept(w);
        return MethodHandles.privateLookupIn(target, MethodHandles.lookup()).defineClass(w.toByteArray());
    }

    private static boolean shadow(java.util.List<AnnotationNode> annotations) {
        if (annotations == null) return false;
        for (AnnotationNode a : annotations) if (a.desc.endsWith("/Shadow;")) return true;
        return false;
    }
}
