package evnetro.classjs.content;

import dev.latvian.mods.kubejs.typings.Info;

import java.util.LinkedHashMap;
import java.util.Map;

import org.objectweb.asm.AnnotationVisitor;

import evnetro.classjs.util.ClassNameWrapper;

/**
 * Builds one annotation, visible at run time, for its parent method.
 */
public class AnnotationCreator<T extends MethodCreator> {

    private T parent;
    private String descriptor;
    /**
     * Insertion order is kept and becomes the order of the element values in the class file.
     */
    private Map<String, Object> values = new LinkedHashMap<>();

    public AnnotationCreator(T parent, ClassNameWrapper annotationType) {
        this.parent = parent;
        this.descriptor = annotationType.toFieldDescriptor();
    }

    @Info("""
          Set an element value of this annotation.

          @param name - The name of the element (e.g., `since` for `java.lang.Deprecated`).
          @param value - The value: a primitive or a `java.lang.String`.
          @returns This `AnnotationCreator` instance.
          """)
    public AnnotationCreator<T> with(String name, Object value) {
        this.values.put(name, value);
        return this;
    }

    @Info("""
          End this annotation and add it to the parent.

          @returns The parent `MethodCreator`.
          """)
    public T build() {
        // Added after the annotations already there, and written whichever way the method is
        // opened.
        this.parent.annotations = this.parent.annotations.andThen(methodVisitor -> {
            AnnotationVisitor annotationVisitor = methodVisitor.visitAnnotation(this.descriptor, true);
            this.values.forEach(annotationVisitor::visit);
            annotationVisitor.visitEnd();
        });
        return this.parent;
    }
}
