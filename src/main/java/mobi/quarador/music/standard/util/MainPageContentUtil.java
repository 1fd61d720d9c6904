/*
 * Holds the enum of the main screen's pages; each constant carries a page name.
 */
package mobi.quarador.music.standard.util;

/**
 * The main screen's pages, in tab order.
 */
public final class MainPageContentUtil {
    private MainPageContentUtil() {
    }

    public enum MainPageEnum {
        Notzz("Notzz"),
        Action("Action"),
        SocialMedia("SocialMedia"),
        Image("Image"),
        Camera("Camera");

        /**
         * Always the same text as the constant's own name().
         */
        public final String pageName;

        MainPageEnum(String pageName) {
            this.pageName = pageName;
        }
    }
}
