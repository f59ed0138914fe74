/*
 * Lazily created singleton holding a query text and a revision counter; reset returns both to
 * their start values, and only the text can be read.
 */
package app.media;

public final class FilterQuery {

    private static FilterQuery instance;

    private String text = "";
    private int revision = 0;

    private FilterQuery() {

    }

    public static FilterQuery getInstance() {
        if (instance == null) {
            instance = new FilterQuery();
        }
        return instance;
    }

    public String getText() {
        return text;
    }

    public void reset() {
        revision = 0;
        text = "";
    }
}
