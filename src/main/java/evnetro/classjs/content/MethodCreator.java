/*
 * Describes one method of a class generated with ASM and builds its bytecode through a fluent API
 * meant for JavaScript callers. MethodCreator only collects settings (access flags, optional
 * generic signature, parameter names, exception handlers, annotations) until code(), codeJS(),
 * codeJSWithThis() or noCode() opens the method on the parent ClassCreator's classWriter.
 * MethodCodeBuilder maps parameter and local names to JVM slots and appends each requested
 * instruction straight to the method visitor. Its structured helpers are paired through a shared
 * scope stack and label table. Its build() checks that every named label was placed, finishes the
 * method and returns the ClassCreator.
 */
package evnetro.classjs.content;

import dev.latvian.mods.kubejs.typings.Info;
import dev.latvian.mods.kubejs.util.ConsoleJS;
import dev.latvian.mods.rhino.Function;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

import evnetro.classjs.ClassJS;
import evnetro.classjs.util.ClassNameWrapper;
import evnetro.classjs.util.DescriptorUtils;
import evnetro.classjs.util.InvokeDynamicHelper;
import evnetro.classjs.util.SignatureUtils;

/**
 * Creates and manages a method within a class using the ASM library.
 * This class provides methods to define access modifiers, method signatures,
 * annotations, and method behavior.
 * 
 */
public class MethodCreator {

    /**
     * One registered try/catch range. It holds three label names, which are resolved through the
     * code builder's label table, plus the caught type already converted to an internal name with
     * slashes. Entries become exception-table rows, in registration order, when a
     * MethodCodeBuilder is constructed.
     */
    private record ExceptionEntry(String tryBeginLabel, String tryEndLabel, String catchBeginLabel, String exceptionType) {}

    /**
     * Owning class creator. Its classWriter receives the method, and it is what code(Consumer),
     * noCode(), codeJS() and the builder's build() hand back for further chaining.
     */
    private ClassCreator parent;
    /**
     * Annotation callback replayed onto whichever MethodVisitor is created for this method. The
     * default does nothing, so a method with no annotations registered emits none.
     */
    protected Consumer<MethodVisitor> annotations = mv -> {};
    /**
     * Bitmask of Opcodes.ACC_* flags, starting at 0 (package-private, instance, concrete). It is
     * read when the method is opened on the class writer, and its ACC_STATIC bit decides whether
     * local slot 0 is 'this'. It must therefore be final before any code or noCode call.
     */
    private int access = 0;
    /**
     * Method name passed to visitMethod and also embedded in the ids of JavaScript functions
     * registered by invokeJS.
     */
    private String name;
    /**
     * JVM method descriptor computed once in the constructor from the parameter and return types.
     * It drives visitMethod, the parameter slot layout and the type switches in codeJS and
     * codeJSWithThis.
     */
    private String descriptor;
    /**
     * null means the method has no generic signature.
     */
    private String signature;
    /**
     * Handlers in registration order. The JVM searches exception-table rows in that order, so for
     * overlapping ranges the earliest registered matching type handles the exception.
     */
    private LinkedList<ExceptionEntry> exceptions = new LinkedList<>();
    /**
     * Optional names for the parameters, indexed like the descriptor's parameters. Null means the
     * builder falls back to arg0, arg1 and so on. A non-null array whose length differs from the
     * parameter count makes MethodCodeBuilder's constructor throw.
     */
    private String[] paramNames;

    /**
     * Constructs a new MethodCreator with the specified parameters.
     * 
     * @param parent Parent of this method. Should be a ClassCreator.
     * @param name The name of the method.
     * @param parameterTypes The types of the method parameters.
     * @param returnType The return type of the method.
     */
    public MethodCreator(ClassCreator parent, String name, ClassNameWrapper[] parameterTypes, ClassNameWrapper returnType) {
        this.parent = parent;
        this.name = name;
        // The descriptor is fixed here, so parameter and return types cannot change later. A
        // signature set afterwards only adds generic information on top of it.
        this.descriptor = DescriptorUtils.toMethodDescriptor(parameterTypes, returnType);
    }

    @Info("""
          Set the generic signature for this method.

          The signature should follow the format described in [Java Virtual Machine Specification](https://docs.oracle.com/javase/specs/jvms/se17/html/jvms-4.html#jvms-4.3.4).

          **Note:** This method is optional. If not set, the method will not have a generic signature.
              However, if the signature is set, the parameter types and return type of the method must match the signature.

          @param methodSignatureBuilder - A consumer that accepts a `MethodSignatureBuilder` to build the signature.
          @returns This `MethodCreator` instance.

          @example
          // Method with generic signature "<T:Ljava/lang/Number;>(Ljava/util/List<TT;>;)TT;"
          .createMethod("genericMethod", ["java.util.List"], "java.lang.Number")
          .signature((sig) => {
              sig.withTypeVariable("T", (tv) => {
                  tv.extending("java.lang.Number");
              })
                  .addParameter("java.util.List", (tv) => {
                      tv.appendTypeVariable("T");
                  })
                  .setTypeVariableReturn("T");
          })
          """)
    public MethodCreator signature(Consumer<SignatureUtils.MethodSignatureBuilder> methodSignatureBuilder) {
        // A fresh builder is created on every call, so calling signature() twice keeps only the
        // second result rather than merging the two.
        SignatureUtils.MethodSignatureBuilder msb = SignatureUtils.methodSignatureBuilder();
        methodSignatureBuilder.accept(msb);
        // The builder's string form is stored as is and handed to visitMethod unchanged when the
        // method is opened; until then the field stays null and no signature is written.
        this.signature = msb.toString();
        return this;
    }

    public AnnotationCreator<MethodCreator> annotated(ClassNameWrapper annotationType) {
        // Returns a new AnnotationCreator constructed with this creator and the annotation type.
        // Chaining continues on that object rather than on this MethodCreator.
        return new AnnotationCreator<>(this, annotationType);
    }

    @Info("""
          Remove `public`, `private`, and `protected` modifiers from this method.
          Such a method can only be accessed from classes in the same package.

          @returns This `MethodCreator` instance.
          """)
    public MethodCreator toDefault() {
        // Clears all three visibility bits at once and leaves every other flag, such as static or
        // final, untouched. Example: ACC_PUBLIC|ACC_STATIC becomes just ACC_STATIC, which the JVM
        // reads as package-private.
        this.access &= ~(Opcodes.ACC_PUBLIC | Opcodes.ACC_PRIVATE | Opcodes.ACC_PROTECTED);
        return this;
    }

    @Info("""
          Set the method to `public`.
          A *public* method can be accessed from any other class.

          **Note:** Interface methods *must* set this flag.

          @returns This `MethodCreator` instance.
          """)
    public MethodCreator toPublic() {
        // Visibility is cleared first, so at most one of public, private and protected is ever set
        // by these setters. Calling toPrivate() and then toPublic() leaves only ACC_PUBLIC.
        this.toDefault();
        this.access |= Opcodes.ACC_PUBLIC;
        return this;
    }

    @Info("""
          Set the method to `private`.
          A *private* method can only be accessed from within the same class.

          **Note:** This flag *cannot* be set together with `abstract` flag.

          @returns This `MethodCreator` instance.
          """)
    public MethodCreator toPrivate() {
        // Same clearing step as toPublic(), so a previously chosen public or protected flag is
        // dropped rather than combined with private.
        this.toDefault();
        this.access |= Opcodes.ACC_PRIVATE;
        return this;
    }

    @Info("""
          Set the method to `protected`.
          A *protected* method can be accessed from classes in the same package and subclasses.

          **Note:** Interface methods *cannot* set this flag.

          @returns This `MethodCreator` instance.
          """)
    public MethodCreator toProtected() {
        // Clearing first means protected replaces any earlier visibility. ORing alone would leave
        // a combination such as ACC_PUBLIC|ACC_PROTECTED.
        this.toDefault();
        this.access |= Opcodes.ACC_PROTECTED;
        return this;
    }

    @Info("""
          Set the method to `static`.
          A *static* method belongs to the class rather than an instance of the class.

          **Note:** This flag *cannot* be set together with `abstract` flag.

          @returns This `MethodCreator` instance.
          """)
    public MethodCreator toStatic() {
        // Only ORs the flag in; no other flag is cleared. MethodCodeBuilder reads ACC_STATIC in
        // its constructor to decide whether slot 0 holds 'this', so toggling it after code() has
        // begun changes neither the slot numbering nor the emitted method.
        this.access |= Opcodes.ACC_STATIC;
        return this;
    }

    @Info("""
          Remove the `static` modifier from this method.

          @returns This `MethodCreator` instance.
          """)
    public MethodCreator notStatic() {
        // With static cleared, the next code builder reserves slot 0 for 'this' and shifts every
        // parameter slot up by one.
        this.access &= ~Opcodes.ACC_STATIC;
        return this;
    }

    @Info("""
          Set the method to `final`.
          A *final* method cannot be overridden by subclasses.

          **Note:** Interface methods *cannot* set this flag.

          @returns This `MethodCreator` instance.
          """)
    public MethodCreator toFinal() {
        // The remaining modifier setters all follow one pattern. Setting ORs the flag in, and
        // clearing ANDs with its complement, leaving all other bits as they were.
        this.access |= Opcodes.ACC_FINAL;
        return this;
    }

    @Info("""
          Remove the `final` modifier from this method.

          @returns This `MethodCreator` instance.
          """)
    public MethodCreator notFinal() {
        // AND with the complement removes only ACC_FINAL. Clearing a flag that is not set changes
        // nothing.
        this.access &= ~Opcodes.ACC_FINAL;
        return this;
    }

    @Info("""
          Set the method to `synchronized`.
          A *synchronized* method can only be accessed by one thread at a time.

          **Note:** Interface methods *cannot* set this flag.
              This flag *cannot* be set together with `abstract` flag.

          @returns This `MethodCreator` instance.
          """)
    public MethodCreator toSynchronized() {
        // The flag only marks the method; the JVM then takes the monitor on each invocation. This
        // is separate from the explicit synchronizeOn/synchronizeEnd instructions offered by the
        // code builder.
        this.access |= Opcodes.ACC_SYNCHRONIZED;
        return this;
    }

    @Info("""
          Remove the `synchronized` modifier from this method.

          @returns This `MethodCreator` instance.
          """)
    public MethodCreator notSynchronized() {
        // Removes only ACC_SYNCHRONIZED; the other bits are kept.
        this.access &= ~Opcodes.ACC_SYNCHRONIZED;
        return this;
    }

    @Info("""
          Set the method to be a `bridge` method.
          A *bridge* method is a synthetic method that is generated by the compiler to handle type erasure in generics.

          @returns This `MethodCreator` instance.
          """)
    public MethodCreator toBridge() {
        // ACC_BRIDGE has the same bit value (0x0040) as ACC_VOLATILE in ASM's Opcodes. For a
        // method, the JVM reads that bit as bridge.
        this.access |= Opcodes.ACC_BRIDGE;
        return this;
    }

    @Info("""
          Remove the `bridge` modifier from this method.

          @returns This `MethodCreator` instance.
          """)
    public MethodCreator notBridge() {
        // Removes only the bridge bit.
        this.access &= ~Opcodes.ACC_BRIDGE;
        return this;
    }

    @Info("""
          Set the method to be a `varargs` method.
          A *varargs* method can accept a variable number of arguments.

          @returns This `MethodCreator` instance.
          """)
    public MethodCreator toVarargs() {
        // ACC_VARARGS shares its value (0x0080) with ACC_TRANSIENT. The builder's slot layout is
        // unaffected: the trailing array parameter is still one reference slot.
        this.access |= Opcodes.ACC_VARARGS;
        return this;
    }

    @Info("""
          Remove the `varargs` modifier from this method.

          @returns This `MethodCreator` instance.
          """)
    public MethodCreator notVarargs() {
        // Removes only the varargs bit.
        this.access &= ~Opcodes.ACC_VARARGS;
        return this;
    }

    @Info("""
          @deprecated You cannot actually creates a `native` method as it requires native code implementation.

          Set the method to be a `native` method.
          A *native* method is implemented in native code using JNI.

          **Note:** Interface methods *cannot* set this flag.
              This flag *cannot* be set together with `abstract` flag.

          @returns This `MethodCreator` instance.
          """)
    public MethodCreator toNative() {
        // Only the flag is recorded. A native method must carry no Code attribute, and every code
        // path here except noCode() constructs a MethodCodeBuilder, which calls visitCode.
        this.access |= Opcodes.ACC_NATIVE;
        return this;
    }

    @Info("""
          @deprecated You cannot actually creates a `native` method as it requires native code implementation.

          Remove the `native` modifier from this method.

          @returns This `MethodCreator` instance.
          """)
    public MethodCreator notNative() {
        // Removes only the native bit.
        this.access &= ~Opcodes.ACC_NATIVE;
        return this;
    }

    @Info("""
          Set the method to be an `abstract` method.
          An *abstract* method is a method that is declared without an implementation.

          **Note:** Interface methods *must* set this flag.
              This flag *cannot* be set together with `private`, `static`, `final`, `synchronized`, or `native` flags.

          @returns This `MethodCreator` instance.
          """)
    public MethodCreator toAbstract() {
        // An abstract method likewise has no body, so pair this flag with noCode(). Here the bit
        // is only ORed in, like the other setters.
        this.access |= Opcodes.ACC_ABSTRACT;
        return this;
    }

    @Info("""
          Remove the `abstract` modifier from this method.

          @returns This `MethodCreator` instance.
          """)
    public MethodCreator notAbstract() {
        // Removes only the abstract bit; the method then needs a body built through one of the
        // code paths.
        this.access &= ~Opcodes.ACC_ABSTRACT;
        return this;
    }

    @Info("""
          @deprecated This flag is unused in class file version 61 (Java 17) or above.

          Set the method to be a `strictfp` method.
          A *strictfp* method is a method that adheres to strict floating-point calculations.

          **Note:** This flag *cannot* be set together with `abstract` flag.

          @returns This `MethodCreator` instance.
          """)
    public MethodCreator toStrictfp() {
        // The bit is ORed into the access mask like any other flag. Whether it has any effect
        // depends on the class file version the parent writes.
        this.access |= Opcodes.ACC_STRICT;
        return this;
    }

    @Info("""
          @deprecated This flag is unused in class file version 61 (Java 17) or above.

          Remove the `strictfp` modifier from this method.

          @returns This `MethodCreator` instance.
          """)
    public MethodCreator notStrictfp() {
        // Removes only ACC_STRICT.
        this.access &= ~Opcodes.ACC_STRICT;
        return this;
    }

    @Info("""
          Set the method to be a `synthetic` method.
          A *synthetic* method is a method that is generated by the compiler and does not appear in the source code.

          @returns This `MethodCreator` instance.
          """)
    public MethodCreator toSynthetic() {
        // ACC_SYNTHETIC marks the method as absent from source. The bytecode runs the same either
        // way.
        this.access |= Opcodes.ACC_SYNTHETIC;
        return this;
    }

    @Info("""
          Remove the `synthetic` modifier from this method.

          @returns This `MethodCreator` instance.
          """)
    public MethodCreator notSynthetic() {
        // Removes only the synthetic bit.
        this.access &= ~Opcodes.ACC_SYNTHETIC;
        return this;
    }

    @Info("""
          Specify the parameter names to use later in `ByteCodeBuilder`.

          By default, `arg0`, `arg1`, etc. are used to refer to method parameters.

          @param paramNames - The name of parameters. Must have the same length as the parameter types specified when creating this method.
          @returns This `MethodCreator` instance.
          """)
    public MethodCreator parameterNames(String[] paramNames) {
        // The array is stored by reference and only checked later, when MethodCodeBuilder's
        // constructor compares its length with the descriptor's parameter count. Example: a method
        // built with [int, String] accepts ['count', 'text'], and loadInt('count') then reads slot
        // 1 in an instance method.
        this.paramNames = paramNames;
        return this;
    }

    @Info("""
          Register an exception handler for this method.

          @param tryBlockBeginLabel - The label name marking the beginning of the try block.
          @param tryBlockEndLabel - The label name marking the end of the try block.
          @param catchBlockBeginLabel - The label name marking the beginning of the catch block.
          @param exceptionType - The type of exception to catch (e.g., `java.lang.Exception`).
              Use `java.lang.Throwable` to catch all exceptions.
          @returns This `MethodCreator` instance.

          @example
          .registerExceptionHandler("tryStart", "tryEnd", "catchStart", "java.lang.Exception")
          .code()
              .label("tryStart")
              ... // Code that may throw an exception
              .gotoLabel("tryEnd")
              .label("catchStart")
              ... // Exception handling code
              .label("tryEnd")
              .returnVoid()
              .build()
          """)
    public MethodCreator registerExceptionHandler(String tryBlockBeginLabel, String tryBlockEndLabel,
            String catchBlockBeginLabel, ClassNameWrapper exceptionType) {
        // Dots become slashes to form the internal name the exception table expects, e.g.
        // java.lang.Exception → java/lang/Exception. The labels are only names at this point. They
        // become ASM labels once a code builder exists and must be placed with labelNext. A
        // registration made after that builder is constructed does not reach it, because handlers
        // are read in its constructor.
        this.exceptions.addLast(new ExceptionEntry(tryBlockBeginLabel, tryBlockEndLabel, catchBlockBeginLabel, exceptionType.getClassName().replace(".", "/")));
        return this;
    }

    @Info("""
          @deprecated Use `code(Consumer<MethodCodeBuilder>)` method instead.

          Begin byte code building.

          If you want to create *abstract* methods, use {@linkcode noCode}.

          @returns A `MethodCodeBuilder` for byte code building.

          **Note:** You must call the `build()` method of the `MethodCodeBuilder` at the end of the byte code.
          After the `build()` method is called,
          The parent `ClassCreator` is returned directly.
          That means, once you have called this `code()` method, you should no longer access this `MethodCreator` again.
          Access modifier and other properties of this method should be set before calling this method.
          """)
    public MethodCodeBuilder code() {
        // Constructing the builder already calls visitMethod and visitCode and registers every
        // exception handler. Flags, signature, names and handlers set after this line therefore do
        // not reach the method.
        MethodCodeBuilder mcb = new MethodCodeBuilder(this);
        // Annotations are replayed onto the same visitor that will receive the bytecode.
        this.annotations.accept(mcb.methodVisitor);

        // The method is left open; it is completed only when the caller runs build() on the
        // returned builder.
        return mcb;
    }

    @Info("""
          Builds the byte code.

          If you want to create *abstract* methods, use {@linkcode noCode}.

          Requires a function that accepts a `MethodCodeBuilder`.
          In this function, do operations on the `MethodCodeBuilder` to generate byte code.

          You should **NOT** call `build()` method on the `MethodCodeBuilder` in that function.
          The `build()` method is called automatically.

          @param codeBuilder A function that accepts a `MethodCodeBuilder`.
          @returns The parent `ClassCreator`.
          """)
    public ClassCreator code(Consumer<MethodCodeBuilder> codeBuilder) {
        // Same setup as code(): the method is opened on the class writer the moment the builder
        // exists.
        MethodCodeBuilder mcb = new MethodCodeBuilder(this);
        this.annotations.accept(mcb.methodVisitor);

        // User instructions are appended here. The scopes and labels they create live in mcb and
        // are checked by build() below.
        codeBuilder.accept(mcb);

        // build() checks that every referenced label was placed and finishes the method. If a
        // label is missing it throws IllegalStateException, and the parent is never returned.
        mcb.build();
        // parent is the same ClassCreator that mcb.build() returns, so returning either one gives
        // the same object.
        return parent;
    }

    @Info("""
          Create a method without any code.
          This is used when creating abstract methods.

          **Note:** After calling this method, the parent `ClassCreator` is returned directly.
              That means, once you have called this `noCode()` method, you should no longer access this `MethodCreator` again.
              Access modifier and other properties of this method should be set before calling this method.

          @returns The parent `ClassCreator`.
          """)
    public ClassCreator noCode() {
        // visitMethod is called with the stored signature and no declared exceptions. visitCode is
        // never called, so the method gets no Code attribute, which abstract and native methods
        // require.
        MethodVisitor methodVisitor = this.parent.classWriter.visitMethod(this.access, this.name, this.descriptor, this.signature,
                null);
        // Annotations are applied before visitEnd closes the visitor.
        this.annotations.accept(methodVisitor);
        // Completes the method without any instructions, max values or frames.
        methodVisitor.visitEnd();
        return parent;
    }

