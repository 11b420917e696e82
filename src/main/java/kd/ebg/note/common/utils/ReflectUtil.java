package kd.ebg.note.common.utils;

import java.util.HashSet;
import java.util.Set;

import org.reflections.Reflections;

public class ReflectUtil {

    private static final String SCAN_PACKAGE = "kd.ebg";

    public static <T> T newInstance(Class<T> type) {
        try {
            // Needs a no-argument constructor that can be called from here. A failure, or an
            // exception the constructor throws, comes out as IllegalStateException.
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("无法实例化 " + type.getName(), e);
        }
    }

    /**
     * The subtypes of the type found in the kd.ebg packages of the class path.
     */
    public static Set<Class<?>> getSubTypesOf(Class<?> type) {
        // Each call scans the class path again. The copy gives the caller a set of its own.
        return new HashSet<Class<?>>(new Reflections(SCAN_PACKAGE).getSubTypesOf(type));
    }
}
