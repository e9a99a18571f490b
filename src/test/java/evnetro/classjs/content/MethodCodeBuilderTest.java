/*
 * Builds classes at runtime from instruction-level method bodies and checks that the loaded code
 * behaves like the equivalent Java. Each test gets a fresh ClassCreator from newClass, adds
 * methods through createMethod or the staticMethod helper, and finishes every body with build() or
 * a code(...) lambda. Only then does it call creator.build() to load the class, and it invokes the
 * methods reflectively through call. Two pieces of state outlive a single test: the static
 * Holder.last field and the static class filter on ClassCreator, which the filter test resets in a
 * finally block.
 */
package evnetro.classjs.content;

import static evnetro.classjs.Generated.call;
import static evnetro.classjs.Generated.newClass;
import static evnetro.classjs.Generated.type;
import static evnetro.classjs.Generated.types;
import static evnetro.classjs.Generated.withConstructor;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.latvian.mods.kubejs.util.ClassFilter;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

import evnetro.classjs.content.MethodCreator.MethodCodeBuilder;
import evnetro.classjs.util.ClassNameWrapper;

class MethodCodeBuilderTest {

    /**
     * Target type for the field instructions in objectsFieldsAndCalls, which constructs it with
     * its no-argument constructor and reads and writes both fields.
     */
    public static class Holder {
        /**
         * Static, so the string written by the most recent describe call stays here. The assertion
         * after two calls therefore sees the second result.
         */
        public static String last;
        public int value;
    }

    private static MethodCodeBuilder staticMethod(ClassCreator creator, String name, String returnType, String... parameterTypes) {
        // Parameters are named arg0, arg1 and so on by default, which is how every body below
        // loads them. The returned builder must still be finished with build() before
        // creator.build().
        return creator.createMethod(name, types(parameterTypes), type(returnType)).toPublic().toStatic().code();
    }

    @SafeVarargs
    private static Consumer<MethodCodeBuilder>[] cases(Consumer<MethodCodeBuilder>... actions) {
        return actions;
    }

