/*
 * Builds generic method signatures through ASM's SignatureWriter. MethodSignatureBuilder stores
 * each part as a deferred visitor callback and replays them only in toString(), so type variables,
 * parameters and the return type may be declared in any order. The script callbacks fill
 * TypeVariableBuilder and TypeArgumentsBuilder as soon as withTypeVariable or addParameter runs,
 * and the deferred visitors capture those lists. For example, a T bounded by java.lang.Number, a
 * parameter java.util.List with argument T, and a T return give
 * "<T:Ljava/lang/Number;>(Ljava/util/List<TT;>;)TT;".
 */
package evnetro.classjs.util;

import dev.latvian.mods.kubejs.typings.Info;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.objectweb.asm.signature.SignatureReader;
import org.objectweb.asm.signature.SignatureVisitor;
import org.objectweb.asm.signature.SignatureWriter;

/**
 * Builds generic signatures in the grammar of JVMS 4.7.9.1.
 */
public class SignatureUtils {

    public static MethodSignatureBuilder methodSignatureBuilder() {
        return new MethodSignatureBuilder();
    }

    /**
     * Collects the parts in any order; toString() writes them in the order the grammar wants:
     * type variables, parameters, return type.
     */
    public static class MethodSignatureBuilder {
        private final List<Consumer<SignatureVisitor>> typeVariables = new ArrayList<>();
        private final List<Consumer<SignatureVisitor>> parameters = new ArrayList<>();
        /**
         * The default return is void, so a builder that never calls setTypeVariableReturn ends in
         * ")V"; with no parameters either, the result is "()V".
         */
        private Consumer<SignatureVisitor> returnType = visitor -> visitor.visitBaseType('V');

        @Info("""
              Declare a type variable of this method, e.g. `T` in `<T extends Number>`.

              @param name - The name of the type variable.
              @param bounds - A consumer that gives its bounds with `extending(type)`. Without one, it extends `java.lang.Object`.
              @returns This `MethodSignatureBuilder` instance.
              """)
        public MethodSignatureBuilder withTypeVariable(String name, Consumer<TypeVariableBuilder> bounds) {
            TypeVariableBuilder typeVariable = new TypeVariableBuilder();
            // Runs the callback at once, so the bounds are fixed when this method returns.
            bounds.accept(typeVariable);
            if (typeVariable.bounds.isEmpty()) {
                // A type variable given no bounds still gets one, producing
                // "T:Ljava/lang/Object;".
                typeVariable.extending(new ClassNameWrapper(Object.class));
            }
            this.typeVariables.add(visitor -> {
                visitor.visitFormalTypeParameter(name);
                // Only the first bound may be a class; the others are interfaces.
                for (int i = 0; i < typeVariable.bounds.size(); ++i) {
                    SignatureVisitor bound = i == 0 ? visitor.visitClassBound() : visitor.visitInterfaceBound();
                    // A field descriptor from ClassNameWrapper is also a valid type signature, so
                    // SignatureReader re-reads it into the bound; "Ljava/lang/Number;" is written
                    // as "Ljava/lang/Number;".
                    new SignatureReader(typeVariable.bounds.get(i).toFieldDescriptor()).acceptType(bound);
                }
            });
            return this;
        }

        @Info("""
              Add the next parameter of this method, e.g. `List<T>`.

              @param type - The parameter's class (e.g., `java.util.List`).
              @param typeArguments - A consumer that gives the type arguments of that class, e.g. `appendTypeVariable("T")`.
              @returns This `MethodSignatureBuilder` instance.
              """)
        public MethodSignatureBuilder addParameter(ClassNameWrapper type, Consumer<TypeArgumentsBuilder> typeArguments) {
            TypeArgumentsBuilder arguments = new TypeArgumentsBuilder();
            // The type arguments are collected now but written only when toString() replays this
            // parameter.
            typeArguments.accept(arguments);
            this.parameters.add(visitor -> {
                String descriptor = type.toFieldDescriptor();
                // Any descriptor not starting with L, such as "I" or "[Ljava/lang/String;", is
                // written as it stands, and its collected type arguments are dropped.
                if (!descriptor.startsWith("L")) {
                    // A primitive or an array has no type arguments of its own.
                    new SignatureReader(descriptor).acceptType(visitor);
                    return;
                }
                // Needs the slashed internal name: java.util.List is written as "Ljava/util/List".
                visitor.visitClassType(type.getClassName().replace(".", "/"));
                // Each argument is an exact reference to a type variable, written "TT;" inside the
                // angle brackets; with no arguments the parameter is plain "Ljava/util/List;".
                arguments.typeVariables.forEach(name -> visitor.visitTypeArgument(SignatureVisitor.INSTANCEOF).visitTypeVariable(name));
                visitor.visitEnd();
            });
            return this;
        }

        @Info("""
              Make this method return a type variable, e.g. `T`.

              @param name - The name of a type variable declared with `withTypeVariable`.
              @returns This `MethodSignatureBuilder` instance.
              """)
        public MethodSignatureBuilder setTypeVariableReturn(String name) {
            // Replaces any earlier return type; the name is not checked against the declared type
            // variables.
            this.returnType = visitor -> visitor.visitTypeVariable(name);
            return this;
        }

        @Override
        public String toString() {
            SignatureWriter writer = new SignatureWriter();
            this.typeVariables.forEach(typeVariable -> typeVariable.accept(writer));
            // The first visitParameterType call closes the formal type parameter list with ">" and
            // opens "(".
            this.parameters.forEach(parameter -> parameter.accept(writer.visitParameterType()));
            // visitReturnType writes ")" and adds "(" first when there were no parameters.
            this.returnType.accept(writer.visitReturnType());
            return writer.toString();
        }
    }

    public static class TypeVariableBuilder {
        private final List<ClassNameWrapper> bounds = new ArrayList<>();

        @Info("""
              Add a bound of this type variable: the first may be a class, the others must be interfaces.

              @param type - The bound (e.g., `java.lang.Number`).
              @returns This `TypeVariableBuilder` instance.
              """)
        public TypeVariableBuilder extending(ClassNameWrapper type) {
            this.bounds.add(type);
            return this;
        }
    }

    public static class TypeArgumentsBuilder {
        private final List<String> typeVariables = new ArrayList<>();

        @Info("""
              Add a type variable as the next type argument, e.g. `T` in `List<T>`.

              @param name - The name of a type variable declared with `withTypeVariable`.
              @returns This `TypeArgumentsBuilder` instance.
              """)
        public TypeArgumentsBuilder appendTypeVariable(String name) {
            // Arguments are written in the order of these calls, so two calls with T and then U
            // give "<TT;TU;>".
            this.typeVariables.add(name);
            return this;
        }
    }
}