    @Info("""
          Create a method that calls a JavaScript function.

          The JavaScript function will receive the method parameters as arguments.

          @param jsFunction - The JavaScript function to be called.
          @returns The parent `ClassCreator`.

          @example
          .createMethod("methodName", ["int", "java.lang.String"], "void")
          .codeJS((arg0, arg1) => {
              console.info("Argument 0:", arg0);
              console.info("Argument 1:", arg1);
          })
          """)
    public ClassCreator codeJS(Function jsFunction) throws NoSuchMethodException, IllegalAccessException, IllegalArgumentException, TypeNotPresentException {
        // params[0] is the return type and params[1..] are the parameter types, in the same plain
        // names the switches below test, such as 'int'. Example: parameters [int, String] with
        // return void give three entries: 'void', then 'int', then the String type.
        String[] params = DescriptorUtils.fromMethodDescriptor(this.descriptor);
        // The builder constructor checks paramNames against this same parameter count, so the
        // paramNames[i - 1] lookups below stay inside the array.
        MethodCodeBuilder mcb = new MethodCodeBuilder(this);
        this.annotations.accept(mcb.methodVisitor);

        // Every parameter is pushed in declaration order, so the stack holds exactly the arguments
        // described by this.descriptor. 'this' is not loaded, so an instance method's receiver is
        // not passed to the function.
        for (int i = 1; i < params.length; ++i) {
            // Default names mirror the builder's own: the first parameter after the return type is
            // 'arg0'.
            String varName = this.paramNames == null ? "arg" + (i - 1) : this.paramNames[i - 1];
            // boolean, byte, char and short all live in int slots on the JVM, so they share iload.
            // long and double need their wide loads. Every other type, including arrays, is a
            // reference loaded with aload. Each loadX also checks slot width, so this grouping
            // matches what the constructor recorded.
            switch (params[i]) {
                case "int":
                case "boolean":
                case "byte":
                case "char":
                case "short":
                    mcb.loadInt(varName);
                    break;
                case "float":
                    mcb.loadFloat(varName);
                    break;
                case "double":
                    mcb.loadDouble(varName);
                    break;
                case "long":
                    mcb.loadLong(varName);
                    break;
                default:
                    mcb.loadObject(varName);
                    break;
            }

        }

        // The call site uses this method's own descriptor. The JS function therefore receives the
        // parameters with their declared types, and its result comes back as the declared return
        // type, left on the stack for the return below.
        mcb.invokeJS(this.descriptor, jsFunction);

        // The return opcode must match the descriptor's return type. The same int-family grouping
        // as the loads applies, and any class or array type uses areturn. Example: a 'long' return
        // ends with lreturn, a 'void' one with return.
        switch (params[0]) {
            case "void":
                mcb.returnVoid();
                break;
            case "int":
            case "boolean":
            case "byte":
            case "char":
            case "short":
                mcb.returnInt();
                break;
            case "float":
                mcb.returnFloat();
                break;
            case "double":
                mcb.returnDouble();
                break;
            case "long":
                mcb.returnLong();
                break;
            default:
                mcb.returnObject();
                break;
        }

        // build() both checks labels and finishes the method, returning the ClassCreator, so
        // callers of codeJS never call build themselves.
        return mcb.build();
    }

    @Info("""
          Create a method that calls a JavaScript function with `this` context.

          The JavaScript function will receive the `this` object as the first argument,
          followed by the method parameters.

          **Note:** If this method is *static*, `null` will be passed as the `this` object.

          @param jsFunction - The JavaScript function to be called.
          @returns The parent `ClassCreator`.

          @example
          .createMethod("methodWithThis", ["int"], "void")
          .codeJSWithThis((thisObj, arg0) => {
              console.info("This object:", thisObj);
              console.info("Argument 0:", arg0);
          })
          """)
    public ClassCreator codeJSWithThis(Function jsFunction) throws NoSuchMethodException, IllegalAccessException, IllegalArgumentException, TypeNotPresentException {
        // Same parameter list and builder setup as codeJS; the constructor's paramNames check
        // applies here too.
        String[] params = DescriptorUtils.fromMethodDescriptor(this.descriptor);
        MethodCodeBuilder mcb = new MethodCodeBuilder(this);
        this.annotations.accept(mcb.methodVisitor);

        // Slot 0 holds 'this' only for instance methods. A static method has no receiver, so a
        // null reference is pushed in its place, keeping the argument count the same in both
        // cases.
        if ((this.access & Opcodes.ACC_STATIC) == 0) {
            mcb.loadObject("this");
        } else {
            mcb.pushNull();
        }

        // Parameters follow the receiver on the stack in declaration order, using the same type
        // grouping as codeJS.
        for (int i = 1; i < params.length; ++i) {
            String varName = this.paramNames == null ? "arg" + (i - 1) : this.paramNames[i - 1];
            switch (params[i]) {
                case "int":
                case "boolean":
                case "byte":
                case "char":
                case "short":
                    mcb.loadInt(varName);
                    break;
                case "float":
                    mcb.loadFloat(varName);
                    break;
                case "double":
                    mcb.loadDouble(varName);
                    break;
                case "long":
                    mcb.loadLong(varName);
                    break;
                default:
                    mcb.loadObject(varName);
                    break;
            }
        }

        // The call-site descriptor is rebuilt with one extra leading parameter. actualParams[0]
        // takes the slot of the return-type entry, so every real parameter keeps the same index as
        // in params.
        ClassNameWrapper[] actualParams = new ClassNameWrapper[params.length];
        // The owning class is the receiver type, so both a loaded 'this' and the pushed null match
        // it; null is assignable to any reference type.
        actualParams[0] = new ClassNameWrapper(this.parent.getClassName());
        for (int i = 1; i < params.length; ++i) {
            actualParams[i] = new ClassNameWrapper(params[i]);
        }

        // Example: a void method taking one int in class C gets a call site described as (C, int)
        // → void, one parameter more than the method itself, while the return type stays
        // params[0].
        mcb.invokeJS(DescriptorUtils.toMethodDescriptor(actualParams, new ClassNameWrapper(params[0])), jsFunction);
        
        // The JS result has the declared return type, so the same return-opcode choice as in
        // codeJS applies.
        switch (params[0]) {
            case "void":
                mcb.returnVoid();
                break;
            case "int":
            case "boolean":
            case "byte":
            case "char":
            case "short":
                mcb.returnInt();
                break;
            case "float":
                mcb.returnFloat();
                break;
            case "double":
                mcb.returnDouble();
                break;
            case "long":
                mcb.returnLong();
                break;
            default:
                mcb.returnObject();
                break;
        }

        return mcb.build();
    }

    /**
     * @return The simple class name, name of the method, and the parent.
     */
    @Override
    public String toString() {
        // The code builder's debug log lines print the MethodCreator through this method. The
        // parent's own toString is embedded, so the output also depends on it.
        return "MethodCreator(name=" + this.name + ", parent=" + this.parent + ")";
    }

    /**
     * Builder class for constructing method bytecode instructions.
     * 
     * Use this class to add instructions to a method's bytecode
     * 
     */
    public static class MethodCodeBuilder {

        /**
         * Pairs an ASM Label with whether labelNext has placed it. Records are immutable, so
         * defining a label replaces the map entry with a new record holding the same Label.
         */
        private record CodeLabel(Label label, boolean isDefined) {}
        /**
         * One open structured block. targetLabelName is where control goes when the block is
         * skipped or left: the else/end point for IF, the end for ELSE, the end of the switch for
         * CASE, and the loop head for loops; SYNCHRONIZED has none. extraInfo carries the FOR_LOOP
         * update callback or the SYNCHRONIZED variable name and is null otherwise.
         */
        private record ScopeInfo(ScopeType type, String targetLabelName, Object[] extraInfo) {
            /**
             * Convenience constructor for scopes with no extra data, used for IF, ELSE, CASE and
             * WHILE_LOOP.
             */
            public ScopeInfo(ScopeType type, String targetLabelName) {
                this(type, targetLabelName, null);
            }
            /**
             * Closing methods check this type. fi() accepts IF and ELSE, endLoop() the two loop
             * kinds and synchronizeEnd() SYNCHRONIZED, while breakCase() requires CASE on top.
             */
            public enum ScopeType {
                IF, ELSE, CASE, SYNCHRONIZED, FOR_LOOP, WHILE_LOOP
            }
        }

        /**
         * The MethodCreator being filled. Its access flags, descriptor, names and handlers are
         * read once, in this builder's constructor.
         */
        private MethodCreator parent;
        /**
         * Visitor returned by the class writer for this method. Every instruction helper writes
         * straight to it, so instructions appear in call order.
         */
        protected MethodVisitor methodVisitor;

        /**
         * The index in this list equals the JVM local slot number. A long or double occupies two
         * entries, the second being a null placeholder, so later names still land on the right
         * slot.
         */
        private ArrayList<String> localVariableNames;
        /**
         * The placeholder entry behind a wide variable stores null here. Lookups by name do not
         * reach it, because the placeholder's name is null too.
         */
        private ArrayList<Boolean> localVariableTypes; // true: double and long, false: others
        /**
         * Maps names to labels, for both user-named and anonymous labels. An entry is created on
         * first mention (jump, handler or switch) and marked defined only by labelNext; build()
         * rejects any that are still undefined.
         */
        private HashMap<String, CodeLabel> labels;
        /**
         * Source for the generated label names within this builder.
         */
        private int anonymousLabelCounter = 0;
        /**
         * Stack of open structured blocks, with the innermost at the end. Every opener pushes at
         * the end, and every closer inspects or removes the last element, so blocks must close in
         * reverse order of opening.
         */
        private LinkedList<ScopeInfo> scopes;

        /**
         * Constructs a new MethodCodeBuilder with the specified parent method.
         * 
         * @param parent The parent method.
         * @throws IllegalArgumentException If the parameter names count does not match the parameter types count.
         */
        public MethodCodeBuilder(MethodCreator parent) {
            this.parent = parent;
            this.localVariableNames = new ArrayList<>();
            this.localVariableTypes = new ArrayList<>();
            this.labels = new HashMap<>();
            this.scopes = new LinkedList<>();

            // The method is registered on the class writer here, with flags, signature and
            // descriptor as they stand at this moment, and with no exceptions clause.
            this.methodVisitor = this.parent.parent.classWriter.visitMethod(this.parent.access, this.parent.name,
                    this.parent.descriptor, this.parent.signature, null);
            // visitCode starts the Code attribute; every later visit call in this builder appends
            // instructions to it.
            this.methodVisitor.visitCode();

            // Each registered handler becomes an exception-table row now, before any instruction.
            // Its labels are created undefined, so the code must later place all three with
            // labelNext, or build() throws naming the missing one.
            this.parent.exceptions.forEach(exceptionEntry -> {
                this.methodVisitor.visitTryCatchBlock(
                    this.getOrCreateLabel(exceptionEntry.tryBeginLabel),
                    this.getOrCreateLabel(exceptionEntry.tryEndLabel),
                    this.getOrCreateLabel(exceptionEntry.catchBeginLabel),
                    exceptionEntry.exceptionType);
            });

            // paramTypes[0] is the return type and parameter i sits at paramTypes[i], which is why
            // the loops below start at 1.
            String[] paramTypes = DescriptorUtils.fromMethodDescriptor(this.parent.descriptor);

            // An instance method receives 'this' in slot 0, recorded as a narrow reference. Static
            // methods skip it, so their first parameter takes slot 0.
            if ((this.parent.access & Opcodes.ACC_STATIC) == 0) {
                this.localVariableNames.add("this");
                this.localVariableTypes.add(false);
            }

            String[] parameterNames;
            // Without explicit names, parameters are called arg0, arg1 and so on in descriptor
            // order, giving an array one shorter than paramTypes.
            if (this.parent.paramNames == null) {
                parameterNames = new String[paramTypes.length - 1];
                for (int i = 1; i < paramTypes.length; ++i) {
                    parameterNames[i - 1] = "arg" + (i - 1);
                }
            } else if (this.parent.paramNames.length != paramTypes.length - 1) {
                throw new IllegalArgumentException("Parameter names count does not match parameter types count");
            } else {
                parameterNames = this.parent.paramNames;
            }

            // Slots are assigned in order. Example: static (long a, int b) puts a at slot 0 with a
            // null placeholder at slot 1, and b at slot 2. The same signature on an instance
            // method puts 'this' at 0 and shifts a and b to 1 and 3.
            for (int i = 1; i < paramTypes.length; ++i) {
                boolean isWide;
                // Only long and double take two slots. Every other type, including references and
                // arrays, takes one.
                switch (paramTypes[i]) {
                    case "long":
                    case "double":
                        isWide = true;
                        break;
                    default:
                        isWide = false;
                        break;
                }

                this.localVariableNames.add(parameterNames[i - 1]);
                this.localVariableTypes.add(isWide);
                // The placeholder keeps list positions aligned with slot numbers for all following
                // variables.
                if (isWide) {
                    this.localVariableNames.add(null);
                    this.localVariableTypes.add(null);
                }
            }
        }

        @Info("""
              Enters a `for` loop scope.

              The loop consists of three parts: initialization, condition, and update.
              The initialization part is executed once before the loop starts.
              The condition part is executed before each iteration of the loop.
              If the condition evaluates to `true`, the loop body is executed.
              After the loop body, the update part is executed.
              To exit the loop scope, call the `endLoop()` method.

              It is better not to let them modify the stack height.
              For example, `.loadInt("i").ifPositive()` is better than `.ifPositive()` because the latter modifies the stack height.

              The condition part **MUST** be a valid method to begin an if scope.

              @param initialization - A consumer that adds bytecode for the initialization part.
              @param condition - A consumer that adds bytecode for the condition part.
              @param update - A consumer that adds bytecode for the update part.
              @returns This `MethodCodeBuilder` instance.

              @example
              // for (let i = 0; i < 10; i++) { ... }
              ... Other code ...
              .forLoop(
                  mb => mb.pushInt(0).storeInt("i"), // initialization
                  mb => mb.loadInt("i").pushInt(10).ifLessThan("loopBody"), // condition
                  mb => mb.intIncrease("i", 1) // update
              )
                  ... Loop body ...
              .endLoop() // End loop here
              """)
        public MethodCodeBuilder forLoop(Consumer<MethodCodeBuilder> initialization, Consumer<MethodCodeBuilder> condition, Consumer<MethodCodeBuilder> update) {
            // The anonymous label marks the loop head. It is placed after the initialization, so
            // that runs once, and before the condition, so the condition is re-evaluated on every
            // jump back.
            String labelName = newAnonymousLabelName();
            initialization.accept(this);
            this.labelNext(labelName);
            // The condition must open an IF scope, for example loadInt, pushInt, ifLessThan. That
            // IF's skip label becomes the loop exit, placed by endLoop after the backward jump.
            condition.accept(this);
            // The FOR_LOOP scope sits above the condition's IF scope and keeps the update callback
            // for endLoop. Example for i from 0 to 9: store 0 to i, head label, load i, push 10,
            // jump out if i ≥ 10, body, iinc i by 1, goto head, exit label.
            this.scopes.addLast(new ScopeInfo(ScopeInfo.ScopeType.FOR_LOOP, labelName, new Consumer[] {update}));
            return this;
        }

        @Info("""
              Enters a `while` loop scope.

              The loop consists of a condition part that is executed before each iteration of the loop.
              If the condition evaluates to `true`, the loop body is executed.

              The condition part **MUST** be a valid method to begin an if scope.

              @param initialization - A consumer that adds bytecode for the initialization part.
              @param condition - A consumer that adds bytecode for the condition part.
              @param update - A consumer that adds bytecode for the update part.
              @returns This `MethodCodeBuilder` instance.

              @example
              // let i = 0; while (i < 10) {...; i ++;}
              ... Other code ...
              .pushInt(0)
              .storeInt("i")
              .whileLoop(
                  mb => mb.loadInt("i").pushInt(10).ifLessThan("loopBody"), // condition
              )
                  ... Loop body ...
                  .intIncrease("i", 1)
              .endLoop() // End loop here
              """)
        public MethodCodeBuilder whileLoop(Consumer<MethodCodeBuilder> condition) {
            // The head label precedes the condition, so each jump back from endLoop re-tests it.
            String labelName = newAnonymousLabelName();
            this.labelNext(labelName);
            condition.accept(this);
            // No update callback is kept, so any change to the loop variable must be written in
            // the body.
            this.scopes.addLast(new ScopeInfo(ScopeInfo.ScopeType.WHILE_LOOP, labelName));
            return this;
        }

