/*
 * Holds one screenshot entry filled through setters. The getters are named apart from their
 * fields: getImageUrl reads url, getPageNum reads total and getNumber reads title. subtitle has no
 * getter.
 */
package modules.screens.slider.model;

/**
 * One screenshot of an app: its 1-based number (the title), a subtitle, the number of screenshots
 * (the total) and the image URL.
 */
public class ScreenshotItem {

    private String title;
    private String subtitle;
    /**
     * Stored as a String, like the number.
     */
    private String total;
    private String url;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return url;
    }

    public String getPageNum() {
        return total;
    }

    /**
     * The number as a string, such as "1" for the first screenshot; callers parse it as an int.
     */
    public String getNumber() {
        return title;
    }
}
