package fr.belmerix.gind.commons.utils.lang.reflect;

/** Stand-in for the platform's reflection helpers. */
public class ReflectionHelper {

    /** The class of the object and the method that calls this one, as "Class.method". */
    public static String getCurrentMethod(Object object) {
        return object.getClass().getSimpleName() + "."
                + StackWalker.getInstance().walk(frames -> frames.skip(1).findFirst().get().getMethodName());
    }
}
