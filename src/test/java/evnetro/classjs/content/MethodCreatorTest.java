/*
 * Checks declaration-level settings of MethodCreator on the loaded class through reflection:
 * modifiers, generic signatures, annotations, parameter names, and bodies backed by a JavaScript
 * function. Each method is configured by chained calls on the creator and then finished with a
 * single body choice: code with a lambda, code() followed by build, codeJS, codeJSWithThis, or
 * noCode for methods without a body. The class is loaded once all methods are declared, and
 * results are read with call or the method lookup helper.
 */
package evnetro.classjs.content;

import static evnetro.classjs.Generated.call;
import static evnetro.classjs.Generated.method;
import static evnetro.classjs.Generated.newClass;
import static evnetro.classjs.Generated.type;
import static evnetro.classjs.Generated.types;
import static evnetro.classjs.Generated.withConstructor;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.latvian.mods.rhino.Function;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.TypeVariable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.Opcodes;

class MethodCreatorTest {

    /**
     * Runtime retention is needed for getAnnotation to find it on the loaded method.
     */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface Marker {
        int value();
    }

    @Test
    void modifiersReachTheLoadedMethod() throws Exception {
        // Visibility setters replace one another, so the last one wins. Each not* call undoes its
        // matching to* call, and toDefault clears visibility entirely.
        Map<String, UnaryOperator<MethodCreator>> setters = Map.of(
                "lastVisibilityWins", m -> m.toPrivate().toProtected().toPublic().toStatic().toFinal().toSynchronized(),
                "protectedOne", m -> m.toPublic().toProtected().toBridge().toVarargs().toSynthetic().toStrictfp(),
                "packagePrivate", m -> m.toPublic().toDefault(),
                "allRemoved", m -> m.toPrivate().toStatic().toFinal().toSynchronized().toBridge().toVarargs().toSynthetic().toStrictfp()
                        .notStatic().notFinal().notSynchronized().notBridge().notVarargs().notSynthetic().notStrictfp());
        // Bridge, varargs and synthetic have no Modifier constants, so the ASM access flags are
        // used; getModifiers returns them as raw bits.
        Map<String, Integer> expected = Map.of(
                "lastVisibilityWins", Modifier.PUBLIC | Modifier.STATIC | Modifier.FINAL | Modifier.SYNCHRONIZED,
                "protectedOne", Modifier.PROTECTED | Opcodes.ACC_BRIDGE | Opcodes.ACC_VARARGS | Opcodes.ACC_SYNTHETIC | Modifier.STRICT,
                "packagePrivate", 0,
                "allRemoved", Modifier.PRIVATE);
        ClassCreator creator = newClass();
        setters.forEach((name, setter) -> setter.apply(creator.createMethod(name, types("int[]"), type("void"))).code(mb -> mb.returnVoid()));
        creator.createMethod("abstractOne", types(), type("void")).toPublic().toAbstract().noCode();
        // Native survives because abstract is removed afterwards; in the next method the order is
        // reversed and abstract remains.
        creator.createMethod("nativeOne", types(), type("void")).toPublic().toNative().toAbstract().notAbstract().noCode();
        creator.createMethod("notNative", types(), type("void")).toPublic().toAbstract().toNative().notNative().noCode();
        Class<?> built = creator.build();

        expected.forEach((name, modifiers) -> assertEquals(modifiers, method(built, name).getModifiers(), name));
        assertEquals(Modifier.PUBLIC | Modifier.ABSTRACT, method(built, "abstractOne").getModifiers());
        assertEquals(Modifier.PUBLIC | Modifier.NATIVE, method(built, "nativeOne").getModifiers());
        assertEquals(Modifier.PUBLIC | Modifier.ABSTRACT, method(built, "notNative").getModifiers());
    }