    /**
     * Exercises arithmetic, shift, conversion, stack-shuffling and comparison instructions, each
     * checked against the same computation written in Java.
     */
    @Test
    void bytecodeBodyComputes() throws Exception {
        // All four methods go into one class, so their names must differ within this creator.
        ClassCreator creator = newClass();
        // ((a << 3) ^ 5 | 1) & 0xFF, then (b >>> 2) - (b >> 60) + (b % 7), as a double, then
        // + c * 2 - (-c / 4) + (float) a % 3, and (int) of the whole compared with 100.
        staticMethod(creator, "mix", "double", "int", "long", "double")
                .loadInt("arg0").pushInt(3).intLShift().pushInt(5).intXor().pushInt(1).intOr().pushInt(255).intAnd().storeInt("bits")
                .loadLong("arg1").pushInt(2).longRShiftLogical().loadLong("arg1").pushInt(60).longRShift().longSub()
                .loadLong("arg1").pushLong(7).longRem().longAdd().storeLong("wide")
                .loadInt("bits").intToLong().loadLong("wide").longXor().longToDouble()
                .loadDouble("arg2").pushDouble(2.0).doubleMul().doubleAdd()
                .loadDouble("arg2").doubleNeg().pushDouble(4.0).doubleDiv().doubleSub()
                .loadInt("arg0").intToFloat().pushFloat(3.0f).floatRem().floatToDouble().doubleAdd()
                .storeDouble("result")
                .loadDouble("result").doubleToInt().pushInt(100).intSub().intToDouble().loadDouble("result").doubleAdd()
                .returnDouble().build();
        // Duplicating and swapping: (x, y) → y * 1000 + x - (x == y ? 1 : 0) through the stack alone.
        staticMethod(creator, "shuffle", "int", "int", "int")
                .loadInt("arg0").loadInt("arg1").swap().duplicateX1().pop().pushInt(1000).intMul().swap().intAdd()
                .loadInt("arg0").loadInt("arg1").ifEqualsTo().pushInt(1).intSub().fi()
                .returnInt().build();
        // For 300 the terms are 44 (byte), 300 (short), 300 (char), 2 (2.5f to long), -1 (-1.5 to
        // float to int), and Integer.MAX_VALUE, because 1e10 as a float saturates when cast to
        // int. The int sum then wraps identically in the generated code and in the expected Java
        // expression.
        staticMethod(creator, "narrow", "int", "int")
                .loadInt("arg0").intToByte().loadInt("arg0").intToShort().intAdd().loadInt("arg0").intToChar().intAdd()
                .pushFloat(2.5f).floatToLong().longToInt().intAdd().pushDouble(-1.5).doubleToFloat().floatToInt().intAdd()
                .pushDouble(1e10).doubleToLong().longToFloat().floatToInt().intAdd()
                .returnInt().build();
        // The boolean on compareFloat and compareDouble picks the result for NaN: true yields 1
        // and false yields -1, as the first assertion below shows with 100 + 10 - 1.
        staticMethod(creator, "compare", "int", "long", "long", "float", "double")
                .loadLong("arg0").loadLong("arg1").compareLong().pushInt(100).intMul()
                .loadFloat("arg2").pushFloat(0.5f).compareFloat(true).pushInt(10).intMul().intAdd()
                .loadDouble("arg3").pushDouble(0.5).compareDouble(false).intAdd()
                .returnInt().build();
        Class<?> built = creator.build();

        // The negative long makes >>> and >> differ. The delta of 0.0 works because the Java
        // expression performs the same operations in the same order, so the doubles match exactly.
        for (int a : new int[] {0, 7, -123456}) {
            for (long b : new long[] {0L, 99L, -5_000_000_000L}) {
                double c = a * 0.25;
                int bits = ((a << 3) ^ 5 | 1) & 255;
                long wide = (b >>> 2) - (b >> 60) + (b % 7);
                double result = (double) (bits ^ wide) + c * 2 - (-c / 4) + (float) a % 3f;
                assertEquals((int) result - 100 + result, (double) call(built, "mix", a, b, c), 0.0, a + ", " + b);
            }
        }
        // For (4, 3) the stack goes [4,3], swap [3,4], duplicateX1 [4,3,4], pop [4,3], then times
        // 1000 [4,3000], swap [3000,4], add, giving 3004. The values differ, so nothing is
        // subtracted.
        assertEquals(3004, call(built, "shuffle", 4, 3));
        assertEquals(4003, call(built, "shuffle", 3, 4));
        // Equal arguments take the if branch: 5005 - 1 = 5004.
        assertEquals(5004, call(built, "shuffle", 5, 5));
        for (int x : new int[] {300, 70000, -2}) {
            assertEquals((byte) x + (short) x + (char) x + 2 + -1 + (int) (float) 10_000_000_000L, call(built, "narrow", x));
        }
        assertEquals(100 + 10 - 1, call(built, "compare", 5L, 1L, Float.NaN, Double.NaN));
        assertEquals(-100 - 10 + 0, call(built, "compare", 1L, 5L, 0.25f, 0.5));
    }

    /**
     * Longs and doubles occupy two local slots. Instance methods also reserve slot 0 for this, so
     * arg1 and arg3 must resolve to different slot numbers in the two methods.
     */
    @Test
    void wideParametersTakeTwoSlotsInInstanceAndStaticMethods() throws Exception {
        ClassCreator creator = withConstructor(newClass(), "java.lang.Object");
        // Slots here are this=0, arg0=1-2, arg1=3, arg2=4-5, arg3=6; the result is 10 - 3 = 7.
        creator.createMethod("onInstance", types("long", "int", "double", "int"), type("int")).toPublic()
                .code(mb -> mb.loadInt("arg1").loadInt("arg3").intSub().returnInt());
        // Without this, the slots are arg0=0-1, arg1=2, arg2=3-4, arg3=5; the result is 3 - 10 =
        // -7.
        staticMethod(creator, "onClass", "int", "double", "int", "long", "int")
                .loadInt("arg1").loadInt("arg3").intSub().returnInt().build();
        Class<?> built = creator.build();
        assertEquals(7, call(built.getConstructor().newInstance(), "onInstance", 1L, 10, 2.0, 3));
        assertEquals(-7, call(built, "onClass", 1.0, 3, 2L, 10));
    }

