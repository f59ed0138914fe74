/*
 * Wraps a string, replacing an empty one with "N/A"; a null argument throws when isEmpty is called
 * on it.
 */
package app.lansatro;

public class OptionalText {

    private String text = "";

    public OptionalText(String text) {
        if (text.isEmpty()) {
            this.text = "N/A";
        } else {
            this.text = text;
        }
    }

    public String getText() {
        return text;
    }

}