    @Test
    void genericSignatureFromTheDocExample() throws Exception {
        ClassCreator creator = newClass();
        // The signature declares T extends Number, a parameter List<T> and a return of T. The
        // erased types still come from the createMethod arguments, as the last two assertions
        // check.
        creator.createMethod("genericMethod", types("java.util.List"), type("java.lang.Number")).toPublic().toStatic()
                .signature(sig -> sig.withTypeVariable("T", tv -> tv.extending(type("java.lang.Number")))
                        .addParameter(type("java.util.List"), tv -> tv.appendTypeVariable("T"))
                        .setTypeVariableReturn("T"))
                .code().loadObject("arg0").pushInt(0)
                .invokeInterface(type("java.util.List"), "get", types("int"), type("java.lang.Object"))
                .checkCast(type("java.lang.Number")).returnObject().build();
        Method method = method(creator.build(), "genericMethod");

        assertEquals(7, method.invoke(null, List.of(7)));
        TypeVariable<?> t = (TypeVariable<?>) method.getGenericReturnType();
        assertEquals("T", t.getName());
        assertArrayEquals(new java.lang.reflect.Type[] {Number.class}, t.getBounds());
        ParameterizedType parameter = (ParameterizedType) method.getGenericParameterTypes()[0];
        assertSame(List.class, parameter.getRawType());
        assertEquals(t, parameter.getActualTypeArguments()[0]);
        assertSame(Number.class, method.getReturnType());
        assertSame(List.class, method.getParameterTypes()[0]);
    }

    @Test
    void annotationsOnCodeCodeJSAndNoCodeMethods() throws Exception {
        ClassCreator creator = newClass();
        // annotated starts an annotation builder whose build returns to the MethodCreator, so
        // further annotations or a body can follow.
        UnaryOperator<MethodCreator> deprecated = m -> m.annotated(type("java.lang.Deprecated"))
                .with("since", "1.2").with("forRemoval", true).build();
        deprecated.apply(creator.createMethod("withCode", types(), type("void")).toPublic()).code(mb -> mb.returnVoid());
        deprecated.apply(creator.createMethod("withJS", types(), type("void")).toPublic()).codeJS(args -> null);
        deprecated.apply(creator.createMethod("withoutCode", types(), type("void")).toPublic().toAbstract()).noCode();
        deprecated.apply(creator.createMethod("twoAnnotations", types(), type("void")).toPublic())
                .annotated(type(Marker.class.getName())).with("value", 5).build()
                .code(mb -> mb.returnVoid());
        Class<?> built = creator.build();

        for (String name : List.of("withCode", "withJS", "withoutCode", "twoAnnotations")) {
            Deprecated annotation = method(built, name).getAnnotation(Deprecated.class);
            assertEquals("1.2", annotation.since(), name);
            assertTrue(annotation.forRemoval(), name);
        }
        assertEquals(5, method(built, "twoAnnotations").getAnnotation(Marker.class).value());
        // Exactly Deprecated and Marker, so building the second annotation did not replace or
        // duplicate the first.
        assertEquals(2, method(built, "twoAnnotations").getAnnotations().length);
    }

    @Test
    void parameterNamesNameTheSlotsAndMustMatchTheCount() throws Exception {
        ClassCreator creator = newClass();
        // The given names replace arg0 and arg1 for loads, and each keeps its own slot width:
        // "big" is the long and "small" the int.
        creator.createMethod("minus", types("long", "int"), type("long")).toPublic().toStatic()
                .parameterNames(new String[] {"big", "small"})
                .code(mb -> mb.loadLong("big").loadInt("small").intToLong().longSub().returnLong());
        creator.createMethod("joinJS", types("java.lang.String", "int"), type("java.lang.String")).toPublic().toStatic()
                .parameterNames(new String[] {"text", "count"}).codeJS(args -> args[0] + "/" + args[1]);
        creator.createMethod("joinJSWithThis", types("java.lang.String", "int"), type("java.lang.String")).toPublic().toStatic()
                .parameterNames(new String[] {"text", "count"}).codeJSWithThis(args -> args[0] + "/" + args[1] + "/" + args[2]);
        Class<?> built = creator.build();
        assertEquals(90L, call(built, "minus", 100L, 10));
        assertEquals("a/2", call(built, "joinJS", "a", 2));
        // In a static method the first JavaScript argument is null, then text and count follow.
        assertEquals("null/a/2", call(built, "joinJSWithThis", "a", 2));

        // A name count that differs from the parameter count is not rejected here; the error comes
        // when the body is started with code().
        MethodCreator wrongCount = newClass().createMethod("m", types("int", "int"), type("void")).parameterNames(new String[] {"a"});
        assertThrows(IllegalArgumentException.class, wrongCount::code);
    }