    @Test
    void storesKeepSlotWidths() {
        // arg0 is an int slot and arg1 a long slot. A store or load of the other width is
        // rejected, and loading a name that was never stored is rejected too, while storing to a
        // new name creates a local as in the other tests.
        MethodCodeBuilder mb = staticMethod(newClass(), "m", "void", "int", "long");
        assertThrows(IllegalArgumentException.class, () -> mb.pushLong(2).storeLong("arg0"));
        assertThrows(IllegalArgumentException.class, () -> mb.pushInt(2).storeInt("arg1"));
        assertThrows(IllegalArgumentException.class, () -> mb.loadInt("arg1"));
        assertThrows(IllegalArgumentException.class, () -> mb.loadDouble("missing"));
    }

    /**
     * Covers structured loops, every single-value and two-value if, forward gotos to labels, and
     * both switch forms with fall-through and optional defaults.
     */
    @Test
    void loopsBranchesAndSwitches() throws Exception {
        ClassCreator creator = newClass();
        // for (i = 0; i < n; i++) sum += i; then while (sum > 100) sum -= 100
        staticMethod(creator, "loops", "int", "int")
                .pushInt(0).storeInt("sum")
                .forLoop(mb -> mb.pushInt(0).storeInt("i"), mb -> mb.loadInt("i").loadInt("arg0").ifLessThan(), mb -> mb.intIncrease("i", 1))
                    .loadInt("sum").loadInt("i").intAdd().storeInt("sum")
                .endLoop()
                .whileLoop(mb -> mb.loadInt("sum").pushInt(100).ifGreaterThan())
                    .intIncrease("sum", -100)
                .endLoop()
                .loadInt("sum").returnInt().build();
        // A sign as text, with every single-value if, the labels and the null checks.
        staticMethod(creator, "sign", "java.lang.String", "int", "java.lang.Object")
                .loadObject("arg1").ifNull().pushString("null").returnObject().fi()
                .loadObject("arg1").ifNonNull().loadInt("arg0").ifZero().pushString("zero").storeObject("s").gotoLabel("end").fi().fi()
                .loadInt("arg0").ifNegative().pushString("negative").elseThen().pushString("positive").fi().storeObject("s")
                .loadInt("arg0").ifNonNegative().loadInt("arg0").ifPositive().loadInt("arg0").ifNonPositive().pushString("never").storeObject("s").fi().fi().fi()
                .loadInt("arg0").ifNonZero().loadInt("arg0").pushInt(5).ifGreaterThanOrEqualsTo().pushString("big").storeObject("s").fi().fi()
                .loadInt("arg0").pushInt(-5).ifLessThanOrEqualsTo().pushString("very negative").storeObject("s").fi()
                .loadInt("arg0").pushInt(3).ifNotEqualsTo().gotoLabel("end").fi()
                .pushString("three").storeObject("s")
                .labelNext("end").loadObject("s").returnObject().build();
        // case 1 falls into case 2, which breaks; case 3 breaks; others take the default.
        staticMethod(creator, "table", "int", "int")
                .pushInt(0).storeInt("r").loadInt("arg0")
                .tableSwitch(1, 3, cases(
                        mb -> mb.intIncrease("r", 1),
                        mb -> mb.intIncrease("r", 10).breakCase(),
                        mb -> mb.intIncrease("r", 100).breakCase()),
                        mb -> mb.intIncrease("r", -1))
                .loadInt("r").returnInt().build();
        // Key 7 has no breakCase, so it falls into the 1000 case: 2 + 3 = 5. With a null default,
        // unmatched keys skip every case and r stays 0.
        staticMethod(creator, "lookup", "int", "int")
                .pushInt(0).storeInt("r").loadInt("arg0")
                .lookupSwitch(new int[] {-50, 7, 1000}, cases(
                        mb -> mb.intIncrease("r", 1).breakCase(),
                        mb -> mb.intIncrease("r", 2),
                        mb -> mb.intIncrease("r", 3).breakCase()), null)
                .loadInt("r").returnInt().build();
        // The overload without a default body is used here. Any key other than 0 leaves the preset
        // 9 in r.
        staticMethod(creator, "noDefault", "int", "int")
                .pushInt(9).storeInt("r").loadInt("arg0")
                .tableSwitch(0, 0, cases(mb -> mb.pushInt(1).storeInt("r")))
                .loadInt("r").returnInt().build();
        Class<?> built = creator.build();

        // With 0 the loop condition fails at once. With 10 the sum is 0+…+9 = 45. With 100 the sum
        // is 4950, which the while loop cuts by 100 until it reaches 50.
        assertEquals(0, call(built, "loops", 0));
        assertEquals(45, call(built, "loops", 10));
        assertEquals(50, call(built, "loops", 100));
        // The null check returns early. A zero jumps straight to "end" past the later ifs, and -5
        // stores "negative", is overwritten with "very negative", then jumps because it is not 3.
        // "end" is used before labelNext places it, so forward labels resolve at build.
        assertEquals("null", call(built, "sign", 3, null));
        assertEquals("zero", call(built, "sign", 0, ""));
        assertEquals("three", call(built, "sign", 3, ""));
        assertEquals("positive", call(built, "sign", 2, ""));
        assertEquals("big", call(built, "sign", 6, ""));
        assertEquals("negative", call(built, "sign", -1, ""));
        assertEquals("very negative", call(built, "sign", -5, ""));
        // Key 1 runs case 1 without a break and falls into case 2 (1 + 10 = 11). Keys 0 and 4 lie
        // outside 1..3 and take the default -1.
        int[] tableResults = {-1, 11, 10, 100, -1};
        for (int i = 0; i < tableResults.length; ++i) {
            assertEquals(tableResults[i], call(built, "table", i));
        }
        int[] lookupKeys = {-51, -50, 7, 1000, 1001};
        int[] lookupResults = {0, 1, 5, 3, 0};
        for (int i = 0; i < lookupKeys.length; ++i) {
            assertEquals(lookupResults[i], call(built, "lookup", lookupKeys[i]));
        }
        assertEquals(1, call(built, "noDefault", 0));
        assertEquals(9, call(built, "noDefault", 1));
    }

