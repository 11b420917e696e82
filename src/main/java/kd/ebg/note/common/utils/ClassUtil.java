/*
 * Loads a class by name, turning a missing class into an unchecked exception; the cast to Class<T>
 * is unchecked.
 */
package kd.ebg.note.common.utils;

public class ClassUtil {

    @SuppressWarnings("unchecked")
    public static <T> Class<T> loadClass(String name) {
        try {
            return (Class<T>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("找不到类 " + name, e);
        }
    }
}
