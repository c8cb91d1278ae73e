/*
 * Public and not final, so the address can be reassigned at run time.
 */
package music.video.maker.soundfile;

/**
 * Address of the template API that lists the downloadable clips.
 */
public class ServerConfig {

    public static String apiUrl = "http://api.example/musicvideocreator/templates.php";
}