    /**
     * Closing operations need an open scope of their own kind. An open if does not satisfy endLoop
     * or synchronizeEnd, and unresolved labels are reported by build rather than by gotoLabel.
     */
    @Test
    void scopesMustBeOpenAndLabelsPlaced() {
        MethodCodeBuilder mb = staticMethod(newClass(), "m", "void", "int");
        assertThrows(IllegalStateException.class, mb::fi);
        assertThrows(IllegalStateException.class, mb::elseThen);
        assertThrows(IllegalStateException.class, mb::endLoop);
        assertThrows(IllegalStateException.class, mb::breakCase);
        assertThrows(IllegalStateException.class, mb::synchronizeEnd);
        mb.loadInt("arg0").ifZero();
        assertThrows(IllegalStateException.class, mb::endLoop);
        assertThrows(IllegalStateException.class, mb::synchronizeEnd);

        MethodCodeBuilder jumps = staticMethod(newClass(), "m", "void");
        jumps.gotoLabel("nowhere").returnVoid();
        // The goto itself is accepted; the failure comes when the body is built, and its message
        // names the missing label.
        assertTrue(assertThrows(IllegalStateException.class, jumps::build).getMessage().contains("nowhere"));

        MethodCodeBuilder switches = staticMethod(newClass(), "m", "void").pushInt(0);
        // The case count must match the key range: 1..3 needs three bodies and one lookup key
        // needs one.
        assertThrows(IllegalArgumentException.class, () -> switches.tableSwitch(1, 3, cases(b -> {}, b -> {})));
        assertThrows(IllegalArgumentException.class, () -> switches.lookupSwitch(new int[] {1}, cases(), null));
    }

