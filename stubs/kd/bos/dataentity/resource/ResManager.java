package kd.bos.dataentity.resource;

/**
 * Stand-in for the platform's multi-language resources: no translations are loaded, so every
 * resource gives its default text.
 */
public class ResManager {

    /**
     * The text, with its "%s" placeholders filled in from args when there are any.
     */
    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        return args.length == 0 ? text : String.format(text, args);
    }
}
