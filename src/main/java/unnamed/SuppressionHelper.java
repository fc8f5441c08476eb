/*
 * Looks up Throwable.addSuppressed(Throwable) by reflection once, when the class loads, and stores
 * it for reuse. The field is null when no public method with that name and single Throwable
 * parameter exists.
 */
package unnamed;

import java.lang.reflect.Method;
import java.util.Objects;

public abstract class SuppressionHelper {
    public static final Method addSuppressedMethod = reflectAddSuppressed();

    private static Method reflectAddSuppressed() {
        Method[] methods = Throwable.class.getMethods();
        // getMethods lists only public methods, including inherited ones.
        for (Method method : methods) {
            boolean equal;
            equal = Objects.equals(method.getName(), "addSuppressed");
            if (!equal) continue;

            Class<?>[] parameterTypes = method.getParameterTypes();

            // A method without exactly one parameter yields null here, which never equals
            // Throwable.class, so it is skipped.
            Object result = parameterTypes.length == 1 ? parameterTypes[0] : null;
            equal = Objects.equals(result, Throwable.class);
            if (!equal) continue;
            return method;
        }
        return null;
    }
}