    /**
     * Covers object creation both in one step and as new, duplicate and invokeSpecial of the
     * constructor. It also covers instance and static fields, virtual and interface calls,
     * instanceof, checkcast, and throw.
     */
    @Test
    void objectsFieldsAndCalls() throws Exception {
        ClassCreator creator = newClass();
        ClassNameWrapper holder = new ClassNameWrapper(Holder.class);
        ClassNameWrapper string = type("java.lang.String");
        // new StringBuilder("<" + s).append(holder.value) ... through the object instructions.
        staticMethod(creator, "describe", "java.lang.String", "java.lang.Object")
                .newAndConstructObject(holder).storeObject("h")
                .loadObject("h").getStaticField(type("java.lang.Integer"), "MAX_VALUE", type("int")).putField(holder, "value", type("int"))
                .newAndConstructObject(type("java.lang.StringBuilder"), types("java.lang.String"), mb -> mb.pushString("<"))
                .loadObject("h").getField(holder, "value", type("int"))
                .invokeVirtual(type("java.lang.StringBuilder"), "append", types("int"), type("java.lang.StringBuilder"))
                .loadObject("arg0").isInstanceOf(string)
                .invokeVirtual(type("java.lang.StringBuilder"), "append", types("boolean"), type("java.lang.StringBuilder"))
                .invokeVirtual(type("java.lang.Object"), "toString", types(), string)
                .duplicate().putStaticField(holder, "last", string)
                .storeObject("text")
                .newAndConstructObject(type("java.util.ArrayList")).duplicate().loadObject("text")
                .invokeInterface(type("java.util.List"), "add", types("java.lang.Object"), type("boolean")).pop()
                .pushInt(0).invokeInterface(type("java.util.List"), "get", types("int"), type("java.lang.Object"))
                .checkCast(string).returnObject().build();
        staticMethod(creator, "fail", "void", "java.lang.String")
                .newObject(type("java.lang.IllegalStateException")).duplicate().loadObject("arg0")
                .invokeSpecial(type("java.lang.IllegalStateException"), "<init>", types("java.lang.String"), type("void"))
                .throwObject().build();
        Class<?> built = creator.build();

        // The builder gets "<" from the constructor lambda, then Integer.MAX_VALUE from the field,
        // then the instanceof result. The string also passes through an ArrayList and back via
        // get(0) and checkCast.
        assertEquals("<2147483647true", call(built, "describe", "s"));
        assertEquals("<2147483647false", call(built, "describe", 1));
        // Holds the result of the second call, because describe overwrites the static field each
        // time.
        assertEquals("<2147483647false", Holder.last);
        // Reflection wraps the exception thrown by the generated code, so the original is read
        // from getCause.
        Throwable thrown = assertThrows(InvocationTargetException.class, () -> call(built, "fail", "boom")).getCause();
        assertEquals("boom", thrown.getMessage());
        assertTrue(thrown instanceof IllegalStateException);
    }

    /**
     * Every instruction that names a denied class fails with IllegalAccessException when the
     * builder method is called.
     */
    @Test
    void deniedClassThrowsBeforeAnythingIsEmitted() throws Exception {
        // The filter is static on ClassCreator, so it affects every creator until it is reset.
        ClassCreator.setClassFilter(new ClassFilter().deny("java.io").deny("java.lang.Runtime"));
        try {
            ClassCreator creator = newClass();
            MethodCodeBuilder mb = staticMethod(creator, "m", "int").pushInt(1);
            assertThrows(IllegalAccessException.class, () -> mb.newObject(type("java.io.File")));
            assertThrows(IllegalAccessException.class, () -> mb.newAndConstructObject(type("java.io.File")));
            assertThrows(IllegalAccessException.class, () -> mb.getStaticField(type("java.io.File"), "separator", type("java.lang.String")));
            assertThrows(IllegalAccessException.class, () -> mb.putStaticField(type("java.io.File"), "x", type("int")));
            assertThrows(IllegalAccessException.class, () -> mb.invokeStatic(type("java.lang.Runtime"), "getRuntime", types(), type("java.lang.Runtime")));
            assertThrows(IllegalAccessException.class, () -> mb.getField(type("java.io.File"), "path", type("java.lang.String")));
            assertThrows(IllegalAccessException.class, () -> mb.putField(type("java.io.File"), "path", type("java.lang.String")));
            assertThrows(IllegalAccessException.class, () -> mb.invokeVirtual(type("java.io.File"), "delete", types(), type("boolean")));
            assertThrows(IllegalAccessException.class, () -> mb.invokeSpecial(type("java.io.File"), "<init>", types("java.lang.String"), type("void")));
            assertThrows(IllegalAccessException.class, () -> mb.invokeInterface(type("java.io.Closeable"), "close", types(), type("void")));
            // The rejected calls left the body untouched: only pushInt(1) is on the stack, so the
            // method still returns 1.
            mb.returnInt().build();
            assertEquals(1, call(creator.build(), "m"));
        } finally {
            // Resets the shared filter so the denials cannot leak into other tests in the same
            // run.
            ClassCreator.setClassFilter(null);
        }
    }

