/*
 * Decides whether a reflected Type is a collection or map, unwrapping parameterized and wildcard
 * types to a raw class and searching that class's full set of supertypes for Collection or Map.
 */
package com.hrm.android.core.utility;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class ReflectionUtil {

    /**
     * E.g. List<String> unwraps to List, whose supertypes include Collection, giving true; "?
     * extends Map<K,V>" checks its first upper bound; String or an array type gives false.
     */
    public static boolean isCollection(Type type) {
        boolean result = true;

        // A Class that is itself a collection or map skips this block and keeps the initial true.
        if (!(type instanceof Class) || !isCollectionOrMap((Class<?>) type)) {
            if (type instanceof ParameterizedType) {
                result = isCollection(((ParameterizedType) type).getRawType());
            } else if (type instanceof WildcardType) {
                Type[] upperBounds = ((WildcardType) type).getUpperBounds();

                // A wildcard with no upper bounds counts as not a collection.
                result = upperBounds.length != 0 && isCollection(upperBounds[0]);
            } else {
                result = false;
            }
        }

        return result;
    }

    private static boolean isCollectionOrMap(Class<?> type) {
        List<Class<?>> superTypes = new ArrayList<Class<?>>();
        collectSupertypes(type, superTypes);

        // Only the exact Collection and Map interfaces are matched, found anywhere in the
        // supertype list.
        return superTypes.contains(Collection.class) || superTypes.contains(Map.class);
    }

    private static void collectSupertypes(Class<?> input, List<Class<?>> output) {
        Class<?> current = input;

        // The contains check stops interfaces reached through several paths from being visited and
        // added twice.
        while (current != null && !output.contains(current)) {
            output.add(current);
            Class<?>[] interfaces = current.getInterfaces();

            for (Class<?> iface : interfaces) {
                collectSupertypes(iface, output);
            }

            current = current.getSuperclass();
        }
    }

}