        @Info("""
              Ends the current loop scope.

              This method **MUST** be called after entering a loop scope using `forLoop()` or `whileLoop()`.

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder endLoop() {
            // Removes the innermost scope, which has to be the loop itself: every if, else, case
            // or synchronized scope opened in the body must be closed before endLoop. An empty stack
            // throws the same IllegalStateException as a non-loop scope.
            if (this.scopes.isEmpty()) {
                throw new IllegalStateException("No loops to end.");
            }
            ScopeInfo scopeInfo = this.scopes.removeLast();
            if (scopeInfo.type == ScopeInfo.ScopeType.FOR_LOOP) {
                @SuppressWarnings("unchecked")
                Consumer<MethodCodeBuilder> update = (Consumer<MethodCodeBuilder>) scopeInfo.extraInfo[0];
                // The update runs at endLoop time, so its instructions follow all body
                // instructions.
                update.accept(this);
                // goto jumps back to the head. fi() then pops the condition's IF scope and places
                // its skip label right after the goto, making that position the loop exit. If the
                // condition opened no IF scope, fi() finds another scope type, or none, and throws
                // IllegalStateException.
                this.gotoLabel(scopeInfo.targetLabelName).fi();
            } else if (scopeInfo.type == ScopeInfo.ScopeType.WHILE_LOOP) {
                // A while loop has the same shape without an update step.
                this.gotoLabel(scopeInfo.targetLabelName).fi();
            } else {
                throw new IllegalStateException("No loops to end.");
            }
            return this;
        }

        @Info("""
              Add a `nop` (no operation) instruction to the method.

              The `nop` instruction does nothing and is often used for alignment or timing purposes.

              **Operand Stack:**

              {...} → {...}

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder noOperation() {
            // NOP changes neither the stack nor the locals; it only takes one byte of code.
            this.methodVisitor.visitInsn(Opcodes.NOP);
            return this;
        }

        @Info("""
              Add a `aconst_null` instruction to the method.

              The `aconst_null` instruction pushes a `null` reference onto the operand stack.

              **Operand Stack:**

              { ... } → { ... , `null` }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder pushNull() {
            // aconst_null pushes a reference accepted by any reference type, which codeJSWithThis
            // relies on for static methods.
            this.methodVisitor.visitInsn(Opcodes.ACONST_NULL);
            return this;
        }

        @Info("""
              Add an instruction to push an integer constant onto the operand stack.

              The method optimizes the instruction based on the value of the integer:
              - For values between -1 and 5 (inclusive), it uses the `iconst_<i>` instructions.
              - For values between -128 and 127 (inclusive), it uses the `bipush` instruction.
              - For values between -32,768 and 32,767 (inclusive), it uses the `sipush` instruction.
              - For all other values, it uses the `ldc` instruction.

              **Operand Stack:** (*i* is the pushed integer constant.)

              { ... } → { ... , *i* }

              @param i - The integer constant to push onto the operand stack.
              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder pushInt(int i) {
            // ICONST_M1 through ICONST_5 are consecutive opcodes, so ICONST_0 + i selects the
            // right one: -1 → ICONST_M1, 0 → ICONST_0, 5 → ICONST_5.
            if (i >= -1 && i <= 5) {
                this.methodVisitor.visitInsn(Opcodes.ICONST_0 + i);
            } else if (i >= Byte.MIN_VALUE && i <= Byte.MAX_VALUE) {
                // bipush takes a signed byte operand: 100 fits, while 200 falls through to sipush.
                this.methodVisitor.visitIntInsn(Opcodes.BIPUSH, i);
            } else if (i >= Short.MIN_VALUE && i <= Short.MAX_VALUE) {
                // sipush takes a signed 16-bit operand: 1000 and -30000 fit here.
                this.methodVisitor.visitIntInsn(Opcodes.SIPUSH, i);
            } else {
                // Outside the short range, e.g. 40000, the value goes through an int constant-pool
                // entry loaded by ldc.
                this.methodVisitor.visitLdcInsn(i);
            }
            return this;
        }

        @Info("""
              Add an instruction to push a long constant onto the operand stack.

              The method optimizes the instruction based on the value of the long:
              - For values 0L and 1L, it uses the `lconst_0` and `lconst_1` instructions respectively.
              - For all other values, it uses the `ldc` instruction.

              **Operand Stack:** (*l* is the pushed long constant. "---" is the second slot taken by the long.)

              { ... } → { ... , *l* , --- }

              @param l - The long constant to push onto the operand stack.
              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder pushLong(long l) {
            // Only 0 and 1 have dedicated opcodes. Any other value, e.g. 2L, is loaded from the
            // constant pool; ASM writes ldc2_w for a Long constant.
            if (l == 0L) {
                this.methodVisitor.visitInsn(Opcodes.LCONST_0);
            } else if (l == 1L) {
                this.methodVisitor.visitInsn(Opcodes.LCONST_1);
            } else {
                this.methodVisitor.visitLdcInsn(l);
            }
            return this;
        }

        @Info("""
              Add an instruction to push a float constant onto the operand stack.

              The method optimizes the instruction based on the value of the float:
              - For values 0.0f, 1.0f, and 2.0f, it uses the `fconst_0`, `fconst_1`, and `fconst_2` instructions respectively.
              - For all other values, it uses the `ldc` instruction.

              **Operand Stack:** (*f* is the pushed float constant.)

              { ... } → { ... , *f* }

              @param f - The float constant to push onto the operand stack.
              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder pushFloat(float f) {
            // Exact float comparison picks fconst_0, fconst_1 or fconst_2. Values such as 0.5f or
            // 3.0f go to the constant pool, and NaN equals nothing, so it also ends in ldc.
            if (f == 0.0f) {
                this.methodVisitor.visitInsn(Opcodes.FCONST_0);
            } else if (f == 1.0f) {
                this.methodVisitor.visitInsn(Opcodes.FCONST_1);
            } else if (f == 2.0f) {
                this.methodVisitor.visitInsn(Opcodes.FCONST_2);
            } else {
                this.methodVisitor.visitLdcInsn(f);
            }
            return this;
        }

        @Info("""
              Add an instruction to push a double constant onto the operand stack.

              The method optimizes the instruction based on the value of the double:
              - For values 0.0 and 1.0, it uses the `dconst_0` and `dconst_1` instructions respectively.
              - For all other values, it uses the `ldc` instruction.

              **Operand Stack:** (*d* is the pushed double constant. "---" is the second slot taken by the double.)

              { ... } → { ... , *d* , --- }

              @param d - The double constant to push onto the operand stack.
              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder pushDouble(double d) {
            // Only 0.0 and 1.0 get dconst opcodes. Other values, such as 2.0 or NaN, become Double
            // pool constants, which ASM loads with ldc2_w.
            if (d == 0.0) {
                this.methodVisitor.visitInsn(Opcodes.DCONST_0);
            } else if (d == 1.0) {
                this.methodVisitor.visitInsn(Opcodes.DCONST_1);
            } else {
                this.methodVisitor.visitLdcInsn(d);
            }
            return this;
        }

        @Info("""
              Add an instruction to push a string constant onto the operand stack.

              The method uses the `ldc` instruction to push the string.

              **Operand Stack:** (*s* is the pushed string constant.)

              { ... } → { ... , *s* }

              @param s - The string constant to push onto the operand stack.
              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder pushString(String s) {
            // A String constant becomes a pool entry. At runtime ldc yields the interned instance,
            // so equal literals in the class are the same object.
            this.methodVisitor.visitLdcInsn(s);
            return this;
        }

        @Info("""
              Add an instruction to push a class reference onto the operand stack.

              The method uses the `ldc` instruction to push the class reference.

              **Operand Stack:** (*c* is the pushed class reference.)

              { ... } → { ... , *c* }

              **Note:** The pushed class reference is of type `java.lang.Class`.
                  It is different from KubeJS's classes, `java.lang.Class` can **NOT** be used to access static members.
                  If you want to access static members, use `getStaticField` or `invokeStaticMethod` instead.

              @param clazz - The class (e.g., `java.lang.String`).
                  Can be a full qualified name or a class object loaded from `Java.loadClass`.
              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder pushClass(ClassNameWrapper clazz) {
            // toFieldDescriptor gives the type in descriptor form, such as Ljava/lang/String;.
            // Wrapping it in an ASM Type makes ldc emit a class constant rather than a string.
            this.methodVisitor.visitLdcInsn(Type.getType(clazz.toFieldDescriptor()));
            return this;
        }

        /**
         * Resolves a name to its slot and also checks width, so a long or double slot cannot be
         * read with a one-slot load, and vice versa. Only width is checked: int, float and
         * reference slots all pass the same narrow check.
         */
        private int getVariableIndexOrThrow(String variableName, boolean isWideType) {
            int result = this.getVariableIndexOrThrow(variableName);
            // localVariableTypes holds Boolean objects, so equals compares the stored flag with
            // the requested one.
            if (this.localVariableTypes.get(result).equals(isWideType)) {
                return result;
            } else {
                throw new IllegalArgumentException("Local variable '" + variableName + "' is not of type '" + isWideType + "', but a '" + this.localVariableTypes.get(result) + "'.");
            }
        }

        /**
         * indexOf returns the first slot whose name matches.
         */
        private int getVariableIndexOrThrow(String variableName) {
            int index = this.localVariableNames.indexOf(variableName);
            // An unknown name is an error rather than a new variable; only the store helpers
            // declare.
            if (index == -1) {
                throw new IllegalArgumentException("Local variable '" + variableName + "' does not exist.");
            }
            return index;
        }

        /**
         * Used by the one-slot stores. A new name is appended at the next free slot, and an
         * existing narrow name reuses its slot. Example: in a static (int) method, storeInt('x')
         * puts x at slot 1.
         */
        private int getVariableIndexOrDeclare(String variableName) {
            int index = this.localVariableNames.indexOf(variableName);
            if (index == -1) {
                this.localVariableNames.add(variableName);
                this.localVariableTypes.add(false);
                index = this.localVariableNames.size() - 1;
            } else {
                // Reusing a name across widths is rejected: a name first stored as long or double
                // cannot take a one-slot store.
                boolean original = this.localVariableTypes.get(index);
                if (original) {
                    throw new IllegalArgumentException("Local variable '" + variableName + "' is of wide type.");
                } else {
                    this.localVariableTypes.set(index, false);
                }
            }
            return index;
        }

        /**
         * Two-slot counterpart used by storeLong and storeDouble. A new name takes the next slot
         * plus a null placeholder after it, and index is the first of the two. Example: in a
         * static method with no parameters, storeLong('t') yields slot 0 and reserves slot 1, so a
         * later storeInt('n') gets slot 2.
         */
        private int getVariableIndexOrDeclareWide(String variableName) {
            int index = this.localVariableNames.indexOf(variableName);
            if (index == -1) {
                this.localVariableNames.add(variableName);
                this.localVariableTypes.add(true);

                this.localVariableNames.add(null);
                this.localVariableTypes.add(null);

                index = this.localVariableNames.size() - 2;
            } else {
                boolean original = this.localVariableTypes.get(index);
                // Storing a long or double into a name first declared narrow is rejected.
                if (!original) {
                    throw new IllegalArgumentException("Local variable '" + variableName + "' is not of wide type.");
                } else {
                    this.localVariableTypes.set(index, true);
                }
            }
            return index;
        }

        @Info("""
              Add an `iload` instruction to the method.

              The `iload` instruction loads an integer from a local variable onto the operand stack.

              **Operand Stack:** (*i* is the loaded integer.)

              { ... } → { ... , *i* }

              @param variableName - The name of the local variable to load the integer from.
                  Use `this` for instance methods to refer to the current object (if this method is an instance method).
                  Parameters names are `arg0`, `arg1`, etc. at default.
              @returns This `MethodCodeBuilder` instance.
              @throws IllegalArgumentException if the local variable does not exist or is not of type `int`.
              """)
        public MethodCodeBuilder loadInt(String variableName) {
            // Narrow check: int, boolean, byte, char and short parameters are all read with iload.
            // A long or double name is rejected before any instruction is emitted.
            int index = this.getVariableIndexOrThrow(variableName, false);
            this.methodVisitor.visitVarInsn(Opcodes.ILOAD, index);
            return this;
        }

        @Info("""
              Add an `lload` instruction to the method.

              The `lload` instruction loads a long from a local variable onto the operand stack.

              **Operand Stack:** (*l* is the loaded long and "---" is the second slot taken.)

              { ... } → { ... , *l* , --- }

              @param variableName - The name of the local variable to load the long from.
                  Use `this` for instance methods to refer to the current object (if this method is an instance method).
                  Parameters names are `arg0`, `arg1`, etc. at default.
              @returns This `MethodCodeBuilder` instance.
              @throws IllegalArgumentException if the local variable does not exist or is not of type `long`.
              """)
        public MethodCodeBuilder loadLong(String variableName) {
            // Wide check: only names declared from long or double parameters, or by
            // storeLong/storeDouble, pass. The JVM reads both slots starting at index.
            int index = this.getVariableIndexOrThrow(variableName, true);
            this.methodVisitor.visitVarInsn(Opcodes.LLOAD, index);
            return this;
        }

        @Info("""
              Add an `fload` instruction to the method.

              The `fload` instruction loads a float from a local variable onto the operand stack.

              **Operand Stack:** (*f* is the loaded float.)

              { ... } → { ... , *f* }

              @param variableName - The name of the local variable to load the float from.
                  Use `this` for instance methods to refer to the current object (if this method is an instance method).
                  Parameters names are `arg0`, `arg1`, etc. at default.
              @returns This `MethodCodeBuilder` instance.
              @throws IllegalArgumentException if the local variable does not exist or is not of type `float`.
              """)
        public MethodCodeBuilder loadFloat(String variableName) {
            // Shares the narrow check with iload and aload, so the builder does not tell a float
            // slot from an int or reference one. The JVM verifier is what requires the slot to
            // hold a float.
            int index = this.getVariableIndexOrThrow(variableName, false);
            this.methodVisitor.visitVarInsn(Opcodes.FLOAD, index);
            return this;
        }

        @Info("""
              Add an `dload` instruction to the method.

              The `dload` instruction loads a double from a local variable onto the operand stack.

              **Operand Stack:** (*d* is the loaded double and "---" is the second slot taken.)

              { ... } → { ... , *d* , --- }

              @param variableName - The name of the local variable to load the double from.
                  Use `this` for instance methods to refer to the current object (if this method is an instance method).
                  Parameters names are `arg0`, `arg1`, etc. at default.
              @returns This `MethodCodeBuilder` instance.
              @throws IllegalArgumentException if the local variable does not exist or is not of type `double`.
              """)
        public MethodCodeBuilder loadDouble(String variableName) {
            // Same wide check as loadLong, so a long slot passes here too; the verifier requires a
            // double.
            int index = this.getVariableIndexOrThrow(variableName, true);
            this.methodVisitor.visitVarInsn(Opcodes.DLOAD, index);
            return this;
        }

        @Info("""
              Add an `aload` instruction to the method.

              The `aload` instruction loads an object reference from a local variable onto the operand stack.

              **Operand Stack:** (*object* is the loaded object reference.)

              { ... } → { ... , *object* }

              @param variableName - The name of the local variable to load the object from.
                  Use `this` for instance methods to refer to the current object (if this method is an instance method).
                  Parameters names are `arg0`, `arg1`, etc. at default.
              @returns This `MethodCodeBuilder` instance.
              @throws IllegalArgumentException if the local variable does not exist or is not of the required type.
              """)
        public MethodCodeBuilder loadObject(String variableName) {
            // 'this' resolves here in instance methods because the constructor registered it at
            // slot 0.
            int index = this.getVariableIndexOrThrow(variableName, false);
            this.methodVisitor.visitVarInsn(Opcodes.ALOAD, index);
            return this;
        }

        @Info("""
              Add an `iaload` instruction to the method.

              The `iaload` instruction loads an integer from an integer array.

              **Operand Stack:** (*arrayref* is the reference to the integer array,
                  and *index* is the index of the element to load.
                  *i* is the loaded integer from the array.)

              { ... , *arrayref* , *index* } → { ... , *i* }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder loadIntFromArray() {
            // The array and index are consumed from the stack, so a caller loads the array
            // reference and then pushes the index, e.g.
            // loadObject('arr').pushInt(2).loadIntFromArray(). An index outside the array raises
            // ArrayIndexOutOfBoundsException at runtime, and a null array raises
            // NullPointerException.
            this.methodVisitor.visitInsn(Opcodes.IALOAD);
            return this;
        }

        @Info("""
              Add an `laload` instruction to the method.

              The `laload` instruction loads a long from a long array.

              **Operand Stack:** (*arrayref* is the reference to the long array,
                  and *index* is the index of the element to load.
                  *l* is the loaded long from the array and "---" is the second slot taken.)

              { ... , *arrayref* , *index* } → { ... , *l* , --- }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder loadLongFromArray() {
            // The result is a two-slot long; discard it with pop2, not pop.
            this.methodVisitor.visitInsn(Opcodes.LALOAD);
            return this;
        }

        @Info("""
              Add a `faload` instruction to the method.

              The `faload` instruction loads a float from a float array.

              **Operand Stack:** (*arrayref* is the reference to the float array,
                  and *index* is the index of the element to load.
                  *f* is the loaded float from the array.)

              { ... , *arrayref* , *index* } → { ... , *f* }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder loadFloatFromArray() {
            // Reads a float element; the same index and null rules as iaload apply.
            this.methodVisitor.visitInsn(Opcodes.FALOAD);
            return this;
        }

        @Info("""
              Add a `daload` instruction to the method.

              The `daload` instruction loads a double from a double array.

              **Operand Stack:** (*arrayref* is the reference to the double array,
                  and *index* is the index of the element to load.
                  *d* is the loaded double from the array and "---" is the second slot taken.)

              { ... , *arrayref* , *index* } → { ... , *d* , --- }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder loadDoubleFromArray() {
            // The result takes two slots, as with laload.
            this.methodVisitor.visitInsn(Opcodes.DALOAD);
            return this;
        }

        @Info("""
              Add an `aaload` instruction to the method.

              The `aaload` instruction loads an object reference from an object array.

              **Operand Stack:** (*arrayref* is the reference to the object array,
                  and *index* is the index of the element to load.
                  *object* is the loaded object reference from the array.)

              { ... , *arrayref* , *index* } → { ... , *object* }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder loadObjectFromArray() {
            // The loaded reference has the array's component type. Example: index 0 of a String[]
            // yields a String reference, or null if the element was never set.
            this.methodVisitor.visitInsn(Opcodes.AALOAD);
            return this;
        }

        @Info("""
              Add a `baload` instruction to the method.

              The `baload` instruction loads a byte or boolean from a byte array.

              **Operand Stack:** (*arrayref* is the reference to the byte array,
                  and *index* is the index of the element to load.
                  *b* is the loaded byte or boolean from the array.)

              { ... , *arrayref* , *index* } → { ... , *b* }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder loadByteFromArray() {
            // baload also reads boolean[] elements. A byte element is sign-extended to int, so a
            // stored 0xFF reads as -1.
            this.methodVisitor.visitInsn(Opcodes.BALOAD);
            return this;
        }

        @Info("""
              Add a `caload` instruction to the method.

              The `caload` instruction loads a char from a char array.

              **Operand Stack:** (*arrayref* is the reference to the char array,
                  and *index* is the index of the element to load.
                  *c* is the loaded char from the array.)

              { ... , *arrayref* , *index* } → { ... , *c* }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder loadCharFromArray() {
            this.methodVisitor.visitInsn(Opcodes.CALOAD);
            return this;
        }

        @Info("""
              Add a `saload` instruction to the method.

              The `saload` instruction loads a short from a short array.

              **Operand Stack:** (*arrayref* is the reference to the short array,
                  and *index* is the index of the element to load.
                  *s* is the loaded short from the array.)

              { ... , *arrayref* , *index* } → { ... , *s* }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder loadShortFromArray() {
            // short elements are sign-extended: 0xFFFF reads as -1.
            this.methodVisitor.visitInsn(Opcodes.SALOAD);
            return this;
        }

        @Info("""
              Add an `istore` instruction to the method.

              The `istore` instruction stores an integer from the operand stack into a local variable.

              **Note:** All *store* instructions *overrides* the variable type.

              **Operand Stack:** (*i* is the stored integer.)

              { ... , *i* } → { ... }

              @param variableName - The name of the local variable to store the integer into.
                  Use `this` for instance methods to refer to the current object (if this method is an instance method).
                  Parameters names are `arg0`, `arg1`, etc. at default. (Change them using `parameterNames(String[])` method before calling `code()`.)
                  If the local variable does not exist, it will be created.
              @returns This `MethodCodeBuilder` instance.
              @throws `IllegalArgumentException` - if the local variable exists but is not of type `int`.
              """)
        public MethodCodeBuilder storeInt(String variableName) {
            // Declares the name on first use, so storeInt('i') after pushInt(0) both creates and
            // initialises i. The slot stays reserved for the rest of the method, since locals have
            // no block scoping here.
            int index = this.getVariableIndexOrDeclare(variableName);
            this.methodVisitor.visitVarInsn(Opcodes.ISTORE, index);
            return this;
        }

        @Info("""
              Add an `lstore` instruction to the method.

              The `lstore` instruction stores a long from the operand stack into a local variable.

              **Note:** All *store* instructions *overrides* the variable type.

              **Operand Stack:** (*l* is the stored long and "---" is the second slot taken.)

              { ... , *l* , --- } → { ... }

              @param variableName - The name of the local variable to store the long into.
                  If the local variable does not exist, it will be created.
              @returns This `MethodCodeBuilder` instance.
              @throws IllegalArgumentException if the local variable exists but is not of type `long`.
              """)
        public MethodCodeBuilder storeLong(String variableName) {
            // Wide declaration: a new name consumes two slots, e.g. slots 3 and 4 when 3 is the
            // next free slot, with 4 left as a null placeholder.
            int index = this.getVariableIndexOrDeclareWide(variableName);
            this.methodVisitor.visitVarInsn(Opcodes.LSTORE, index);
            return this;
        }

        @Info("""
              Add an `fstore` instruction to the method.

              The `fstore` instruction stores a float from the operand stack into a local variable.

              **Note:** All *store* instructions *overrides* the variable type.

              **Operand Stack:** (*f* is the stored float.)

              { ... , *f* } → { ... }

              @param variableName - The name of the local variable to store the float into.
                  If the local variable does not exist, it will be created.
              @returns This `MethodCodeBuilder` instance.
              @throws IllegalArgumentException if the local variable exists but is not of type `float`.
              """)
        public MethodCodeBuilder storeFloat(String variableName) {
            // Float stores share the narrow declare path, so an existing int or reference variable
            // of the same name is reused for the float.
            int index = this.getVariableIndexOrDeclare(variableName);
            this.methodVisitor.visitVarInsn(Opcodes.FSTORE, index);
            return this;
        }

        @Info("""
              Add an `dstore` instruction to the method.

              The `dstore` instruction stores a double from the operand stack into a local variable.

              **Note:** All *store* instructions *overrides* the variable type.

              **Operand Stack:** (*d* is the stored double and "---" is the second slot taken.)

              { ... , *d* , --- } → { ... }

              @param variableName - The name of the local variable to store the double into.
                  If the local variable does not exist, it will be created.
              @returns This `MethodCodeBuilder` instance.
              @throws IllegalArgumentException if the local variable exists but is not of type `double`.
              """)
        public MethodCodeBuilder storeDouble(String variableName) {
            // Same two-slot handling as storeLong.
            int index = this.getVariableIndexOrDeclareWide(variableName);
            this.methodVisitor.visitVarInsn(Opcodes.DSTORE, index);
            return this;
        }

        @Info("""
              Add an `astore` instruction to the method.

              The `astore` instruction stores an object reference from the operand stack into a local variable.

              **Note:** All *store* instructions *overrides* the variable type.

              **Operand Stack:** (*object* is the stored object reference.)

              { ... , *object* } → { ... }

              @param variableName - The name of the local variable to store the object into.
              @returns This `MethodCodeBuilder` instance.
              @throws IllegalArgumentException if the local variable exists but is not of an object type.
              """)
        public MethodCodeBuilder storeObject(String variableName) {
            int index = this.getVariableIndexOrDeclare(variableName);
            // Logs the chosen slot, which helps match names to slot numbers when reading the
            // generated bytecode.
            ClassJS.LOGGER.debug("Object stored: " + variableName + ". Index: " + index);
            this.methodVisitor.visitVarInsn(Opcodes.ASTORE, index);
            return this;
        }

        @Info("""
              Add an `iastore` instruction to the method.

              The `iastore` instruction stores an integer into an integer array.

              **Operand Stack:** (*arrayref* is the reference to the integer array,
                  *index* is the index of the element to store, and *value* is the integer to store.)

              { ... , *arrayref* , *index* , *value* } → { ... }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder storeIntIntoArray() {
            // Consumes array reference, index and value, with the value pushed last. Example:
            // loadObject('arr').pushInt(0).pushInt(42).storeIntIntoArray() sets arr[0] to 42.
            this.methodVisitor.visitInsn(Opcodes.IASTORE);
            return this;
        }

        @Info("""
              Add an `lastore` instruction to the method.

              The `lastore` instruction stores a long into a long array.

              **Operand Stack:** (*arrayref* is the reference to the long array,
                  *index* is the index of the element to store, and *value* is the long to store.
                  "---" is the second slot taken by the long.)

              { ... , *arrayref* , *index* , *value* , --- } → { ... }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder storeLongIntoArray() {
            // The long value takes two slots above the index, so four slots are consumed in total.
            this.methodVisitor.visitInsn(Opcodes.LASTORE);
            return this;
        }

        @Info("""
              Add a `fastore` instruction to the method.

              The `fastore` instruction stores a float into a float array.

              **Operand Stack:** (*arrayref* is the reference to the float array,
                  *index* is the index of the element to store, and *value* is the float to store.)

              { ... , *arrayref* , *index* , *value* } → { ... }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder storeFloatIntoArray() {
            // Stores a float element; the same index and null rules as the loads apply.
            this.methodVisitor.visitInsn(Opcodes.FASTORE);
            return this;
        }

        @Info("""
              Add a `dastore` instruction to the method.

              The `dastore` instruction stores a double into a double array.

              **Operand Stack:** (*arrayref* is the reference to the double array,
                  *index* is the index of the element to store, and *value* is the double to store.
                  "---" is the second slot taken by the double.)

              { ... , *arrayref* , *index* , *value* , --- } → { ... }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder storeDoubleIntoArray() {
            // The double value takes two slots above the index, as with lastore.
            this.methodVisitor.visitInsn(Opcodes.DASTORE);
            return this;
        }

        @Info("""
              Add an `aastore` instruction to the method.

              The `aastore` instruction stores an object reference into an object array.

              **Operand Stack:** (*arrayref* is the reference to the object array,
                  *index* is the index of the element to store, and *value* is the object reference to store.)

              { ... , *arrayref* , *index* , *value* } → { ... }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder storeObjectIntoArray() {
            // aastore checks at runtime that the value fits the array's actual component type.
            // Storing an Integer into a String[] seen as Object[] throws ArrayStoreException.
            this.methodVisitor.visitInsn(Opcodes.AASTORE);
            return this;
        }

        @Info("""
              Add a `bastore` instruction to the method.

              The `bastore` instruction stores a byte or boolean into a byte array.

              **Operand Stack:** (*arrayref* is the reference to the byte array,
                  *index* is the index of the element to store, and *value* is the byte or boolean to store.)

              { ... , *arrayref* , *index* , *value* } → { ... }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder storeByteIntoArray() {
            // For byte[] the int is truncated to its low 8 bits, so 300 stores as 44. For
            // boolean[] only the lowest bit is kept, so 2 stores as false.
            this.methodVisitor.visitInsn(Opcodes.BASTORE);
            return this;
        }

        @Info("""
              Add a `castore` instruction to the method.

              The `castore` instruction stores a char into a char array.

              **Operand Stack:** (*arrayref* is the reference to the char array,
                  *index* is the index of the element to store, and *value* is the char to store.)

              { ... , *arrayref* , *index* , *value* } → { ... }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder storeCharIntoArray() {
            // castore keeps the low 16 bits: 65601 stores as 'A' (65).
            this.methodVisitor.visitInsn(Opcodes.CASTORE);
            return this;
        }

        @Info("""
              Add a `sastore` instruction to the method.

              The `sastore` instruction stores a short into a short array.

              **Operand Stack:** (*arrayref* is the reference to the short array,
                  *index* is the index of the element to store, and *value* is the short to store.)

              { ... , *arrayref* , *index* , *value* } → { ... }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder storeShortIntoArray() {
            // sastore keeps the low 16 bits as a signed short: 40000 stores as -25536.
            this.methodVisitor.visitInsn(Opcodes.SASTORE);
            return this;
        }

        @Info("""
              Add a `pop` instruction to the method.

              The `pop` instruction removes the top value from the operand stack.

              **Note:** This instruction can only be used to pop values that take up one slot (e.g., int, float, reference).
                  For removing longs and doubles, use the `pop2` instruction instead.

              **Operand Stack:** (*v* is the popped value.)

              { ... , *v* } → { ... }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder pop() {
            // A common use is discarding an unused one-slot result, such as the boolean returned
            // by List.add.
            this.methodVisitor.visitInsn(Opcodes.POP);
            return this;
        }

        @Info("""
              Add a `pop2` instruction to the method.

              The `pop2` instruction removes the top one or two values from the operand stack.

              **Operand Stack:**

              - If the top value is a long or double: (*v1* is the popped long or double, and "---" is the second slot taken.)
                - { ... , *v1* , --- } → { ... }

              - Otherwise: (*v1* and *v2* are the popped values and neither of them is a long or a double.)
                - { ... , *v2* , *v1* } → { ... }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder pop2() {
            // Discards one long or double, or two one-slot values, e.g. an unused long returned by
            // an invoked method.
            this.methodVisitor.visitInsn(Opcodes.POP2);
            return this;
        }

        @Info("""
              Add a `dup` instruction to the method.

              The `dup` instruction duplicates the top value on the operand stack.

              **Note:** This instruction can only be used to duplicate values that are neither longs nor doubles.
                  For duplicating longs and doubles, use the `dup2` instruction instead.

              **Operand Stack:** (*v* is the duplicated value.)

              { ... , *v* } → { ... , *v* , *v* }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder duplicate() {
            // Typical use is keeping a reference for a second consumer, as newAndConstructObject
            // does before invokespecial and synchronizeOn does before astore.
            this.methodVisitor.visitInsn(Opcodes.DUP);
            return this;
        }

        @Info("""
              Add a `dup_x1` instruction to the method.

              The `dup_x1` instruction duplicates the top value on the operand stack and inserts it two values down.

              **Operand Stack:** (*v1* is the duplicated value, and *v2* is the value below it.
                  Neither *v1* nor *v2* can be a long or a double.)

              { ... , *v2* , *v1* } → { ... , *v1* , *v2* , *v1* }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder duplicateX1() {
            // Example: with {obj, v} on the stack, dup_x1 gives {v, obj, v}, so putField can store
            // v while a copy of v stays as the expression result.
            this.methodVisitor.visitInsn(Opcodes.DUP_X1);
            return this;
        }

        @Info("""
              Add a `dup_x2` instruction to the method.

              The `dup_x2` instruction duplicates the top value on the operand stack and inserts it two or three values down.

              **Operand Stack:**

              - If the second value is a long or double: (*v1* is the duplicated value, *v2* is the long or double, and "---" is the second slot taken.)
                - { ... , *v2* , --- , *v1* } → { ... , *v1* , *v2* , --- , *v1* }

              - Otherwise: (*v1*, *v2*, and *v3* are the values, and none of them is a long or a double.)
                - { ... , *v3* , *v2* , *v1* } → { ... , *v1* , *v3* , *v2* , *v1* }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder duplicateX2() {
            // Inserts the copy under two slots, whether they hold one wide value or two narrow
            // ones.
            this.methodVisitor.visitInsn(Opcodes.DUP_X2);
            return this;
        }

        @Info("""
              Add a `dup2` instruction to the method.

              The `dup2` instruction duplicates the top one or two values on the operand stack.

              **Operand Stack:**

              - If the top value is a long or double: (*v1* is the duplicated long or double, and "---" is the second slot taken.)
                - { ... , *v1* , --- } → { ... , *v1* , --- , *v1* , --- }

              - Otherwise: (*v1* and *v2* are the duplicated values and neither of them is a long or a double.)
                - { ... , *v2* , *v1* } → { ... , *v2* , *v1* , *v2* , *v1* }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder duplicate2() {
            // Example: duplicating a long before lstore keeps a copy on the stack, as in x = y =
            // 5L.
            this.methodVisitor.visitInsn(Opcodes.DUP2);
            return this;
        }

        @Info("""
              Add a `dup2_x1` instruction to the method.

              The `dup2_x1` instruction duplicates the top one or two values on the operand stack and inserts them two or three values down.

              **Operand Stack:**

              - If the top value is a long or double: (*v1* is the duplicated long or double, *v2* is the value below it, and "---" is the second slot taken.)
                - { ... , *v2* , *v1* , --- } → { ... , *v1* , --- , *v2* , *v1* , --- }

              - Otherwise: (*v1* and *v2* are the duplicated values, *v3* is the value below them, and none of them is a long or a double.)
                - { ... , *v3* , *v2* , *v1* } → { ... , *v2* , *v1* , *v3* , *v2* , *v1* }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder duplicate2X1() {
            // The copied top slots, one wide value or two narrow ones, are inserted below the next
            // one-slot value.
            this.methodVisitor.visitInsn(Opcodes.DUP2_X1);
            return this;
        }

        @Info("""
              Add a `dup2_x2` instruction to the method.

              The `dup2_x2` instruction duplicates the top one or two values on the operand stack and inserts them two, three, or four values down.

              **Operand Stack:**

              - If the top value is a long or double and the second value is also a long or double:
                  (*v1* is the duplicated long or double, *v2* is the long or double below it, and "---" are the second slots taken.)
                  - { ... , *v2* , --- , *v1* , --- } → { ... , *v1* , --- , *v2* , --- , *v1* , --- }

              - If the top value is a long or double and the second value is not:
                  (*v1* is the duplicated long or double, *v2* is the value below it, and "---" is the second slot taken.)
                  - { ... , *v2* , *v1* , --- } → { ... , *v1* , --- , *v2* , *v1* , --- }

              - If neither of the top two values is a long or double and the third value is a long or double:
                  (*v1* and *v2* are the duplicated values, *v3* is the long or double below them, and "---" is the second slot taken.)
                  - { ... , *v3* , --- , *v2* , *v1* } → { ... , *v2* , *v1* , *v3* , --- , *v2* , *v1* }

              - If none of the top three values is a long or double:
                  (*v1*, *v2*, and *v3* are the values, and none of them is a long or a double.)
                  - { ... , *v4* , *v3* , *v2* , *v1* } → { ... , *v2* , *v1* , *v4* , *v3* , *v2* , *v1* }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder duplicate2X2() {
            // The variant is chosen by the JVM from the types actually on the stack, not by this
            // builder.
            this.methodVisitor.visitInsn(Opcodes.DUP2_X2);
            return this;
        }

        @Info("""
              Add a `swap` instruction to the method.

              The `swap` instruction swaps the top two values on the operand stack.

              **Note:** This instruction can only be used to swap values that are neither longs nor doubles.
                  For swapping longs and doubles, you need to use a combination of `dup` and `pop` instructions.

              **Operand Stack:** (*v1* and *v2* are the values to be swapped, and neither of them is a long or a double.)

              { ... , *v2* , *v1* } → { ... , *v1* , *v2* }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder swap() {
            // Example: {a, b} becomes {b, a}. No wide variant exists, so two longs must be
            // reordered through locals.
            this.methodVisitor.visitInsn(Opcodes.SWAP);
            return this;
        }

        @Info("""
              Add an `iadd` instruction to the method.

              The `iadd` instruction adds the top two integers on the operand stack.

              **Operand Stack:** (*i1* and *i2* are the integers to be added, and *result* is *i1* + *i2*.)

              { ... , *i1* , *i2* } → { ... , *result* }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder intAdd() {
            // int addition wraps on overflow: Integer.MAX_VALUE + 1 yields Integer.MIN_VALUE,
            // without an exception.
            this.methodVisitor.visitInsn(Opcodes.IADD);
            return this;
        }

        @Info("""
              Add an `ladd` instruction to the method.

              The `ladd` instruction adds the top two longs on the operand stack.

              **Operand Stack:** (*l1* and *l2* are the longs to be added, "---" are the second slots taken,
                  and *result* is *l1* + *l2*.)

              { ... , *l1* , --- , *l2* , --- } → { ... , *result* , --- }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder longAdd() {
            // long addition likewise wraps silently at 64 bits.
            this.methodVisitor.visitInsn(Opcodes.LADD);
            return this;
        }

        @Info("""
              Add an `fadd` instruction to the method.

              The `fadd` instruction adds the top two floats on the operand stack.

              **Operand Stack:** (*f1* and *f2* are the floats to be added, and *result* is *f1* + *f2*.)

              { ... , *f1* , *f2* } → { ... , *result* }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder floatAdd() {
            // float results follow IEEE 754: 3e38f + 3e38f yields Infinity.
            this.methodVisitor.visitInsn(Opcodes.FADD);
            return this;
        }

        @Info("""
              Add a `dadd` instruction to the method.

              The `dadd` instruction adds the top two doubles on the operand stack.

              **Operand Stack:** (*d1* and *d2* are the doubles to be added, "---" are the second slots taken,
                  and *result* is *d1* + *d2*.)

              { ... , *d1* , --- , *d2* , --- } → { ... , *result* , --- }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder doubleAdd() {
            // double addition rounds to nearest: 0.1 + 0.2 yields 0.30000000000000004.
            this.methodVisitor.visitInsn(Opcodes.DADD);
            return this;
        }

        @Info("""
              Add an `isub` instruction to the method.

              The `isub` instruction subtracts the top integer on the operand stack from the second top integer.

              **Operand Stack:** (*i1* and *i2* are the integers to be subtracted, and *result* is *i1* - *i2*.)

              { ... , *i1* , *i2* } → { ... , *result* }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder intSub() {
            // The value pushed second is subtracted from the one below it: pushing 10 and then 3
            // gives 7.
            this.methodVisitor.visitInsn(Opcodes.ISUB);
            return this;
        }

        @Info("""
              Add an `lsub` instruction to the method.

              The `lsub` instruction subtracts the top long on the operand stack from the second top long.

              **Operand Stack:** (*l1* and *l2* are the longs to be subtracted, "---" are the second slots taken,
                  and *result* is *l1* - *l2*.)

              { ... , *l1* , --- , *l2* , --- } → { ... , *result* , --- }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder longSub() {
            // Same operand order as isub, for longs.
            this.methodVisitor.visitInsn(Opcodes.LSUB);
            return this;
        }

        @Info("""
              Add an `fsub` instruction to the method.

              The `fsub` instruction subtracts the top float on the operand stack from the second top float.

              **Operand Stack:** (*f1* and *f2* are the floats to be subtracted, and *result* is *f1* - *f2*.)

              { ... , *f1* , *f2* } → { ... , *result* }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder floatSub() {
            // Same order for floats: 1.5f and then 0.5f gives 1.0f.
            this.methodVisitor.visitInsn(Opcodes.FSUB);
            return this;
        }

        @Info("""
              Add a `dsub` instruction to the method.

              The `dsub` instruction subtracts the top double on the operand stack from the second top double.

              **Operand Stack:** (*d1* and *d2* are the doubles to be subtracted, "---" are the second slots taken,
                  and *result* is *d1* - *d2*.)

              { ... , *d1* , --- , *d2* , --- } → { ... , *result* , --- }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder doubleSub() {
            // Same order for doubles; the result takes two slots.
            this.methodVisitor.visitInsn(Opcodes.DSUB);
            return this;
        }

        @Info("""
              Add an `imul` instruction to the method.

              The `imul` instruction multiplies the top two integers on the operand stack.

              **Operand Stack:** (*i1* and *i2* are the integers to be multiplied, and *result* is *i1* \\* *i2*.)

              { ... , *i1* , *i2* } → { ... , *result* }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder intMul() {
            // Wraps on overflow: 65536 * 65536 yields 0.
            this.methodVisitor.visitInsn(Opcodes.IMUL);
            return this;
        }

        @Info("""
              Add an `lmul` instruction to the method.

              The `lmul` instruction multiplies the top two longs on the operand stack.

              **Operand Stack:** (*l1* and *l2* are the longs to be multiplied, "---" are the second slots taken,
                  and *result* is *l1* \\* *l2*.)

              { ... , *l1* , --- , *l2* , --- } → { ... , *result* , --- }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder longMul() {
            // Wraps at 64 bits in the same way.
            this.methodVisitor.visitInsn(Opcodes.LMUL);
            return this;
        }

        @Info("""
              Add an `fmul` instruction to the method.

              The `fmul` instruction multiplies the top two floats on the operand stack.

              **Operand Stack:** (*f1* and *f2* are the floats to be multiplied, and *result* is *f1* \\* *f2*.)

              { ... , *f1* , *f2* } → { ... , *result* }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder floatMul() {
            // IEEE rules apply: 0.0f * Infinity yields NaN.
            this.methodVisitor.visitInsn(Opcodes.FMUL);
            return this;
        }

        @Info("""
              Add a `dmul` instruction to the method.

              The `dmul` instruction multiplies the top two doubles on the operand stack.

              **Operand Stack:** (*d1* and *d2* are the doubles to be multiplied, "---" are the second slots taken,
                  and *result* is *d1* \\* *d2*.)

              { ... , *d1* , --- , *d2* , --- } → { ... , *result* , --- }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder doubleMul() {
            // Same IEEE rules for doubles.
            this.methodVisitor.visitInsn(Opcodes.DMUL);
            return this;
        }

        @Info("""
              Add an `idiv` instruction to the method.

              The `idiv` instruction divides the second top integer on the operand stack by the top integer.

              **Operand Stack:** (*i1* and *i2* are the integers to be divided, and *result* is *i1* / *i2*.)

              { ... , *i1* , *i2* } → { ... , *result* }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder intDiv() {
            // Divides the value below by the top value, truncating toward zero: 7 and 2 give 3,
            // and -7 and 2 give -3. A zero divisor throws ArithmeticException, while
            // Integer.MIN_VALUE divided by -1 yields Integer.MIN_VALUE.
            this.methodVisitor.visitInsn(Opcodes.IDIV);
            return this;
        }

        @Info("""
              Add an `ldiv` instruction to the method.

              The `ldiv` instruction divides the second top long on the operand stack by the top long.

              **Operand Stack:** (*l1* and *l2* are the longs to be divided, "---" are the second slots taken,
                  and *result* is *l1* / *l2*.)

              { ... , *l1* , --- , *l2* , --- } → { ... , *result* , --- }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder longDiv() {
            // Same rules for longs, including ArithmeticException on a zero divisor.
            this.methodVisitor.visitInsn(Opcodes.LDIV);
            return this;
        }

        @Info("""
              Add an `fdiv` instruction to the method.

              The `fdiv` instruction divides the second top float on the operand stack by the top float.

              **Operand Stack:** (*f1* and *f2* are the floats to be divided, and *result* is *f1* / *f2*.)

              { ... , *f1* , *f2* } → { ... , *result* }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder floatDiv() {
            // Floating division does not throw: 1.0f / 0.0f is Infinity and 0.0f / 0.0f is NaN.
            this.methodVisitor.visitInsn(Opcodes.FDIV);
            return this;
        }

        @Info("""
              Add a `ddiv` instruction to the method.

              The `ddiv` instruction divides the second top double on the operand stack by the top double.

              **Operand Stack:** (*d1* and *d2* are the doubles to be divided, "---" are the second slots taken,
                  and *result* is *d1* / *d2*.)

              { ... , *d1* , --- , *d2* , --- } → { ... , *result* , --- }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder doubleDiv() {
            // Same behaviour for doubles.
            this.methodVisitor.visitInsn(Opcodes.DDIV);
            return this;
        }

        @Info("""
              Add an `irem` instruction to the method.

              The `irem` instruction computes the remainder of the division of the second top integer on the operand stack by the top integer.

              **Operand Stack:** (*i1* and *i2* are the integers, and *result* is *i1* % *i2*.)

              { ... , *i1* , *i2* } → { ... , *result* }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder intRem() {
            // The remainder takes the sign of the dividend: -7 and 2 give -1, and 7 and -2 give 1.
            // A zero divisor throws ArithmeticException.
            this.methodVisitor.visitInsn(Opcodes.IREM);
            return this;
        }

        @Info("""
              Add an `lrem` instruction to the method.

              The `lrem` instruction computes the remainder of the division of the second top long on the operand stack by the top long.

              **Operand Stack:** (*l1* and *l2* are the longs, "---" are the second slots taken,
                  and *result* is *l1* % *l2*.)

              { ... , *l1* , --- , *l2* , --- } → { ... , *result* , --- }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder longRem() {
            // Same sign rule and zero-divisor exception for longs.
            this.methodVisitor.visitInsn(Opcodes.LREM);
            return this;
        }

        @Info("""
              Add an `frem` instruction to the method.

              The `frem` instruction computes the remainder of the division of the second top float on the operand stack by the top float.

              **Operand Stack:** (*f1* and *f2* are the floats, and *result* is *f1* % *f2*.)

              { ... , *f1* , *f2* } → { ... , *result* }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder floatRem() {
            // frem truncates like Java's %, not like the IEEE remainder: 5.5f and 2.0f give 1.5f.
            this.methodVisitor.visitInsn(Opcodes.FREM);
            return this;
        }

        @Info("""
              Add a `drem` instruction to the method.

              The `drem` instruction computes the remainder of the division of the second top double on the operand stack by the top double.

              **Operand Stack:** (*d1* and *d2* are the doubles, "---" are the second slots taken,
                  and *result* is *d1* % *d2*.)

              { ... , *d1* , --- , *d2* , --- } → { ... , *result* , --- }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder doubleRem() {
            // Same truncating rule for doubles.
            this.methodVisitor.visitInsn(Opcodes.DREM);
            return this;
        }

        @Info("""
              Add an `ineg` instruction to the method.

              The `ineg` instruction negates the top integer on the operand stack.

              **Operand Stack:** (*i* is the integer to be negated, and *result* is -*i*.)

              { ... , *i* } → { ... , *result* }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder intNeg() {
            // Negation wraps at the edge: negating Integer.MIN_VALUE yields Integer.MIN_VALUE.
            this.methodVisitor.visitInsn(Opcodes.INEG);
            return this;
        }

        @Info("""
              Add an `lneg` instruction to the method.

              The `lneg` instruction negates the top long on the operand stack.

              **Operand Stack:** (*l* is the long to be negated, "---" is the second slot taken,
                  and *result* is -*l*.)

              { ... , *l* , --- } → { ... , *result* , --- }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder longNeg() {
            // The same edge case holds for Long.MIN_VALUE.
            this.methodVisitor.visitInsn(Opcodes.LNEG);
            return this;
        }

        @Info("""
              Add an `fneg` instruction to the method.

              The `fneg` instruction negates the top float on the operand stack.

              **Operand Stack:** (*f* is the float to be negated, and *result* is -*f*.)

              { ... , *f* } → { ... , *result* }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder floatNeg() {
            // Flips the sign bit, so 0.0f becomes -0.0f and NaN stays NaN.
            this.methodVisitor.visitInsn(Opcodes.FNEG);
            return this;
        }

        @Info("""
              Add a `dneg` instruction to the method.

              The `dneg` instruction negates the top double on the operand stack.

              **Operand Stack:** (*d* is the double to be negated, "---" is the second slot taken,
                  and *result* is -*d*.)

              { ... , *d* , --- } → { ... , *result* , --- }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder doubleNeg() {
            // Same sign-bit behaviour for doubles.
            this.methodVisitor.visitInsn(Opcodes.DNEG);
            return this;
        }

        @Info("""
              Add an `ishl` instruction to the method.

              The `ishl` instruction performs a left shift on the top integer on the operand stack by the number of bits specified by the second top integer.

              **Operand Stack:** (*i1* is the integer to be shifted, *i2* is the number of bits to shift,
                  and *result* is *i1* << *i2*.)

              { ... , *i1* , *i2* } → { ... , *result* }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder intLShift() {
            // Only the low five bits of the shift count are used: shifting 1 by 33 gives 2, and by
            // 32 gives 1.
            this.methodVisitor.visitInsn(Opcodes.ISHL);
            return this;
        }

        @Info("""
              Add an `lshl` instruction to the method.

              The `lshl` instruction performs a left shift on the top long on the operand stack by the number of bits specified by the second top integer.

              **Operand Stack:** (*l* is the long to be shifted, "---" is the second slot taken,
                  *i* is the number of bits to shift, and *result* is *l* << *i*.)

              { ... , *l* , --- , *i* } → { ... , *result* , --- }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder longLShift() {
            // The count is an int and only its low six bits are used: 1L shifted by 65 gives 2L.
            // The one-slot int sits above the two-slot long.
            this.methodVisitor.visitInsn(Opcodes.LSHL);
            return this;
        }

        @Info("""
              Add an `ishr` instruction to the method.

              The `ishr` instruction performs an arithmetic right shift on the top integer on the operand stack by the number of bits specified by the second top integer.

              **Operand Stack:** (*i1* is the integer to be shifted, *i2* is the number of bits to shift,
                  and *result* is *i1* >> *i2*.)

              { ... , *i1* , *i2* } → { ... , *result* }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder intRShift() {
            // Arithmetic shift keeps the sign: -8 shifted by 1 gives -4.
            this.methodVisitor.visitInsn(Opcodes.ISHR);
            return this;
        }

        @Info("""
              Add an `lshr` instruction to the method.

              The `lshr` instruction performs an arithmetic right shift on the top long on the operand stack by the number of bits specified by the second top integer.

              **Operand Stack:** (*l* is the long to be shifted, "---" is the second slot taken,
                  *i* is the number of bits to shift, and *result* is the shifted long.)

              { ... , *l* , --- , *i* } → { ... , *result* , --- }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder longRShift() {
            // -8L shifted by 1 gives -4L; only the low six bits of the count are used.
            this.methodVisitor.visitInsn(Opcodes.LSHR);
            return this;
        }

        @Info("""
              Add an `iushr` instruction to the method.

              The `iushr` instruction performs a logical right shift on the top integer on the operand stack by the number of bits specified by the second top integer.

              **Operand Stack:** (*i1* is the integer to be shifted, *i2* is the number of bits to shift,
                  and *result* is *i1* >>> *i2*.)

              { ... , *i1* , *i2* } → { ... , *result* }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder intRShiftLogical() {
            // Zero-fills from the left: -1 shifted by 28 gives 15.
            this.methodVisitor.visitInsn(Opcodes.IUSHR);
            return this;
        }

        @Info("""
              Add an `lushr` instruction to the method.

              The `lushr` instruction performs a logical right shift on the top long on the operand stack by the number of bits specified by the second top integer.

              **Operand Stack:** (*l* is the long to be shifted, "---" is the second slot taken,
                  *i* is the number of bits to shift, and *result* is *l* >>> *i*.)

              { ... , *l* , --- , *i* } → { ... , *result* , --- }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder longRShiftLogical() {
            // -1L shifted by 60 gives 15L.
            this.methodVisitor.visitInsn(Opcodes.LUSHR);
            return this;
        }

        @Info("""
              Add an `iand` instruction to the method.

              The `iand` instruction performs a bitwise AND operation on the top two integers on the operand stack.

              **Operand Stack:** (*i1* and *i2* are the integers to be ANDed, and *result* is *i1* & *i2*.)

              { ... , *i1* , *i2* } → { ... , *result* }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder intAnd() {
            // Example: 12 & 10 gives 8.
            this.methodVisitor.visitInsn(Opcodes.IAND);
            return this;
        }

        @Info("""
              Add an `land` instruction to the method.

              The `land` instruction performs a bitwise AND operation on the top two longs on the operand stack.

              **Operand Stack:** (*l1* and *l2* are the longs to be ANDed, "---" are the second slots taken,
                  and *result* is *l1* & *l2*.)

              { ... , *l1* , --- , *l2* , --- } → { ... , *result* , --- }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder longAnd() {
            // Same bitwise AND over 64 bits.
            this.methodVisitor.visitInsn(Opcodes.LAND);
            return this;
        }

        @Info("""
              Add an `ior` instruction to the method.

              The `ior` instruction performs a bitwise OR operation on the top two integers on the operand stack.

              **Operand Stack:** (*i1* and *i2* are the integers to be ORed, and *result* is *i1* | *i2*.)

              { ... , *i1* , *i2* } → { ... , *result* }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder intOr() {
            // Example: 12 | 10 gives 14.
            this.methodVisitor.visitInsn(Opcodes.IOR);
            return this;
        }

        @Info("""
              Add a `lor` instruction to the method.

              The `lor` instruction performs a bitwise OR operation on the top two longs on the operand stack.

              **Operand Stack:** (*l1* and *l2* are the longs to be ORed, "---" are the second slots taken,
                  and *result* is *l1* | *l2*.)

              { ... , *l1* , --- , *l2* , --- } → { ... , *result* , --- }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder longOr() {
            // Same bitwise OR over 64 bits.
            this.methodVisitor.visitInsn(Opcodes.LOR);
            return this;
        }

        @Info("""
              Add an `ixor` instruction to the method.

              The `ixor` instruction performs a bitwise XOR operation on the top two integers on the operand stack.

              **Operand Stack:** (*i1* and *i2* are the integers to be XORed, and *result* is *i1* ^ *i2*.)

              { ... , *i1* , *i2* } → { ... , *result* }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder intXor() {
            // Example: 12 ^ 10 gives 6. XOR with -1 gives the bitwise NOT, so 5 ^ -1 is -6.
            this.methodVisitor.visitInsn(Opcodes.IXOR);
            return this;
        }

        @Info("""
              Add a `lxor` instruction to the method.

              The `lxor` instruction performs a bitwise XOR operation on the top two longs on the operand stack.

              **Operand Stack:** (*l1* and *l2* are the longs to be XORed, "---" are the second slots taken,
                  and *result* is *l1* ^ *l2*.)

              { ... , *l1* , --- , *l2* , --- } → { ... , *result* , --- }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder longXor() {
            // Same bitwise XOR over 64 bits.
            this.methodVisitor.visitInsn(Opcodes.LXOR);
            return this;
        }

        @Info("""
              Add an `iinc` instruction to the method to increment a local integer variable by a specified constant.

              The `iinc` instruction increments the value of a local variable by a constant value.
              This instruction is specifically designed for local variables of type `int`.

              **Operand Stack:**

              { ... } → { ... }

              @param varIndex - The name of the local variable to increase.
              @param increment - The constant value to add to the local variable. Can be positive or negative.
              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder intIncrease(String variableName, int increment) {
            // Looks the slot up by name only, without the width check the loads use, and emits
            // iinc, which changes the local without touching the stack. Example: intIncrease('i',
            // -1) decrements i. ASM switches to the wide form when the increment is outside the
            // byte range.
            this.methodVisitor.visitIincInsn(this.getVariableIndexOrThrow(variableName), increment);
            return this;
        }

        @Info("""
              Add an `i2l` instruction to the method to convert the top integer on the operand stack to a long.

              The `i2l` instruction converts the top integer on the operand stack to a long and pushes the resulting long back onto the operand stack.

              **Operand Stack:** (*i* is the integer to be converted, and *l* is the resulting long.)

              { ... , *i* } → { ... , *l* , --- }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder intToLong() {
            // Sign-extends: -1 becomes -1L, and the result takes two slots.
            this.methodVisitor.visitInsn(Opcodes.I2L);
            return this;
        }

        @Info("""
              Add an `i2f` instruction to the method to convert the top integer on the operand stack to a float.

              The `i2f` instruction converts the top integer on the operand stack to a float and pushes the resulting float back onto the operand stack.

              **Operand Stack:** (*i* is the integer to be converted, and *f* is the resulting float.)

              { ... , *i* } → { ... , *f* }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder intToFloat() {
            // May round: 16777217 becomes 16777216.0f, because float has 24 bits of precision.
            this.methodVisitor.visitInsn(Opcodes.I2F);
            return this;
        }

        @Info("""
              Add an `i2d` instruction to the method to convert the top integer on the operand stack to a double.

              The `i2d` instruction converts the top integer on the operand stack to a double and pushes the resulting double back onto the operand stack.

              **Operand Stack:** (*i* is the integer to be converted, and *d* is the resulting double.)

              { ... , *i* } → { ... , *d* , --- }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder intToDouble() {
            // Exact for every int; the result takes two slots.
            this.methodVisitor.visitInsn(Opcodes.I2D);
            return this;
        }

        @Info("""
              Add an `l2i` instruction to the method to convert the top long on the operand stack to an integer.

              The `l2i` instruction converts the top long on the operand stack to an integer and pushes the resulting integer back onto the operand stack.

              **Operand Stack:** (*l* is the long to be converted, "---" is the second slot taken, and *i* is the resulting integer.)

              { ... , *l* , --- } → { ... , *i* }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder longToInt() {
            // Keeps the low 32 bits: 4294967297L becomes 1.
            this.methodVisitor.visitInsn(Opcodes.L2I);
            return this;
        }

        @Info("""
              Add an `l2f` instruction to the method to convert the top long on the operand stack to a float.

              The `l2f` instruction converts the top long on the operand stack to a float and pushes the resulting float back onto the operand stack.

              **Operand Stack:** (*l* is the long to be converted, "---" is the second slot taken, and *f* is the resulting float.)

              { ... , *l* , --- } → { ... , *f* }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder longToFloat() {
            // Rounds to the nearest float; the two-slot long is replaced by one slot.
            this.methodVisitor.visitInsn(Opcodes.L2F);
            return this;
        }

        @Info("""
              Add an `l2d` instruction to the method to convert the top long on the operand stack to a double.

              The `l2d` instruction converts the top long on the operand stack to a double and pushes the resulting double back onto the operand stack.

              **Operand Stack:** (*l* is the long to be converted, "---" is the second slot taken, and *d* is the resulting double.)

              { ... , *l* , --- } → { ... , *d* , --- }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder longToDouble() {
            // May round above 2^53: 9007199254740993L becomes 9007199254740992.0.
            this.methodVisitor.visitInsn(Opcodes.L2D);
            return this;
        }

        @Info("""
              Add a `f2i` instruction to the method to convert the top float on the operand stack to an integer.

              The `f2i` instruction converts the top float on the operand stack to an integer and pushes the resulting integer back onto the operand stack.

              **Operand Stack:** (*f* is the float to be converted, and *i* is the resulting integer.)

              { ... , *f* } → { ... , *i* }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder floatToInt() {
            // Rounds toward zero and saturates: 3.9f gives 3, -3.9f gives -3, 1e10f gives
            // Integer.MAX_VALUE, and NaN gives 0.
            this.methodVisitor.visitInsn(Opcodes.F2I);
            return this;
        }

        @Info("""
              Add a `f2l` instruction to the method to convert the top float on the operand stack to a long.

              The `f2l` instruction converts the top float on the operand stack to a long and pushes the resulting long back onto the operand stack.

              **Operand Stack:** (*f* is the float to be converted, and *l* is the resulting long.)

              { ... , *f* } → { ... , *l* , --- }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder floatToLong() {
            // Same rounding and saturation into the long range; NaN gives 0L.
            this.methodVisitor.visitInsn(Opcodes.F2L);
            return this;
        }

        @Info("""
              Add a `f2d` instruction to the method to convert the top float on the operand stack to a double.

              The `f2d` instruction converts the top float on the operand stack to a double and pushes the resulting double back onto the operand stack.

              **Operand Stack:** (*f* is the float to be converted, and *d* is the resulting double.)

              { ... , *f* } → { ... , *d* , --- }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder floatToDouble() {
            // Exact widening; the result takes two slots.
            this.methodVisitor.visitInsn(Opcodes.F2D);
            return this;
        }

        @Info("""
              Add a `d2i` instruction to the method to convert the top double on the operand stack to an integer.

              The `d2i` instruction converts the top double on the operand stack to an integer and pushes the resulting integer back onto the operand stack.

              **Operand Stack:** (*d* is the double to be converted, "---" is the second slot taken, and *i* is the resulting integer.)

              { ... , *d* , --- } → { ... , *i* }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder doubleToInt() {
            // Truncates toward zero and saturates like f2i: 2.5 gives 2, and 1e300 gives
            // Integer.MAX_VALUE.
            this.methodVisitor.visitInsn(Opcodes.D2I);
            return this;
        }

        @Info("""
              Add a `d2l` instruction to the method to convert the top double on the operand stack to a long.

              The `d2l` instruction converts the top double on the operand stack to a long and pushes the resulting long back onto the operand stack.

              **Operand Stack:** (*d* is the double to be converted, "---" is the second slot taken, and *l* is the resulting long.)

              { ... , *d* , --- } → { ... , *l* , --- }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder doubleToLong() {
            // Same truncation and saturation into the long range.
            this.methodVisitor.visitInsn(Opcodes.D2L);
            return this;
        }

        @Info("""
              Add a `d2f` instruction to the method to convert the top double on the operand stack to a float.

              The `d2f` instruction converts the top double on the operand stack to a float and pushes the resulting float back onto the operand stack.

              **Operand Stack:** (*d* is the double to be converted, "---" is the second slot taken, and *f* is the resulting float.)

              { ... , *d* , --- } → { ... , *f* }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder doubleToFloat() {
            // Rounds to nearest, and values beyond float range become infinities, e.g. 1e40 gives
            // Infinity.
            this.methodVisitor.visitInsn(Opcodes.D2F);
            return this;
        }

        @Info("""
              Add an `i2b` instruction to the method to convert the top integer on the operand stack to a byte.

              The `i2b` instruction converts the top integer on the operand stack to a byte by truncating it to 8 bits and pushes the resulting byte (as an integer) back onto the operand stack.

              **Operand Stack:** (*i* is the integer to be converted, and *b* is the resulting byte as an integer.)

              { ... , *i* } → { ... , *b* }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder intToByte() {
            // Keeps the low 8 bits and sign-extends: 200 gives -56.
            this.methodVisitor.visitInsn(Opcodes.I2B);
            return this;
        }

        @Info("""
              Add an `i2c` instruction to the method to convert the top integer on the operand stack to a char.

              The `i2c` instruction converts the top integer on the operand stack to a char by truncating it to 16 bits and pushes the resulting char (as an integer) back onto the operand stack.

              **Operand Stack:** (*i* is the integer to be converted, and *c* is the resulting char as an integer.)

              { ... , *i* } → { ... , *c* }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder intToChar() {
            // Keeps the low 16 bits, zero-extended: -1 gives 65535.
            this.methodVisitor.visitInsn(Opcodes.I2C);
            return this;
        }

        @Info("""
              Add an `i2s` instruction to the method to convert the top integer on the operand stack to a short.

              The `i2s` instruction converts the top integer on the operand stack to a short by truncating it to 16 bits and pushes the resulting short (as an integer) back onto the operand stack.

              **Operand Stack:** (*i* is the integer to be converted, and *s* is the resulting short as an integer.)

              { ... , *i* } → { ... , *s* }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder intToShort() {
            // Keeps the low 16 bits, sign-extended: 70000 gives 4464, and 40000 gives -25536.
            this.methodVisitor.visitInsn(Opcodes.I2S);
            return this;
        }

        /**
         * Returns the same ASM Label for every mention of a name, so jumps written before
         * labelNext target the position placed later. A first mention records the label as not yet
         * defined, which build() checks.
         */
        private Label getOrCreateLabel(String name) {
            CodeLabel codeLabel = this.labels.get(name);
            Label result;
            if (codeLabel == null) {
                result = new Label();
                this.labels.put(name, new CodeLabel(result, false));
            } else {
                result = codeLabel.label;
            }
            return result;
        }

        /**
         * Post-increment yields '<anonymous_0>' first, then '<anonymous_1>' and so on. The counter
         * belongs to this builder, so generated names do not repeat within one method.
         */
        private String newAnonymousLabelName() {
            return "<anonymous_" + (anonymousLabelCounter++) + ">";
        }

        @Info("""
              Define a label at the current position in the method code.

              This method creates a new label with the specified name and marks the current position in the method code with this label.
              If a label with the same name already exists, an `IllegalArgumentException` is thrown.

              Later, you can use the `labelName` in {@linkcode ifNonZero}, {@linkcode goto}, etc. to jump here.

              @param labelName - The name of the label to be defined. Must be unique within the method.
              @returns This `MethodCodeBuilder` instance.
              @throws `IllegalArgumentException` if a label with the specified name already exists.
              """)
        public MethodCodeBuilder labelNext(String labelName) {
            // Reuses a label already referenced by an earlier jump, switch or handler, which is
            // how forward jumps resolve.
            Label label = getOrCreateLabel(labelName);
            // Replaces the record with one marked defined. The Label object itself is unchanged,
            // so earlier jump instructions still point at it.
            this.labels.put(labelName, new CodeLabel(label, true));
            // The label is bound to the position of the next instruction visited.
            this.methodVisitor.visitLabel(label);
            return this;
        }

        @Info("""
              Add an `lcmp` instruction to the method.

              The `lcmp` instruction compares the top two longs on the operand stack.

              **Operand Stack:** (*l1* and *l2* are the longs to be compared, "---" are the second slots taken,
                  and *result* is -1, 0, or 1, depending on the sign of *l1* - *l2*.)

              { ... , *l1* , --- , *l2* , --- } → { ... , *result* }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder compareLong() {
            // Pushes 1, 0 or -1: 5L and then 3L gives 1. The if helpers only test ints, so combine
            // this with ifNegative, ifZero and the like to branch on long comparisons.
            this.methodVisitor.visitInsn(Opcodes.LCMP);
            return this;
        }

        @Info("""
              Add an `fcmpl` or `fcmpg` instruction to the method to compare the top two floats on the operand stack.

              The `fcmpl` and `fcmpg` instructions compare the top two floats on the operand stack.
              The choice between `fcmpl` and `fcmpg` determines how NaN (Not a Number) values are handled:
              - `fcmpl`: If either of the floats is NaN, it pushes -1 onto the operand stack.
              - `fcmpg`: If either of the floats is NaN, it pushes 1 onto the operand stack.

              **Operand Stack:** (*f1* and *f2* are the floats to be compared, and *result* is -1, 0, or 1,
                  depending on the sign of *f1* - *f2*, or -1/1 if either is NaN.)

              { ... , *f1* , *f2* } → { ... , *result* }

              @param push1IfNaN - If true, uses `fcmpg`; if false, uses `fcmpl`.
              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder compareFloat(boolean push1IfNaN) {
            // The NaN result decides which branch a NaN takes. For a test a < b,
            // compareFloat(true) followed by ifNegative makes NaN push 1, so the body is skipped.
            // With false, NaN pushes -1 and the body runs.
            this.methodVisitor.visitInsn(push1IfNaN ? Opcodes.FCMPG : Opcodes.FCMPL);
            return this;
        }

        @Info("""
              Add a `dcmpl` or `dcmpg` instruction to the method to compare the top two doubles on the operand stack.

              The `dcmpl` and `dcmpg` instructions compare the top two doubles on the operand stack.
              The choice between `dcmpl` and `dcmpg` determines how NaN (Not a Number) values are handled:
              - `dcmpl`: If either of the doubles is NaN, it pushes -1 onto the operand stack.
              - `dcmpg`: If either of the doubles is NaN, it pushes 1 onto the operand stack.

              **Operand Stack:** (*d1* and *d2* are the doubles to be compared, "---" are the second slots taken,
                  and *result* is -1, 0, or 1, depending on the sign of *d1* - *d2*, or -1/1 if either is NaN.)

              { ... , *d1* , --- , *d2* , --- } → { ... , *result* }

              @param push1IfNaN - If true, uses `dcmpg`; if false, uses `dcmpl`.
              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder compareDouble(boolean push1IfNaN) {
            // Same NaN choice as compareFloat, applied to two-slot doubles.
            this.methodVisitor.visitInsn(push1IfNaN ? Opcodes.DCMPG : Opcodes.DCMPL);
            return this;
        }

        // Emits the inverted jump that skips the if-body, and opens an IF scope for it.
        private void ifHelper(int usingOpcode, String debugMethodName) {
            // Each if gets a fresh anonymous skip label, so nested ifs never share a target.
            String name = this.newAnonymousLabelName();
            Label l = this.getOrCreateLabel(name);
            // The jump is the negated test: it leaves the body when the requested condition is
            // false.
            this.methodVisitor.visitJumpInsn(usingOpcode, l);
            // The IF scope remembers the skip label, which elseThen() or fi() will place.
            this.scopes.add(new ScopeInfo(ScopeInfo.ScopeType.IF, name));
            // The debug line prints the scope stack after opening, which helps trace unbalanced
            // blocks.
            ClassJS.LOGGER.debug(debugMethodName + " called on " + this.parent + ". Scope status: " + this.scopes.toString());
        }

        @Info("""
              Start an `if` statement that checks if the top integer on the operand stack is non-zero.

              The `ifNonZero` method pops the top integer from the operand stack and checks if it is not equal to zero.
              If the value is non-zero, execution continues with the next instruction; otherwise, execution jumps to the instruction after the corresponding `fi()` or `else()`.

              This method must be paired with a subsequent call to `fi()` to close the `if` statement.

              **Operand Stack:** (*i* is the integer to be checked.)

              { ... , *i* } → { ... }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder ifNonZero() {
            // IFEQ jumps past the body when the value is zero, so the body runs for non-zero
            // values such as a true boolean.
            this.ifHelper(Opcodes.IFEQ, "ifNonZero()");
            return this;
        }

        @Info("""
              Start an `if` statement that checks if the top integer on the operand stack is zero.

              The `ifZero` method pops the top integer from the operand stack and checks if it is equal to zero.
              If the value is zero, execution continues with the next instruction; otherwise, execution jumps to the instruction after the corresponding `fi()` or `else()`.

              This method must be paired with a subsequent call to `fi()` to close the `if` statement.

              **Operand Stack:** (*i* is the integer to be checked.)

              { ... , *i* } → { ... }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder ifZero() {
            // IFNE leaves the body for non-zero values, so the body runs only for 0.
            this.ifHelper(Opcodes.IFNE, "ifZero()");
            return this;
        }

        @Info("""
              Start an `if` statement that checks if the top integer on the operand stack is non-negative.

              The `ifNonNegative` method pops the top integer from the operand stack and checks if it is greater than or equal to zero.
              If the value is non-negative, execution continues with the next instruction; otherwise, execution jumps to the instruction after the corresponding `fi()` or `else()`.

              This method must be paired with a subsequent call to `fi()` to close the `if` statement.

              **Operand Stack:** (*i* is the integer to be checked.)

              { ... , *i* } → { ... }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder ifNonNegative() {
            // IFLT skips the body for negatives: 0 and 5 enter, while -1 does not.
            this.ifHelper(Opcodes.IFLT, "ifNonNegative()");
            return this;
        }

        @Info("""
              Start an `if` statement that checks if the top integer on the operand stack is negative.

              The `ifNegative` method pops the top integer from the operand stack and checks if it is less than zero.
              If the value is negative, execution continues with the next instruction; otherwise, execution jumps to the instruction after the corresponding `fi()` or `else()`.

              This method must be paired with a subsequent call to `fi()` to close the `if` statement.

              **Operand Stack:** (*i* is the integer to be checked.)

              { ... , *i* } → { ... }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder ifNegative() {
            // IFGE skips the body for 0 and above, so only values like -1 enter.
            this.ifHelper(Opcodes.IFGE, "ifNegative()");
            return this;
        }

        @Info("""
              Start an `if` statement that checks if the top integer on the operand stack is non-positive.

              The `ifNonPositive` method pops the top integer from the operand stack and checks if it is less than or equal to zero.
              If the value is non-positive, execution continues with the next instruction; otherwise, execution jumps to the instruction after the corresponding `fi()` or `else()`.

              This method must be paired with a subsequent call to `fi()` to close the `if` statement.

              **Operand Stack:** (*i* is the integer to be checked.)

              { ... , *i* } → { ... }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder ifNonPositive() {
            // IFGT skips the body for positives: 0 and -3 enter.
            this.ifHelper(Opcodes.IFGT, "ifNonPositive()");
            return this;
        }

        @Info("""
              Start an `if` statement that checks if the top integer on the operand stack is positive.

              The `ifPositive` method pops the top integer from the operand stack and checks if it is greater than zero.
              If the value is positive, execution continues with the next instruction; otherwise, execution jumps to the instruction after the corresponding `fi()` or `else()`.

              This method must be paired with a subsequent call to `fi()` to close the `if` statement.

              **Operand Stack:** (*i* is the integer to be checked.)

              { ... , *i* } → { ... }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder ifPositive() {
            // IFLE skips the body for 0 and below, so 1 and above enter.
            this.ifHelper(Opcodes.IFLE, "ifPositive()");
            return this;
        }

        @Info("""
              Start an `if` statement that checks if the top two integers on the operand stack are equal.

              The `ifEqualsTo` method pops the top two integers from the operand stack and checks if they are equal.
              If the values are equal, execution continues with the next instruction; otherwise, execution jumps to the instruction after the corresponding `fi()` or `else()`.

              This method must be paired with a subsequent call to `fi()` to close the `if` statement.

              **Operand Stack:** (*i1* and *i2* are the integers to be compared.)

              { ... , *i1* , *i2* } → { ... }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder ifEqualsTo() {
            // IF_ICMPNE leaves the body when the two ints differ: 4 and 4 enter.
            this.ifHelper(Opcodes.IF_ICMPNE, "ifEqualsTo()");
            return this;
        }

        @Info("""
              Start an `if` statement that checks if the top two integers on the operand stack are not equal.

              The `ifNotEqualsTo` method pops the top two integers from the operand stack and checks if they are not equal.
              If the values are not equal, execution continues with the next instruction; otherwise, execution jumps to the instruction after the corresponding `fi()` or `else()`.

              This method must be paired with a subsequent call to `fi()` to close the `if` statement.

              **Operand Stack:** (*i1* and *i2* are the integers to be compared.)

              { ... , *i1* , *i2* } → { ... }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder ifNotEqualsTo() {
            // IF_ICMPEQ leaves the body when they are equal: 3 and 4 enter.
            this.ifHelper(Opcodes.IF_ICMPEQ, "ifNotEqualsTo()");
            return this;
        }

        @Info("""
              Start an `if` statement that checks if the top two integers on the operand stack are less than.

              The `ifLessThan` method pops the top two integers from the operand stack and checks if the first integer is less than the second integer.
              If *i1* ≥ *i2*, execution continues with the next instruction; otherwise, execution jumps to the instruction after the corresponding `fi()` or `else()`.

              This method must be paired with a subsequent call to `fi()` to close the `if` statement.

              **Operand Stack:** (*i1* and *i2* are the integers to be compared.)

              { ... , *i1* , *i2* } → { ... }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder ifGreaterThanOrEqualsTo() {
            // IF_ICMPLT skips the body when the lower value is less than the top one, so the body
            // runs for i1 ≥ i2: 5 and 5 enter, while 4 and 5 do not.
            this.ifHelper(Opcodes.IF_ICMPLT, "ifGreaterThanOrEqualsTo()");
            return this;
        }

        @Info("""
              Start an `if` statement that checks if the top two integers on the operand stack are greater than.

              The `ifLessThan` method pops the top two integers from the operand stack and checks if the first integer is greater than the second integer.
              If *i1* < *i2*, execution continues with the next instruction; otherwise, execution jumps to the instruction after the corresponding `fi()` or `else()`.

              This method must be paired with a subsequent call to `fi()` to close the `if` statement.

              **Operand Stack:** (*i1* and *i2* are the integers to be compared.)

              { ... , *i1* , *i2* } → { ... }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder ifLessThan() {
            // IF_ICMPGE skips the body when i1 ≥ i2, so it runs for i1 < i2: pushing 3 and then 10
            // enters. A loop condition like i < 10 uses this test.
            this.ifHelper(Opcodes.IF_ICMPGE, "ifLessThan()");
            return this;
        }

        @Info("""
              Start an `if` statement that checks if the top two integers on the operand stack are less than or equal to.

              The `ifLessThanOrEqualsTo` method pops the top two integers from the operand stack and checks if the first integer is less than or equal to the second integer.
              If *i1* ≤ *i2*, execution continues with the next instruction; otherwise, execution jumps to the instruction after the corresponding `fi()` or `else()`.

              This method must be paired with a subsequent call to `fi()` to close the `if` statement.

              **Operand Stack:** (*i1* and *i2* are the integers to be compared.)

              { ... , *i1* , *i2* } → { ... }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder ifLessThanOrEqualsTo() {
            // IF_ICMPGT skips when i1 > i2: 5 and 5 enter, while 6 and 5 do not.
            this.ifHelper(Opcodes.IF_ICMPGT, "ifLessThanOrEqualsTo()");
            return this;
        }

        @Info("""
              Start an `if` statement that checks if the top two integers on the operand stack are greater than.

              The `ifGreaterThan` method pops the top two integers from the operand stack and checks if the first integer is greater than the second integer.
              If *i1* > *i2*, execution continues with the next instruction; otherwise, execution jumps to the instruction after the corresponding `fi()` or `else()`.

              This method must be paired with a subsequent call to `fi()` to close the `if` statement.

              **Operand Stack:** (*i1* and *i2* are the integers to be compared.)

              { ... , *i1* , *i2* } → { ... }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder ifGreaterThan() {
            // IF_ICMPLE skips when i1 ≤ i2, so only pairs like 6 and 5 enter.
            this.ifHelper(Opcodes.IF_ICMPLE, "ifGreaterThan()");
            return this;
        }

        @Info("""
              Add an `else` clause to the most recent `if` statement.

              The `elseThen()` method adds an `else` clause to the most recent `if` statement.
              It creates a new label for the end of the `if-else` construct and jumps to it if the `if` condition was true.
              The execution continues at the next instruction after the `if` block if the condition was false.

              This method must be called after an `ifNonZero()`, `ifZero()`, `ifPositive()`, or `ifNegative()` call and before a corresponding `fi()` call.

              @returns This `MethodCodeBuilder` instance.
              @throws `IllegalStateException` if there is no open `if` statement to add an `else`.
              """)
        public MethodCodeBuilder elseThen() {
            // Fresh label for the end of the whole if/else, placed later by fi().
            String labelName = newAnonymousLabelName();
            // Checked first, like in fi(), so an empty stack gives an IllegalStateException.
            if (this.scopes.isEmpty()) {
                throw new IllegalStateException("No open if statement to add else.");
            }
            ScopeInfo scopeInfo = this.scopes.removeLast();
            // Only a plain IF can gain an else. The scope is put back before throwing, so the
            // stack stays as it was.
            if (scopeInfo.type != ScopeInfo.ScopeType.IF) {
                this.scopes.add(scopeInfo);
                ClassJS.LOGGER.error("No open if statement to add else, current scope status: " + this.scopes.toString());
                throw new IllegalStateException("No open if statement to add else.");
            }
            // The if-body ends with a jump over the else-body, so a true condition does not fall
            // into it.
            this.gotoLabel(labelName);
            // The IF's skip label is placed here, making the else-body the target when the
            // condition is false.
            this.labelNext(scopeInfo.targetLabelName);
            // An ELSE scope replaces the IF one, and fi() will place labelName after the
            // else-body.
            this.scopes.add(new ScopeInfo(ScopeInfo.ScopeType.ELSE, labelName));
            ClassJS.LOGGER.debug("elseThen() called on " + this.parent + ". Scope status: " + this.scopes.toString());
            return this;
        }

        @Info("""
              Close the most recent `if` statement.

              The `fi()` method marks the end of an `if` statement.

              If there is no open `if` statement to close, an `IllegalStateException` is thrown.

              @returns This `MethodCodeBuilder` instance.
              @throws `IllegalStateException` if there is no open `if` statement to close.
              """)
        public MethodCodeBuilder fi() {
            if (this.scopes.isEmpty()) {
                ClassJS.LOGGER.error("No open if statement to close. Current scope status: " + this.scopes.toString());
                throw new IllegalStateException("No open if statement to close.");
            }
            ScopeInfo scopeInfo = this.scopes.removeLast();
            // For IF the skip label lands here, so a false condition resumes after the body. For
            // ELSE the end label lands here, after the else-body.
            if (scopeInfo.type == ScopeInfo.ScopeType.IF) {
                this.labelNext(scopeInfo.targetLabelName);
            } else if (scopeInfo.type == ScopeInfo.ScopeType.ELSE) {
                this.labelNext(scopeInfo.targetLabelName);
            } else {
                // Any other scope, such as a loop or case, is restored before throwing, so a
                // failed call leaves the stack unchanged.
                this.scopes.add(scopeInfo);
                ClassJS.LOGGER.error("No open if statement to close. Current scope status: " + this.scopes.toString());
                throw new IllegalStateException("No open if statement to close.");
            }
            ClassJS.LOGGER.debug("fi() called on " + this.parent + ". Scope status: " + this.scopes.toString());
            return this;
        }

        @Info("""
              Add a `goto` instruction to the method to unconditionally jump to a specified label.

              The `goto` instruction causes an unconditional jump to the specified label in the method code.

              **Operand Stack:**

              { ... } → { ... }

              @param labelName - The name of the label to jump to.
              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder gotoLabel(String labelName) {
            // Creating the label on demand allows jumps to positions defined later with labelNext;
            // build() fails if that never happens.
            Label label = this.getOrCreateLabel(labelName);
            this.methodVisitor.visitJumpInsn(Opcodes.GOTO, label);
            return this;
        }

        @Info("""
              @deprecated This instruction is deprecated in Java 6 and later.

              Add a `jsr` instruction to the method to jump to a specified subroutine.

              The `jsr` instruction causes a jump to a specified label in the method code, saving the return address on the operand stack.
              This instruction is used for implementing subroutines in Java bytecode.

              **Operand Stack:** (*returnAddress* is the address to return to after the subroutine.)

              { ... } → { ... , *returnAddress* }

              @param labelName - The name of the label to jump to.
              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder jumpSubroutine(String labelName) {
            // The label resolves exactly as goto's does. The pushed return address is saved with
            // storeObject so that returnSubroutine can find it.
            Label label = this.getOrCreateLabel(labelName);
            this.methodVisitor.visitJumpInsn(Opcodes.JSR, label);
            return this;
        }

        @Info("""
              @deprecated This instruction is deprecated in Java 6 and later.

              Add a `ret` instruction to the method to return from a subroutine.

              The `ret` instruction returns from a subroutine by jumping to the address stored in a local variable.
              This instruction is used in conjunction with the `jsr` instruction for implementing subroutines in Java bytecode.

              **Operand Stack:**

              { ... } → { ... }

              @param variableName - The name of the local variable that contains the return address.
              @returns This `MethodCodeBuilder` instance.
              @throws `IllegalArgumentException` if the specified variable does not exist.
              """)
        public MethodCodeBuilder returnSubroutine(String variableName) {
            // Only the name is checked, not the width; the slot must hold a return address saved
            // earlier.
            int varIndex = this.getVariableIndexOrThrow(variableName);
            this.methodVisitor.visitVarInsn(Opcodes.RET, varIndex);
            return this;
        }

        @Info("""
              Add a `tableswitch` instruction to the method for switch-case control flow based on integer values.

              The `tableswitch` instruction allows for efficient branching based on a range of integer values.
              It pops an integer from the operand stack and jumps to the corresponding label based on the value.
              If the value is outside the specified range, it jumps to the default label.

              **Operand Stack:** (*index* is the integer value used for switching.)

              { ... , *index* } → { ... }

              @param min - The minimum integer value in the switch range (inclusive).
              @param max - The maximum integer value in the switch range (inclusive).
              @param actions - An array of actions (as `(MethodCodeBuilder) => void`) corresponding to each integer value from min to max.
                  Each action will be executed when the operand stack's integer matches its index (min + i).
                  **To break out of a case block, use the `breakCase()` method within the action.**
                  Or else, the execution will **"fall through"** to the next case block.
              @param defaultAction - The action (as `(MethodCodeBuilder) => void`) to execute if the integer value is outside the range [min, max].
              @returns This `MethodCodeBuilder` instance.
                  May be `null` if no default action is provided.
              @throws `IllegalArgumentException` if the number of actions does not equal (max - min + 1).
              """)
        public MethodCodeBuilder tableSwitch(int min, int max, Consumer<MethodCodeBuilder>[] actions, @Nullable Consumer<MethodCodeBuilder> defaultAction) {
            // One action per value in [min, max]: min 1 and max 3 require three actions, for 1, 2
            // and 3.
            if (max - min + 1 != actions.length) {
                throw new IllegalArgumentException("Number of actions must be equal to (max - min + 1).");
            }
            // The end label is created now and placed last, so breakCase jumps from every case
            // resolve to it.
            String endLabelName = this.newAnonymousLabelName();
            this.getOrCreateLabel(endLabelName);

            // Values outside the range jump to this label. It is placed after all cases whether or
            // not there is a default action.
            String defaultLabelName = this.newAnonymousLabelName();
            Label defaultLabel = this.getOrCreateLabel(defaultLabelName);

            String[] names = new String[actions.length];
            Label[] labels = new Label[names.length];
            // One fresh label per case, in the order of the actions, so labels[i] handles the
            // value min + i.
            for (int i = 0; i < names.length; ++i) {
                names[i] = this.newAnonymousLabelName();
                labels[i] = this.getOrCreateLabel(names[i]);
            }

            // The switch instruction is emitted before any case body; everything after it is laid
            // out in action order.
            this.methodVisitor.visitTableSwitchInsn(min, max, defaultLabel, labels);
            for (int i = 0; i < actions.length; ++i) {
                // Each action runs inside its own CASE scope pointing at the end label, which is
                // what breakCase() jumps to. The scope is removed right after, so it never leaks
                // into the next case.
                this.scopes.add(new ScopeInfo(ScopeInfo.ScopeType.CASE, endLabelName));
                // Case bodies are placed back to back. A case without breakCase falls into the
                // next case, and the last one falls into the default code.
                this.labelNext(names[i]);
                actions[i].accept(this);
                this.scopes.removeLast();
            }
            // Placed even when defaultAction is null, in which case out-of-range values jump
            // straight on to the end.
            this.labelNext(defaultLabelName);
            if (defaultAction != null) {
                // The default body also gets a CASE scope, so breakCase() is allowed there.
                this.scopes.add(new ScopeInfo(ScopeInfo.ScopeType.CASE, endLabelName));
                defaultAction.accept(this);
                this.scopes.removeLast();
            }

            // The end label follows the last body, so break targets and fall-through from the
            // default meet here.
            this.labelNext(endLabelName);
            return this;
        }

        public MethodCodeBuilder tableSwitch(int min, int max, Consumer<MethodCodeBuilder>[] actions) {
            // Convenience overload with no default action.
            return this.tableSwitch(min, max, actions, null);
        }

        @Info("""
              Add a `lookupswitch` instruction to the method for switch-case control flow based on specific integer keys.

              The `lookupswitch` instruction allows for branching based on specific integer values.
              It pops an integer from the operand stack and jumps to the corresponding label if the value matches one of the specified keys.
              If the value does not match any key, it jumps to the default label.

              **Operand Stack:** (*key* is the integer value used for switching.)

              { ... , *key* } → { ... }

              @param keys - An array of integer keys for the switch cases. Must be sorted in ascending order.
              @param actions - An array of actions (as `(MethodCodeBuilder) => void`) corresponding to each key.
                  Each action will be executed when the operand stack's integer matches its corresponding key.
                  **To break out of a case block, use the `breakCase()` method within the action.**
                  Or else, the execution will **"fall through"** to the next case block.
              @param defaultAction - The action (as `(MethodCodeBuilder) => void`) to execute if the integer value does not match any key.
              @returns This `MethodCodeBuilder` instance.
                  May be `null` if no default action is provided.
              @throws `IllegalArgumentException` if the number of actions does not equal the number of keys.
              """)
        public MethodCodeBuilder lookupSwitch(int[] keys, Consumer<MethodCodeBuilder>[] actions, @Nullable Consumer<MethodCodeBuilder> defaultAction) {
            // Keys and actions pair by index: keys [1, 10, 100] need three actions, and actions[1]
            // runs for 10.
            if (keys.length != actions.length) {
                throw new IllegalArgumentException("Number of actions must be equal to number of keys.");
            }
            String endLabelName = this.newAnonymousLabelName();
            this.getOrCreateLabel(endLabelName);

            String defaultLabelName = this.newAnonymousLabelName();
            Label defaultLabel = this.getOrCreateLabel(defaultLabelName);

            String[] names = new String[actions.length];
            Label[] labels = new Label[names.length];
            for (int i = 0; i < names.length; ++i) {
                names[i] = this.newAnonymousLabelName();
                labels[i] = this.getOrCreateLabel(names[i]);
            }

            // Keys are passed to ASM in the given order, and the class-file format requires them
            // sorted ascending.
            this.methodVisitor.visitLookupSwitchInsn(defaultLabel, keys, labels);
            // Case layout, scopes and fall-through work exactly as in tableSwitch.
            for (int i = 0; i < actions.length; ++i) {
                this.scopes.add(new ScopeInfo(ScopeInfo.ScopeType.CASE, endLabelName));
                this.labelNext(names[i]);
                actions[i].accept(this);
                this.scopes.removeLast();
            }
            // Unmatched keys land here, and with no default action they go straight on to the end
            // label.
            this.labelNext(defaultLabelName);
            if (defaultAction != null) {
                this.scopes.add(new ScopeInfo(ScopeInfo.ScopeType.CASE, endLabelName));
                defaultAction.accept(this);
                this.scopes.removeLast();
            }

            this.labelNext(endLabelName);
            return this;
        }

        @Info("""
              Break out of the nearest enclosing *case* block.

              The `breakCase()` method allows you to exit the nearest enclosing case block prematurely.
              It generates a `goto` instruction to jump to the end of the `switch` construct.

              This method must be called within a case block; otherwise, it throws an `IllegalStateException`.

              **Operand Stack:**

              { ... } → { ... }

              @returns This `MethodCodeBuilder` instance.
              @throws `IllegalStateException` if there is no open case block to break from.
              """)
        public MethodCodeBuilder breakCase() {
            if (this.scopes.isEmpty()) {
                throw new IllegalStateException("No open case statement to break. Current scope status: " + this.scopes.toString());
            }
            // getLast inspects without removing, because the case continues after the break
            // instruction and the switch helper removes the scope. Only the innermost scope is
            // checked: inside an if within a case, the top scope is IF and the call throws.
            ScopeInfo scopeInfo = this.scopes.getLast();
            if (scopeInfo.type != ScopeInfo.ScopeType.CASE) {
                throw new IllegalStateException("No open case statement to break. Current scope status: " + this.scopes.toString());
            }
            // goto to the shared end label skips every later case and the default body.
            this.gotoLabel(scopeInfo.targetLabelName);
            ClassJS.LOGGER.debug("breakCase() called on " + this.parent + ". Scope status: " + this.scopes.toString());
            return this;
        }

        @Info("""
              Add a `ireturn` instruction to the method.

              The `ireturn` instruction is used to return an integer from a method.
              Before `ireturn`, the operand stack must have ***one and only one*** integer value.

              **Operand Stack:** (*i* is the returned integer.)

              { *i* } → [*EMPTY*]

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder returnInt() {
            // ireturn also serves boolean, byte, char and short returns, which is how codeJS ends
            // such methods.
            this.methodVisitor.visitInsn(Opcodes.IRETURN);
            return this;
        }

        @Info("""
              Add a `lreturn` instruction to the method.

              The `lreturn` instruction is used to return a long from a method.
              Before `lreturn`, the operand stack must have ***one and only one*** long value (which takes two slots).

              **Operand Stack:** (*l* is the returned long. "---" is the second slot taken by the long.)

              { *l* , --- } → [*EMPTY*]

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder returnLong() {
            // Used for a 'long' return type; the value takes two slots.
            this.methodVisitor.visitInsn(Opcodes.LRETURN);
            return this;
        }

        @Info("""
              Add a `freturn` instruction to the method.

              The `freturn` instruction is used to return a float from a method.
              Before `freturn`, the operand stack must have ***one and only one*** float value.

              **Operand Stack:** (*f* is the returned float.)

              { *f* } → [*EMPTY*]

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder returnFloat() {
            // Used for a 'float' return type.
            this.methodVisitor.visitInsn(Opcodes.FRETURN);
            return this;
        }

        @Info("""
              Add a `dreturn` instruction to the method.

              The `dreturn` instruction is used to return a double from a method.
              Before `dreturn`, the operand stack must have ***one and only one*** double value (which takes two slots).

              **Operand Stack:** (*d* is the returned double. "---" is the second slot taken by the double.)

              { *d* , --- } → [*EMPTY*]

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder returnDouble() {
            // Used for a 'double' return type; the value takes two slots.
            this.methodVisitor.visitInsn(Opcodes.DRETURN);
            return this;
        }

        @Info("""
              Add an `areturn` instruction to the method.

              The `areturn` instruction is used to return a reference from a method.
              Before `areturn`, the operand stack must have ***one and only one*** reference value.

              **Operand Stack:** (*o* is the returned reference.)

              { *o* } → [*EMPTY*]

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder returnObject() {
            // Used for any class, interface or array return type.
            this.methodVisitor.visitInsn(Opcodes.ARETURN);
            return this;
        }

        @Info("""
              Add a `return` instruction to the method.

              The `return` instruction is used to return from a method that has a `void` return type.
              Before `return`, the operand stack must be ***empty***.

              **Operand Stack:**

              [*EMPTY*] → [*EMPTY*]

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder returnVoid() {
            // Used when the return type is 'void', as codeJS does for such methods.
            this.methodVisitor.visitInsn(Opcodes.RETURN);
            return this;
        }

        @Info("""
              Add a `getstatic` instruction to the method to retrieve the value of a static field from a specified class.

              The `getstatic` instruction fetches the value of a static field from a specified class and pushes it onto the operand stack.

              **Operand Stack:** (*value* is the value of the static field.)

              { ... } → { ... , *value* }

              @param clazz - The class containing the static field.
                  Can be a full qualified name of a class or a class object loaded from `Java.loadClass`.
              @param fieldName - The name of the static field.
              @param fieldType - The type of the static field (e.g., `int`, `java.lang.String`, etc.).
              @returns This `MethodCodeBuilder` instance.
              @throws `IllegalAccessException` if the specified class is not allowed to be accessed.
              """)
        public MethodCodeBuilder getStaticField(ClassNameWrapper clazz, String fieldName, ClassNameWrapper fieldType) throws IllegalAccessException {
            String className = clazz.getClassName();
            // The allowance check runs before the instruction is visited, so if it throws, nothing
            // has been appended.
            ClassCreator.checkIfClassAllowed(className);
            this.methodVisitor.visitFieldInsn(Opcodes.GETSTATIC, className.replace(".", "/"), fieldName, fieldType.toFieldDescriptor());
            return this;
        }

        @Info("""
              Add a `putstatic` instruction to the method to set the value of a static field in a specified class.

              The `putstatic` instruction sets the value of a static field in a specified class using the value on the top of the operand stack.

              **Operand Stack:** (*value* is the value to be assigned to the static field.)

              { ... , *value* } → { ... }

              @param clazz - The class containing the static field.
                  Can be a full qualified name of a class or a class object loaded from `Java.loadClass`.
              @param fieldName - The name of the static field.
              @param fieldType - The type of the static field (e.g., `int`, `java.lang.String`, etc.).
              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder putStaticField(ClassNameWrapper clazz, String fieldName, ClassNameWrapper fieldType) throws IllegalAccessException {
            String className = clazz.getClassName();
            // Same check-then-emit order as getStaticField; the value on the stack must match
            // fieldType.
            ClassCreator.checkIfClassAllowed(className);
            this.methodVisitor.visitFieldInsn(Opcodes.PUTSTATIC, className.replace(".", "/"), fieldName, fieldType.toFieldDescriptor());
            return this;
        }

        @Info("""
              Add a `getfield` instruction to the method to retrieve the value of an instance field from an object.

              The `getfield` instruction fetches the value of an instance field from an object and pushes it onto the operand stack.
              The object reference must be on the top of the operand stack before executing this instruction.

              **Operand Stack:** (*objectRef* is the reference to the object, and *fieldValue* is the value of the instance field.)

              { ... , *objectRef* } → { ... , *fieldValue* }

              @param objectType - The type of the object containing the instance field.
                  Can be a full qualified name of a class or a class object loaded from `Java.loadClass`.
              @param fieldName - The name of the instance field.
              @param fieldType - The type of the instance field (e.g., `int`, `java.lang.String`, etc.).
              @returns This `MethodCodeBuilder` instance.
              @throws `IllegalAccessException` if the specified class is not allowed to be accessed.
              """)
        public MethodCodeBuilder getField(ClassNameWrapper objectType, String fieldName, ClassNameWrapper fieldType) throws IllegalAccessException {
            // The check precedes emission here too. The object reference must be of objectType or
            // a subclass of it.
            ClassCreator.checkIfClassAllowed(objectType.getClassName());
            this.methodVisitor.visitFieldInsn(Opcodes.GETFIELD, objectType.getClassName().replace(".", "/"), fieldName, fieldType.toFieldDescriptor());
            return this;
        }

        @Info("""
              Add a `putfield` instruction to the method to set the value of an instance field in an object.

              The `putfield` instruction sets the value of an instance field in an object using the value on the top of the operand stack.
              The object reference must be below the value on the operand stack before executing this instruction.

              **Operand Stack:** (*objectRef* is the reference to the object, and *fieldValue* is the value to be assigned to the instance field.)

              { ... , *objectRef* , *fieldValue* } → { ... }

              @param objectType - The type of the object containing the instance field
                  Can be a full qualified name of a class or a class object loaded from `Java.loadClass`.
              @param fieldName - The name of the instance field.
              @param fieldType - The type of the instance field (e.g., `int`, `java.lang.String`, etc.).
              @returns This `MethodCodeBuilder` instance.
              @throws `IllegalAccessException` if the specified class is not allowed to be accessed.
              """)
        public MethodCodeBuilder putField(ClassNameWrapper objectType, String fieldName, ClassNameWrapper fieldType) throws IllegalAccessException {
            // Same order: check first, then emit; the reference sits below the value being stored.
            ClassCreator.checkIfClassAllowed(objectType.getClassName());
            this.methodVisitor.visitFieldInsn(Opcodes.PUTFIELD, objectType.getClassName().replace(".", "/"), fieldName, fieldType.toFieldDescriptor());
            return this;
        }

        @Info("""
              Add an `invokevirtual` instruction to the method to call an instance method on an object.

              The `invokevirtual` instruction calls an instance method on an object.
              The object reference and the arguments for the method must be on the operand stack in the correct order before executing this instruction.
              If the method has a return value, it will be pushed onto the operand stack.

              **Operand Stack:** (*objectRef* is the reference to the object, *arg1*, *arg2*, ..., *argN* are the arguments for the method, and *returnValue* is the return value of the method if it has one.)

              { ... , *objectRef* , *arg1* , *arg2* , ... , *argN* } → { ... , *returnValue* }

              @param objectType - The type of the object containing the instance method
                  Can be a full qualified name of a class or a class object loaded from `Java.loadClass`.
              @param methodName - The name of the instance method.
              @param paramTypes - An array of parameter types for the method (e.g., `int`, `java.lang.String`, etc.).
              @param returnType - The return type of the method (e.g., `int`, `java.lang.String`, or `void`).
              @returns This `MethodCodeBuilder` instance.
              @throws `IllegalAccessException` if the specified class is not allowed to be accessed.
              """)
        public MethodCodeBuilder invokeVirtual(ClassNameWrapper objectType, String methodName, ClassNameWrapper[] paramTypes, ClassNameWrapper returnType) throws IllegalAccessException {
            // Owner and descriptor are built the same way as for fields. Example: invoking length
            // on java.lang.String with no parameters and an int return gives owner
            // java/lang/String and descriptor ()I.
            ClassCreator.checkIfClassAllowed(objectType.getClassName());
            // The last argument, false, marks the owner as a class; invokeInterface passes true.
            this.methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL, objectType.getClassName().replace(".", "/"), methodName, DescriptorUtils.toMethodDescriptor(paramTypes, returnType), false);
            return this;
        }

        @Info("""
              Add an `invokespecial` instruction to the method to call a special instance method, such as a constructor or a private method.

              The `invokespecial` instruction is used to call special instance methods, including constructors and private methods.
              The object reference and the arguments for the method must be on the operand stack in the correct order before executing this instruction.
              If the method has a return value, it will be pushed onto the operand stack.

              **Operand Stack:** (*objectRef* is the reference to the object, *arg1*, *arg2*, ..., *argN* are the arguments for the method, and *returnValue* is the return value of the method if it has one.)

              { ... , *objectRef* , *arg1* , *arg2* , ... , *argN* } → { ... , *returnValue* }

              @param objectType - The type of the object containing the special instance method
                  Can be a full qualified name of a class or a class object loaded from `Java.loadClass`.
              @param methodName - The name of the special instance method.
              @param paramTypes - An array of parameter types for the method (e.g., `int`, `java.lang.String`, etc.).
              @param returnType - The return type of the method (e.g., `int`, `java.lang.String`, or `void`).
              @returns This `MethodCodeBuilder` instance.
              @throws `IllegalAccessException` if the specified class is not allowed to be accessed.
              """)
        public MethodCodeBuilder invokeSpecial(ClassNameWrapper objectType, String methodName, ClassNameWrapper[] paramTypes, ClassNameWrapper returnType) throws IllegalAccessException {
            // Used for constructors (<init>) and for private or super calls. The object on the
            // stack may be uninitialised only for <init>.
            ClassCreator.checkIfClassAllowed(objectType.getClassName());
            this.methodVisitor.visitMethodInsn(Opcodes.INVOKESPECIAL, objectType.getClassName().replace(".", "/"), methodName, DescriptorUtils.toMethodDescriptor(paramTypes, returnType), false);
            return this;
        }

        @Info("""
              Add an `invokestatic` instruction to the method to call a static method from a specified class.

              The `invokestatic` instruction calls a static method from a specified class.
              The arguments for the method must be on the operand stack in the correct order before executing this instruction.
              If the method has a return value, it will be pushed onto the operand stack.

              **Operand Stack:** (*arg1*, *arg2*, ..., *argN* are the arguments for the method, and *returnValue* is the return value of the method if it has one.)

              { ... , *arg1* , *arg2* , ... , *argN* } → { ... , *returnValue* }

              @param clazz - The class containing the static method.
                  Can be a full qualified name of a class or a class object loaded from `Java.loadClass`.
              @param methodName - The name of the static method.
              @param paramTypes - An array of parameter types for the method (e.g., `int`, `java.lang.String`, etc.).
              @param returnType - The return type of the method (e.g., `int`, `java.lang.String`, or `void`).
              @returns This `MethodCodeBuilder` instance.
              @throws `IllegalAccessException` if the specified class is not allowed to be accessed.
              """)
        public MethodCodeBuilder invokeStatic(ClassNameWrapper clazz, String methodName, ClassNameWrapper[] paramTypes, ClassNameWrapper returnType) throws IllegalAccessException {
            // No receiver is consumed, only the arguments described by paramTypes.
            ClassCreator.checkIfClassAllowed(clazz.getClassName());
            this.methodVisitor.visitMethodInsn(Opcodes.INVOKESTATIC, clazz.getClassName().replace(".", "/"), methodName, DescriptorUtils.toMethodDescriptor(paramTypes, returnType), false);
            return this;
        }

        @Info("""
              Add an `invokeinterface` instruction to the method to call an interface method on an object.

              The `invokeinterface` instruction calls an interface method on an object.
              The object reference and the arguments for the method must be on the operand stack in the correct order before executing this instruction.
              If the method has a return value, it will be pushed onto the operand stack.

              **Operand Stack:** (*objectRef* is the reference to the object, *arg1*, *arg2*, ..., *argN* are the arguments for the method, and *returnValue* is the return value of the method if it has one.)

              { ... , *objectRef* , *arg1* , *arg2* , ... , *argN* } → { ... , *returnValue* }

              @param interfaceType - The type of the interface containing the method.
                  Can be a full qualified name of a class or a class object loaded from `Java.loadClass`.
              @param methodName - The name of the interface method.
              @param paramTypes - An array of parameter types for the method (e.g., `int`, `java.lang.String`, etc.).
              @param returnType - The return type of the method (e.g., `int`, `java.lang.String`, or `void`).
              @returns This `MethodCodeBuilder` instance.
              @throws `IllegalAccessException` if the specified class is not allowed to be accessed.
              """)
        public MethodCodeBuilder invokeInterface(ClassNameWrapper interfaceType, String methodName, ClassNameWrapper[] paramTypes, ClassNameWrapper returnType) throws IllegalAccessException {
            ClassCreator.checkIfClassAllowed(interfaceType.getClassName());
            // isInterface is true, so the constant-pool entry is an InterfaceMethodref, which the
            // JVM requires for invokeinterface.
            this.methodVisitor.visitMethodInsn(Opcodes.INVOKEINTERFACE, interfaceType.getClassName().replace(".", "/"), methodName, DescriptorUtils.toMethodDescriptor(paramTypes, returnType), true);
            return this;
        }

        /**
         * Per-builder counter that keeps several invokeJS calls in one method from sharing a
         * function id.
         */
        private int anonymousFunctionCounter = 0;

        private String generateFuncId() {
            // The id combines the owning class name, method name, method descriptor and a counter.
            // For a method run with descriptor (I)V, the first id ends in run(I)V@0 and the next
            // in run(I)V@1; the descriptor separates overloads that share a name.
            return this.parent.parent.getClassName() + "/" + this.parent.name + this.parent.descriptor + "@" + (this.anonymousFunctionCounter++);
        }

        @Info("""
              Automatically generates a `invokedynamic` instruction to invoke a JavaScript function.

              @param paramTypes - An array of parameter types for the method.
                  Can be a full qualified name of a class or a class object loaded from `Java.loadClass`.
              @param returnType - The return type of the method (e.g., `int`, `java.lang.String`, or `void`).
              @param jsFunction - The JavaScript function to invoke.

              @throws `NoSuchMethodException`
              @throws `IllegalAccessException`
              """)
        public MethodCodeBuilder invokeJS(ClassNameWrapper[] paramTypes, ClassNameWrapper returnType, Function jsFunction) throws NoSuchMethodException, IllegalAccessException, IllegalArgumentException, TypeNotPresentException {
            // The descriptor describes the JS call itself, not the method being built: its
            // parameters are popped from the stack and its return value is pushed.
            String funcDesc = DescriptorUtils.toMethodDescriptor(paramTypes, returnType);
            return this.invokeJS(funcDesc, jsFunction);
        }

        private MethodCodeBuilder invokeJS(String descriptor, Function jsFunction) throws NoSuchMethodException, IllegalAccessException, IllegalArgumentException, TypeNotPresentException {
            // The function is registered under the id first, and the same id is then the only
            // bootstrap argument of the call site, tying the instruction to this function.
            String funcName = this.generateFuncId();
            // MethodHandles.lookup() here is the lookup of this builder class, not of the
            // generated one.
            InvokeDynamicHelper.registerFunction(funcName, jsFunction, descriptor, MethodHandles.lookup());
            // The call-site name is always callJS; call sites differ by the id argument and the
            // descriptor.
            this.methodVisitor.visitInvokeDynamicInsn("callJS", descriptor, InvokeDynamicHelper.HANDLE, new Object[] {funcName});
            return this;
        }

        @Info("""
              Add a `new` instruction to the method to create a new object of a specified class.

              The `new` instruction creates a new instance of the specified class and pushes its reference onto the operand stack.

              **Note:** The created object is **NOT** initialized. You must call the constructor (using `invokespecial`) to initialize the object before using it.
                  You can also use the `newAndConstructObject` method to create and initialize an object in one step.

              **Operand Stack:** (*objectRef* is the reference to the newly created object.)

              { ... } → { ... , *objectRef* }

              @param clazz - The class to instantiate.
                  Can be a full qualified name of a class or a class object loaded from `Java.loadClass`.
              @returns This `MethodCodeBuilder` instance.
              @throws `IllegalAccessException` if the specified class is denied by the `ClassFilter`.
              """)
        public MethodCodeBuilder newObject(ClassNameWrapper clazz) throws IllegalAccessException {
            // The check runs before emission. Example: java.util.ArrayList gives the type operand
            // java/util/ArrayList, and the pushed reference stays uninitialised until <init> runs.
            ClassCreator.checkIfClassAllowed(clazz.getClassName());
            this.methodVisitor.visitTypeInsn(Opcodes.NEW, clazz.getClassName().replace(".", "/"));
            return this;
        }

        @Info("""
              Add instructions to the method to create a new object of a specified class and invoke its constructor.

              The constructor is assumed to have **no parameters** (i.e., the default constructor).

              This method combines the `new` instruction to create a new instance of the specified class
              and the `invokespecial` instruction to call the constructor of that class.

              **Operand Stack:** (*objectRef* is the reference to the newly created object.)

              { ... } → { ... , *objectRef* }

              **Note:** This method is equvilant to:

              ```javascript
              .newObject(className)
              .duplicate()
              .invokeSpecial("className", "<init>", [], "void")
              ```

              @param clazz - The class to instantiate (e.g., `java.lang.String`).
                  Can be a full qualified name of a class or a class object loaded from `Java.loadClass`.
              @returns This `MethodCodeBuilder` instance.
              @throws `IllegalAccessException` if the specified class is denied by the `ClassFilter`.
              """)
        public MethodCodeBuilder newAndConstructObject(ClassNameWrapper clazz) throws IllegalAccessException {
            // new and then dup leave two references. invokespecial <init> with descriptor ()V
            // consumes one, leaving the initialised object; without the dup, no reference would
            // remain after the constructor.
            this.newObject(clazz)
                .duplicate()
                .invokeSpecial(clazz, "<init>", new ClassNameWrapper[0], ClassNameWrapper.VOID);
            return this;
        }

        @Info("""
              Add instructions to the method to create a new object of a specified class and invoke its constructor with parameters.

              This method combines the `new` instruction to create a new instance of the specified class,
              and the `invokespecial` instruction to call the constructor of that class with the provided parameters.

              **Operand Stack:** (*objectRef* is the reference to the newly created object, *arg1*, *arg2*, ..., *argN* are the arguments for the constructor.
                  *uninitializedObjectRef* is a special marker representing an uninitialized object reference.)

              { ... }  → { ... , *uninitializedObjectRef* , *uninitializedObjectRef*}

              (Then the passed `beforeInvoking` consumer is called to push constructor arguments onto the operand stack.)

              → { ... , *uninitializedObjectRef* , *uninitializedObjectRef* , *arg1* , *arg2* , ... , *argN* }

              (Final result below)

              → { ... , *objectRef* }

              **Note:** This method is equvilant to:

              ```javascript
              .newObject(clazz)
              .duplicate()
              // Push constructor arguments here
              .invokeSpecial("className", "<init>", paramTypes, "void")
              ```

              @param clazz - The class to instantiate (e.g., `java.lang.String`).
                  Can be a full qualified name of a class or a class object loaded from `Java.loadClass`.
              @param paramTypes - An array of parameter types for the constructor (e.g., `int`, `java.lang.String`, etc.).
                  The types must match the types of the arguments pushed onto the operand stack before calling this method.
              @param beforeInvoking - A consumer that accepts this `MethodCodeBuilder` instance.
                  Use this consumer to push the constructor arguments onto the operand stack.
                  The arguments must be pushed in the correct order (i.e., from first to last).
              @returns This `MethodCodeBuilder` instance.
              @throws `IllegalAccessException` if the specified class is denied by the `ClassFilter`.
              """)
        public MethodCodeBuilder newAndConstructObject(ClassNameWrapper clazz, ClassNameWrapper[] paramTypes, Consumer<MethodCodeBuilder> beforeInvoking) throws IllegalAccessException {
            // Same new/dup prefix as the no-argument form.
            this
                .newObject(clazz)
                .duplicate();
            // Arguments are pushed between dup and invokespecial, in parameter order, so they sit
            // above both uninitialised references.
            beforeInvoking.accept(this);
            // Returns whatever invokeSpecial returns, which is this builder.
            return this.invokeSpecial(clazz, "<init>", paramTypes, ClassNameWrapper.VOID);
        }

        @Info("""
              Add a `newarray` instruction to the method to create a new array of a specified primitive type.

              The `newarray` instruction creates a new array of the specified primitive type and pushes its reference onto the operand stack.
              The size of the array is determined by the integer value on the top of the operand stack.

              Supported primitive types are:
              - `boolean`
              - `char`
              - `float`
              - `double`
              - `byte`
              - `short`
              - `int`
              - `long`

              **Operand Stack:** (*count* is the number of elements in the new array, and *arrayref* is the reference to the new array.)

              { ... , *count* } → { ... , *arrayref* }

              @param elementType - The type of elements in the new array. Must be one of the supported primitive types.
              @returns This `MethodCodeBuilder` instance.
              @throws IllegalArgumentException if the specified element type is not supported.
              """)
        public MethodCodeBuilder newArray(String elementType) {
            int atype;
            // Maps the type name to the newarray atype code. Names are matched exactly, so
            // 'Integer' or a class name throws; reference arrays use newObjectArray.
            switch (elementType) {
                case "boolean" -> atype = Opcodes.T_BOOLEAN;
                case "char" -> atype = Opcodes.T_CHAR;
                case "float" -> atype = Opcodes.T_FLOAT;
                case "double" -> atype = Opcodes.T_DOUBLE;
                case "byte" -> atype = Opcodes.T_BYTE;
                case "short" -> atype = Opcodes.T_SHORT;
                case "int" -> atype = Opcodes.T_INT;
                case "long" -> atype = Opcodes.T_LONG;
                default -> throw new IllegalArgumentException("Unsupported array type: " + elementType);
            }
            // The count is popped, and a negative count throws NegativeArraySizeException at
            // runtime.
            this.methodVisitor.visitIntInsn(Opcodes.NEWARRAY, atype);
            return this;
        }

        @Info("""
              Add a `anewarray` instruction to the method to create a new array of a specified reference type.

              The `anewarray` instruction creates a new array of the specified reference type and pushes its reference onto the operand stack.
              The size of the array is determined by the integer value on the top of the operand stack.

              **Operand Stack:** (*count* is the number of elements in the new array, and *arrayref* is the reference to the new array.)

              { ... , *count* } → { ... , *arrayref* }

              @param elementType - The class or interface of the elements in the new array (e.g., `java.lang.String` for an array of `String`).
                  Can be a full qualified name of a class or a class object loaded from `Java.loadClass`.
              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder newObjectArray(ClassNameWrapper elementType) {
            // Only the element type is given, converted to an internal name. Example:
            // java.lang.String with a count of 3 creates a String[3] filled with null.
            this.methodVisitor.visitTypeInsn(Opcodes.ANEWARRAY, elementType.getClassName().replace(".", "/"));
            return this;
        }

        @Info("""
              Add an `arraylength` instruction to the method to get the length of an array.

              The `arraylength` instruction retrieves the length of an array and pushes it onto the operand stack.
              The array reference must be on the top of the operand stack before executing this instruction.

              **Operand Stack:** (*arrayref* is the reference to the array, and *length* is the length of the array.)

              { ... , *arrayref* } → { ... , *length* }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder getArrayLength() {
            // Pops the array reference; a null reference throws NullPointerException.
            this.methodVisitor.visitInsn(Opcodes.ARRAYLENGTH);
            return this;
        }

        @Info("""
              Add an `athrow` instruction to the method to throw an exception.

              The `athrow` instruction throws an exception object that is on the top of the operand stack.
              The exception object must be a reference type that is a subclass of `java.lang.Throwable`.

              **Operand Stack:** (*throwable* is the exception object to be thrown.)

              { ... , *throwable* } → { *throwable* }

              **Note:** After the `athrow` instruction is executed, all values on the operand stack are cleared,
                  and the control flow is transferred to the nearest enclosing exception handler that can handle the thrown exception type.
                  If found, the operand stack will then contain only the thrown exception object's reference.

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder throwObject() {
            // A null on the stack makes the JVM throw NullPointerException instead. Code after
            // athrow is reached only through a label.
            this.methodVisitor.visitInsn(Opcodes.ATHROW);
            return this;
        }

        @Info("""
              Add a `checkcast` instruction to the method to cast an object to a specified type.

              The `checkcast` instruction checks whether the object on the top of the operand stack is of the specified type.
              If it is, the object reference remains on the operand stack.
              If it is not, a `ClassCastException` is thrown at runtime.

              **Operand Stack:** (*objectRef* is the reference to the object being cast.)

              { ... , *objectRef* } → { ... , *objectRef* }

              @param clazz - The class or interface to cast the object to (e.g., `java.lang.String`).
                  Can be a full qualified name of a class or a class object loaded from `Java.loadClass`.
              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder checkCast(ClassNameWrapper clazz) {
            // null always passes checkcast. Example: casting the Object returned by List.get to
            // java.lang.String before calling String methods.
            this.methodVisitor.visitTypeInsn(Opcodes.CHECKCAST, clazz.getClassName().replace(".", "/"));
            return this;
        }

        @Info("""
              Add an `instanceof` instruction to the method to check if an object is an instance of a specified type.

              The `instanceof` instruction checks whether the object on the top of the operand stack is an instance of the specified class or interface.
              It pushes `1` (`true`) onto the operand stack if the object is an instance of the specified type, and `0` (`false`) otherwise.

              **Operand Stack:** (*objectRef* is the reference to the object being checked, and *result* is `1` if true, `0` if false.)

              { ... , *objectRef* } → { ... , *result* }

              @param clazz - The class or interface to check against (e.g., `java.lang.String`).
                  Can be a full qualified name of a class or a class object loaded from `Java.loadClass`.
              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder isInstanceOf(ClassNameWrapper clazz) {
            // A null reference yields 0.
            this.methodVisitor.visitTypeInsn(Opcodes.INSTANCEOF, clazz.getClassName().replace(".", "/"));
            return this;
        }

        @Info("""
              Add a `monitorenter` instruction to the method to acquire a monitor lock on an object.

              The `monitorenter` instruction is used to acquire a monitor lock on the object whose reference is on the top of the operand stack.
              This is typically used in synchronized blocks or methods to ensure that only one thread can execute the synchronized code at a time.

              **Operand Stack:** (*objectRef* is the reference to the object whose monitor lock is being acquired.)

              { ... , *objectRef* } → { ... }

              **Note:** After executing `monitorenter`, the object reference is removed from the operand stack.
                  You **MUST** manage to keep the object's reference.
                  (For example, keep it in a local variable before calling `monitorenter`.)
                  As you **MUST** `monitorexit` the object again.

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder monitorEnter() {
            // A null reference throws NullPointerException, and each monitorenter must be matched
            // by a monitorexit on the same object.
            this.methodVisitor.visitInsn(Opcodes.MONITORENTER);
            return this;
        }

        @Info("""
              Add instructions to the method to synchronize on an object.

              This method combines the `duplicate`, `storeObject`, and `monitorEnter` instructions
              to duplicate the object reference on the top of the operand stack, store one copy in a local variable,
              and acquire a monitor lock on the object.

              **Operand Stack:** (*objectRef* is the reference to the object being synchronized on.)

              { ... , *objectRef* } → { ... }

              **Note:** After executing `synchronizeOn`, the object reference is ***removed*** from the operand stack.
                  You may `duplicate` the object before calling this method to keep it on the operand stack.

              Also, you **must** call the `synchronizeEnd` method to release the monitor lock acquired by this method.
                  Failing to do so may lead to deadlocks in your program.

              @param variableName - The name of the local variable to store the object reference.
                  Make sure this variable will not be overridden before calling `synchronizeEnd`.
              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder synchronizeOn(String variableName) {
            // The object is duplicated and one copy is stored under variableName, declared if new,
            // as one slot. The other copy is consumed by monitorenter; the stored copy is what
            // synchronizeEnd releases.
            this.duplicate()
                .storeObject(variableName)
                .monitorEnter();
            // The scope carries no label. Its only data is the variable name, kept for
            // synchronizeEnd.
            this.scopes.add(new ScopeInfo(ScopeInfo.ScopeType.SYNCHRONIZED, null, new String[] {variableName}));
            ClassJS.LOGGER.debug("synchronizeOn() called on " + this.parent + ". Locked variable: " + variableName + ". Scope status: " + this.scopes.toString());
            return this;
        }

        @Info("""
              Add instructions to the method to end a synchronized block.

              This method combines the `loadObject` and `monitorExit` instructions
              to load the object reference from a local variable and release the monitor lock on the object.

              **Operand Stack:** (*objectRef* is the reference to the object being synchronized on.)

              { ... } → { ... }

              **Note:** You **MUST** call this method to release the monitor lock acquired by `synchronizeOn`.
                  Failing to do so may lead to deadlocks in your program.

              @returns This `MethodCodeBuilder` instance.
              @throws IllegalStateException if there is no open synchronized block to end.
              """)
        public MethodCodeBuilder synchronizeEnd() {
            if (this.scopes.isEmpty()) {
                throw new IllegalStateException("No open synchronized block to end. Current scope status: " + this.scopes.toString());
            }
            // Blocks must close innermost first. If an if or loop opened inside is still open, the
            // top scope is not SYNCHRONIZED, and the call restores it and throws.
            ScopeInfo scopeInfo = this.scopes.removeLast();
            if (scopeInfo.type != ScopeInfo.ScopeType.SYNCHRONIZED) {
                this.scopes.add(scopeInfo);
                throw new IllegalStateException("No open synchronized block to end. Current scope status: " + this.scopes.toString());
            }
            // Reloads the stored reference, so the exit matches the enter even if the stack has
            // changed since.
            this.loadObject((String) scopeInfo.extraInfo[0])
                .monitorExit();
            ClassJS.LOGGER.debug("synchronizeEnd() called on " + this.parent + ". Unocked variable: " + scopeInfo.extraInfo[0] + ". Scope status: " + this.scopes.toString());
            return this;
        }

        @Info("""
              Add a `monitorexit` instruction to the method to release a monitor lock on an object.

              The `monitorexit` instruction is used to release a monitor lock on the object whose reference is on the top of the operand stack.
              This is typically used in synchronized blocks or methods to allow other threads to acquire the lock.

              **Operand Stack:** (*objectRef* is the reference to the object whose monitor lock is being released.)

              { ... , *objectRef* } → { ... }

              **Note:** After executing `monitorexit`, the object reference is removed from the operand stack.

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder monitorExit() {
            // Releasing a monitor the current thread does not hold throws
            // IllegalMonitorStateException.
            this.methodVisitor.visitInsn(Opcodes.MONITOREXIT);
            return this;
        }

        @Info("""
              Add a `multianewarray` instruction to the method to create a new multi-dimensional array.

              The `multianewarray` instruction creates a new multi-dimensional array of the specified type and dimensions,
              and pushes its reference onto the operand stack.
              The sizes of each dimension are determined by the integer values on the top of the operand stack.

              **Operand Stack:** (*count1*, *count2*, ..., *countN* are the sizes of each dimension, and *arrayref* is the reference to the new multi-dimensional array.)

              { ... , *count1* , *count2* , ... , *countN* } → { ... , *arrayref* }

              @param arrayElementType - The type of elements in the new array (e.g., `int`, `java.lang.String`, etc.).
              @param dimension - The number of dimensions for the new array (e.g., `2` for a 2D array).
              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder newMultiArray(ClassNameWrapper arrayElementType, int dimension) {
            // One '[' is added per dimension in front of the element descriptor: int with
            // dimension 2 gives [[I. Two counts are popped, and the first one pushed is the outer
            // length.
            String descriptor = arrayElementType.toFieldDescriptor();
            this.methodVisitor.visitMultiANewArrayInsn("[".repeat(dimension) + descriptor, dimension);
            return this;
        }

        @Info("""
              Start an `if` statement that checks if the top integer on the operand stack is non-`null`.

              The `ifNonNull` method pops the top object reference from the operand stack and checks if it is not `null`.
              If the value is non-`null`, execution continues with the next instruction; otherwise, execution jumps to the instruction after the corresponding `fi()` or `else()`.

              This method must be paired with a subsequent call to `fi()` to close the `if` statement.

              **Note:** `undefined` is treated as **non-`null`**.

              **Operand Stack:** (*objectRef* is the reference to the object being checked.)

              { ... , *objectRef* } → { ... }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder ifNonNull() {
            // IFNULL leaves the body for null, so the body runs for any non-null reference.
            this.ifHelper(Opcodes.IFNULL, "ifNonNull()");
            return this;
        }

        @Info("""
              Start an `if` statement that checks if the top integer on the operand stack is `null`.

              The `ifNull` method pops the top object reference from the operand stack and checks if it is `null`.
              If the value is `null`, execution continues with the next instruction; otherwise, execution jumps to the instruction after the corresponding `fi()` or `else()`.

              This method must be paired with a subsequent call to `fi()` to close the `if` statement.

              **Note:** `undefined` is treated as **non-`null`**.

              **Operand Stack:** (*objectRef* is the reference to the object being checked.)

              { ... , *objectRef* } → { ... }

              @returns This `MethodCodeBuilder` instance.
              """)
        public MethodCodeBuilder ifNull() {
            // IFNONNULL leaves the body for non-null references, so only null enters.
            this.ifHelper(Opcodes.IFNONNULL, "ifNull()");
            return this;
        }

        /**
         * Multi-line help text whose single %s is filled with the class name of the exception
         * caught in build().
         */
        private static final String ERROR_INFO_PATTERN = """
            Well, ASM has thrown a(n) %s during computing stack map table.
            Here are some possible reasons:

                1. Stack Underflow: Some execution paths pop more values from the stack than were pushed.

                    [Example]
                        .pop()                // Pop a value here, but no value is on the stack.
                        .returnVoid()

                2. Control Flow Mismatch: Different branches of if/else statements leave different stack heights.

                    [Example]
                        .ifZero()
                            .pushInt(0) // Push an int here
                        .elseThen()
                                        // While the other branch does not
                        .fi()           // Conflict!
                        .returnVoid()

                3. Other reasons we don't know.
                    If nothing above matches your situation, report this on GitHub with your code related to the generation of the class.

                    [Example] No examples, but yours may be the first :)

            To fix this issue:

                - Check if all if/else branches leave the same stack height
                - Verify method invocations have correct stack impact calculations
                - Ensure return types match the actual stack contents
                - Or turn to others for help

            To ask for help:

                - Do NOT copy this message to others, this message does NOT contain any useful information!
                - Bring your code related to the generation of the class.
                - You can find generated byte code in "debug.log".

            The exception is thrown as-is, restart the game after fixing this problem.
            """.stripIndent();

        @Info("""
              Ends the method creation and returns to the parent `ClassCreator`.

              **Note:** Do not try to add any codes after this method.
                  They may cause undefined behaviors.

              @returns The parent `ClassCreator`.

              **Note**: The returned is ***NOT*** the parent `MethodCreator`, but the `ClassCreator`.
              """)
        public ClassCreator build() {
            // Every name ever referenced must have been placed by labelNext, including
            // exception-handler labels and the anonymous ones from ifs, loops and switches.
            // Otherwise the method is rejected before visitMaxs runs. Example: gotoLabel('end')
            // without labelNext('end') fails here with 'Label not defined: end'.
            for (var entry : this.labels.entrySet()) {
                if (!entry.getValue().isDefined) {
                    throw new IllegalStateException("Label not defined: " + entry.getKey());
                }
            }
            try {
                // The zeros are passed as is. Any exception ASM raises at this point is logged to
                // the startup console with the help text and then rethrown unchanged.
                this.methodVisitor.visitMaxs(0, 0);
            } catch (Exception e) {
                ConsoleJS.STARTUP.error(ERROR_INFO_PATTERN.formatted(e.getClass().getName()));
                throw e;
            }
            // visitEnd closes the method visitor; this builder is not used after it.
            this.methodVisitor.visitEnd();
            // The logged locals include the null placeholders that follow each wide slot.
            ClassJS.LOGGER.debug("Method built: " + this.parent + ". Final locals: " + this.localVariableNames);
            // Returns the ClassCreator, two levels up, not the MethodCreator.
            return this.parent.parent;
        }

    }

}