    /**
     * Covers array creation, typed element stores and loads, array length, and multi-dimensional
     * allocation.
     */
    @Test
    void arraysOfPrimitivesObjectsAndSeveralDimensions() throws Exception {
        ClassCreator creator = newClass();
        // Each primitive array of length 2: element 1 is stored, read back and summed as a double.
        MethodCodeBuilder primitives = staticMethod(creator, "primitives", "double", "int").pushDouble(0).storeDouble("sum");
        for (String kind : List.of("int", "long", "float", "double", "byte", "char", "short", "boolean")) {
            // Each array is stored in a local named after its kind. The stack is then set up as
            // array, index 1, value for the typed store below.
            primitives.pushInt(2).newArray(kind).storeObject(kind).loadObject(kind).pushInt(1).loadInt("arg0");
            switch (kind) {
                case "int" -> primitives.storeIntIntoArray().loadObject(kind).pushInt(1).loadIntFromArray().intToDouble();
                case "long" -> primitives.intToLong().storeLongIntoArray().loadObject(kind).pushInt(1).loadLongFromArray().longToDouble();
                case "float" -> primitives.intToFloat().storeFloatIntoArray().loadObject(kind).pushInt(1).loadFloatFromArray().floatToDouble();
                case "double" -> primitives.intToDouble().storeDoubleIntoArray().loadObject(kind).pushInt(1).loadDoubleFromArray();
                case "char" -> primitives.storeCharIntoArray().loadObject(kind).pushInt(1).loadCharFromArray().intToDouble();
                case "short" -> primitives.storeShortIntoArray().loadObject(kind).pushInt(1).loadShortFromArray().intToDouble();
                // Only byte and boolean reach this branch, so both use the byte array
                // instructions.
                default -> primitives.storeByteIntoArray().loadObject(kind).pushInt(1).loadByteFromArray().intToDouble();
            }
            primitives.loadDouble("sum").doubleAdd().storeDouble("sum");
        }
        primitives.loadDouble("sum").loadObject("int").getArrayLength().intToDouble().doubleAdd().returnDouble().build();
        // duplicate keeps a reference to the array on the stack after storeObjectIntoArray
        // consumes one, so the array itself is returned; index 1 stays null.
        staticMethod(creator, "strings", "java.lang.String[]", "java.lang.String")
                .pushInt(2).newObjectArray(type("java.lang.String")).duplicate().pushInt(0).loadObject("arg0").storeObjectIntoArray()
                .returnObject().build();
        // Both dimensions are taken from the stack, arg0 outer and arg1 inner; grid[1][0] is then
        // set to 7.
        staticMethod(creator, "grid", "int[][]", "int", "int")
                .loadInt("arg0").loadInt("arg1").newMultiArray(type("int"), 2).storeObject("grid")
                .loadObject("grid").pushInt(1).loadObjectFromArray().pushInt(0).pushInt(7).storeIntIntoArray()
                .loadObject("grid").returnObject().build();
        Class<?> built = creator.build();

        // 3 from each array but the boolean one, where bastore keeps the lowest bit; 2 is the length.
        assertEquals(3 * 7 + 1 + 2.0, call(built, "primitives", 3));
        assertArrayEquals(new String[] {"a", null}, (String[]) call(built, "strings", "a"));
        assertArrayEquals(new int[][] {{0, 0, 0}, {7, 0, 0}}, (int[][]) call(built, "grid", 2, 3));
    }