    @Test
    void codeJSHandsTheArgumentsInOrderAndConvertsTheResult() throws Exception {
        List<Object> seen = new ArrayList<>();
        // Returns seven times the argument count, so the result reveals how many values reached
        // the function.
        Function record = args -> {
            seen.add(List.of(args));
            return 7.0 * args.length;
        };
        ClassCreator creator = withConstructor(newClass(), "java.lang.Object");
        creator.createMethod("staticCall", types("int", "long", "double", "java.lang.String"), type("int")).toPublic().toStatic().codeJS(record);
        creator.createMethod("instanceCall", types("java.lang.String", "int"), type("int")).toPublic().codeJS(record);
        creator.createMethod("noResult", types("int"), type("void")).toPublic().toStatic().codeJS(args -> seen.add(args[0]));
        Class<?> built = creator.build();

        // Four arguments give 28.0, which is converted to int 28.
        assertEquals(28, call(built, "staticCall", 1, 2L, 3.5, "four"));
        // Two arguments give 14, so codeJS does not pass the instance to the function.
        assertEquals(14, call(built.getConstructor().newInstance(), "instanceCall", "a", 9));
        // For a void method the function's result is dropped and reflection returns null.
        assertNull(call(built, "noResult", 5));
        assertEquals(List.of(List.of(1, 2L, 3.5, "four"), List.of("a", 9), 5), seen);
    }

    @Test
    void codeJSConvertsEveryReturnType() throws Exception {
        // The same 65.0 result is converted to each primitive return type; for char it becomes
        // 'A'.
        Map<String, Object> expected = Map.of("int", 65, "long", 65L, "short", (short) 65, "byte", (byte) 65,
                "float", 65f, "double", 65.0, "char", 'A');
        ClassCreator creator = newClass();
        for (String returnType : expected.keySet()) {
            creator.createMethod("as_" + returnType, types(), type(returnType)).toPublic().toStatic().codeJS(args -> 65.0);
        }
        // A Character result is also accepted for a char return.
        creator.createMethod("charFromCharacter", types(), type("char")).toPublic().toStatic().codeJS(args -> 'B');
        creator.createMethod("bool", types(), type("boolean")).toPublic().toStatic().codeJS(args -> Boolean.TRUE);
        creator.createMethod("reference", types(), type("java.lang.CharSequence")).toPublic().toStatic().codeJS(args -> "text");
        creator.createMethod("wrongReference", types(), type("java.lang.Integer")).toPublic().toStatic().codeJS(args -> "text");
        Class<?> built = creator.build();

        for (Map.Entry<String, Object> entry : expected.entrySet()) {
            assertEquals(entry.getValue(), call(built, "as_" + entry.getKey()));
        }
        assertEquals('B', call(built, "charFromCharacter"));
        assertEquals(true, call(built, "bool"));
        assertEquals("text", call(built, "reference"));
        // The String result only fails the declared Integer return at call time, as a
        // ClassCastException wrapped by reflection.
        Throwable wrong = assertThrows(java.lang.reflect.InvocationTargetException.class, () -> call(built, "wrongReference")).getCause();
        assertTrue(wrong instanceof ClassCastException, wrong.toString());
    }

    @Test
    void codeJSWithThisHandsTheInstanceOrNullFirst() throws Exception {
        List<Object> seen = new ArrayList<>();
        ClassCreator creator = withConstructor(newClass(), "java.lang.Object");
        // With codeJSWithThis the receiver comes first, so the declared parameters shift one place
        // to args[1] and args[2].
        creator.createMethod("onInstance", types("int", "java.lang.String[]"), type("java.lang.String")).toPublic()
                .codeJSWithThis(args -> {
                    seen.add(args[0]);
                    return args[1] + ((String[]) args[2])[0];
                });
        creator.createMethod("onClass", types("double"), type("double")).toPublic().toStatic()
                .codeJSWithThis(args -> {
                    seen.add(args[0]);
                    return (Double) args[1] * 2;
                });
        Class<?> built = creator.build();
        Object instance = built.getConstructor().newInstance();

        // args[1] is the Integer 3 and the array holds "x", so the concatenation is "3x".
        assertEquals("3x", call(instance, "onInstance", 3, new String[] {"x"}));
        assertEquals(5.0, call(built, "onClass", 2.5));
        // The first recorded receiver is the instance the method was called on, and the static
        // method recorded null.
        assertSame(instance, seen.get(0));
        assertNull(seen.get(1));
    }
}
