/*
 * Public, static and not final, so it can be swapped at run time, as the tests do.
 */
package music.video.maker.soundfile;

/**
 * The password posted with the package name to the template API.
 */
public class ApiCredentials {

    public static String password = "templates";
}
