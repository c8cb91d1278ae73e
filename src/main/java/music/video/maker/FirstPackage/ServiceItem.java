/*
 * Holds three strings that are set once in the constructor and never changed afterwards, since
 * there are no setters and the fields are private.
 */
package music.video.maker.FirstPackage;

/**
 * One entry of the exit sheet's service list: its name, icon address and link.
 */
public class ServiceItem {
    private String name;
    private String icon;
    private String link;

    public ServiceItem(String name, String icon, String link) {
        this.name = name;
        this.icon = icon;
        this.link = link;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getLink() {
        return link;
    }
}
