/*
 * Runs ClassCreator end to end through the test helpers, each test building classes in the shared
 * loader and calling them reflectively. The tests cover a later class calling an earlier built one
 * and frame merging between a loaded class and the class still being built. They also cover an
 * abstract method overridden by a generated subclass, and the console report when branches leave
 * the stack at different heights.
 */
package evnetro.classjs.content;

import static evnetro.classjs.Generated.call;
import static evnetro.classjs.Generated.method;
import static evnetro.classjs.Generated.newClass;
import static evnetro.classjs.Generated.type;
import static evnetro.classjs.Generated.types;
import static evnetro.classjs.Generated.withConstructor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Modifier;

import org.junit.jupiter.api.Test;

import evnetro.classjs.util.ClassNameWrapper;

class ClassCreatorTest {

    @Test
    void builtClassIsLoadedAndALaterClassCallsIt() throws Exception {
        ClassCreator first = newClass();
        first.createMethod("twice", types("int"), type("int")).toPublic().toStatic()
                .code(mb -> mb.loadInt("arg0").pushInt(2).intMul().returnInt());
        Class<?> firstClass = first.build();
        assertEquals(first.getClassName(), firstClass.getName());
        assertTrue(Modifier.isPublic(firstClass.getModifiers()));
        assertSame(Object.class, firstClass.getSuperclass());

        ClassCreator second = newClass();
        second.createMethod("twicePlusOne", types("int"), type("int")).toPublic().toStatic().code()
                .loadInt("arg0")
                .invokeStatic(new ClassNameWrapper(firstClass), "twice", types("int"), type("int"))
                .pushInt(1).intAdd().returnInt().build();
        Class<?> secondClass = second.build();
        // 10 * 2 + 1 = 21, and -3 * 2 + 1 = -5 checks negative values.
        assertEquals(21, call(secondClass, "twicePlusOne", 10));
        assertEquals(-5, call(secondClass, "twicePlusOne", -3));
    }

    @Test
    void branchesMeetWithTheClassBeingBuiltAndAnEarlierOne() throws Exception {
        ClassCreator earlier = withConstructor(newClass(), "java.lang.Object");
        ClassNameWrapper earlierType = new ClassNameWrapper(earlier.build());
        ClassCreator current = withConstructor(newClass(), "java.lang.Object");
        ClassNameWrapper currentType = type(current.getClassName());
        // Both branches push a different type onto the stack. When frames are computed, the merge
        // asks getCommonSuperClass, which swaps the unloadable current class for its superclass
        // Object. The earlier class resolves through the loader, so the merged type is Object.
        current.createMethod("pick", types("int"), type("java.lang.Object")).toPublic().toStatic().code()
                .loadInt("arg0").ifZero()
                    .newAndConstructObject(earlierType)
                .elseThen()
                    .newAndConstructObject(currentType)
                .fi()
                .returnObject().build();
        Class<?> currentClass = current.build();
        // pick(0) takes the ifZero branch and returns an instance of the earlier class.
        assertEquals(earlierType.getClassName(), call(currentClass, "pick", 0).getClass().getName());
        // Any nonzero argument takes the else branch and returns an instance of the class just
        // built.
        assertSame(currentClass, call(currentClass, "pick", 1).getClass());
    }

    @Test
    void abstractMethodIsOverriddenByAGeneratedSubclass() throws Exception {
        ClassCreator base = withConstructor(newClass(), "java.lang.Object");
        base.createMethod("value", types(), type("int")).toPublic().toAbstract().noCode();
        Class<?> baseClass = base.build();
        assertTrue(Modifier.isAbstract(method(baseClass, "value").getModifiers()));

        // The subclass constructor must call the base class's <init>, so the base name is passed
        // as the super call's owner.
        ClassCreator sub = withConstructor(newClass(new ClassNameWrapper(baseClass)), baseClass.getName());
        sub.createMethod("value", types(), type("int")).toPublic().code(mb -> mb.pushInt(42).returnInt());
        Object instance = sub.build().getConstructor().newInstance();
        // Invoking through the base class's Method dispatches to the subclass override, which
        // returns 42.
        assertEquals(42, baseClass.getMethod("value").invoke(instance));
    }

    @Test
    void mismatchedBranchHeightsAreExplainedOnTheStartupConsoleAndRethrown() {
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        PrintStream stderr = System.err;
        // Captures stderr for the report; the finally block restores it even when the assertion
        // fails.
        System.setErr(new PrintStream(console, true));
        RuntimeException thrown;
        try {
            // The ifZero branch pushes an int and the else branch pushes nothing, so the stack
            // heights differ where they meet at fi.
            thrown = assertThrows(RuntimeException.class, () -> newClass().createMethod("m", types("int"), type("void")).toStatic()
                    .code(mb -> mb.loadInt("arg0").ifZero().pushInt(0).elseThen().fi().returnVoid()));
        } finally {
            System.setErr(stderr);
        }
        String text = console.toString();
        // The report names the exact class of the exception that was rethrown.
        assertTrue(text.contains("ASM has thrown a(n) " + thrown.getClass().getName()), text);
        assertTrue(text.contains("Control Flow Mismatch"), text);
    }
}