    @Test
    void exceptionHandlerCatchesAndItsLabelsMustBePlaced() throws Exception {
        ClassCreator creator = newClass();
        // The handler is registered on the method before its body exists and refers to labels the
        // body must later place. The goto to "done" makes the normal path skip the handler, which
        // pops the caught exception it receives on the stack.
        creator.createMethod("safeDivide", types("int"), type("int")).toPublic().toStatic()
                .registerExceptionHandler("tryStart", "tryEnd", "catchStart", type("java.lang.ArithmeticException"))
                .code(mb -> mb.labelNext("tryStart").pushInt(100).loadInt("arg0").intDiv().storeInt("r").labelNext("tryEnd").gotoLabel("done")
                        .labelNext("catchStart").pop().pushInt(-1).storeInt("r")
                        .labelNext("done").loadInt("r").returnInt());
        Class<?> built = creator.build();
        // 100 / 4 = 25; dividing by 0 throws ArithmeticException inside the try range, and the
        // handler yields -1.
        assertEquals(25, call(built, "safeDivide", 4));
        assertEquals(-1, call(built, "safeDivide", 0));

        // "a" and "b" are placed but "handler" never is, so build fails and names that label.
        MethodCodeBuilder unplaced = newClass().createMethod("m", types(), type("void")).toStatic()
                .registerExceptionHandler("a", "b", "handler", type("java.lang.Exception")).code()
                .labelNext("a").returnVoid().labelNext("b");
        assertTrue(assertThrows(IllegalStateException.class, unplaced::build).getMessage().contains("handler"));
    }

    @Test
    void synchronizedBlockHoldsAndReleasesTheLock() throws Exception {
        ClassNameWrapper thread = type("java.lang.Thread");
        ClassNameWrapper[] holdsLock = types("java.lang.Object");
        // Thread.holdsLock is true only while the current thread owns the monitor of arg0. 110
        // means both the block form and the explicit monitorEnter/monitorExit pair held the lock
        // inside and released it afterwards.
        ClassCreator creator = newClass();
        // Returns 100 * held inside the block + 10 * held inside monitorEnter/Exit + held after both.
        staticMethod(creator, "locks", "int", "java.lang.Object")
                .loadObject("arg0").synchronizeOn("lock")
                    .loadObject("arg0").invokeStatic(thread, "holdsLock", holdsLock, type("boolean")).pushInt(100).intMul()
                .synchronizeEnd()
                .loadObject("arg0").monitorEnter()
                    .loadObject("arg0").invokeStatic(thread, "holdsLock", holdsLock, type("boolean")).pushInt(10).intMul().intAdd()
                .loadObject("arg0").monitorExit()
                .loadObject("arg0").invokeStatic(thread, "holdsLock", holdsLock, type("boolean")).intAdd()
                .returnInt().build();
        assertEquals(110, call(creator.build(), "locks", new Object()));
    }

    @Test
    void invokeJSInTheMiddleOfABody() throws Exception {
        List<Object> seen = new ArrayList<>();
        ClassCreator creator = newClass();
        // invokeJS takes the two values on the stack as the function's arguments and converts its
        // double result to the declared int before the body continues. For 4 that is 12.0 to 12,
        // plus 1 gives 13.
        staticMethod(creator, "tripledPlusOne", "int", "int")
                .loadInt("arg0").pushString("x")
                .invokeJS(types("int", "java.lang.String"), type("int"), args -> {
                    seen.add(args[1]);
                    return ((Integer) args[0]) * 3.0;
                })
                .pushInt(1).intAdd().returnInt().build();
        Class<?> built = creator.build();
        assertEquals(13, call(built, "tripledPlusOne", 4));
        assertEquals(-5, call(built, "tripledPlusOne", -2));
        // One "x" per call, showing the function ran once for each invocation.
        assertEquals(List.of("x", "x"), seen);
    }
}
