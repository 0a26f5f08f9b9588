// Stand-in support for Minecraft's chat components (1.16.5 and 1.18.2/1.20.1): a literal text with its click and hover events, shown as one line.
package standin.forge;

public abstract class ChatText {
    private final String text;
    private Object clickEvent;
    private Object hoverEvent;

    protected ChatText(String text) {
        this.text = text;
    }

    public String getString() {
        return text;
    }

    /** Takes a style's click and hover events (either may be null). */
    protected void setEvents(Object clickEvent, Object hoverEvent) {
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
    }

    /** The line as the host prints it: the text, then the clickable URL and the hover text if any. */
    @Override
    public String toString() {
        return text + (clickEvent == null ? "" : "  [" + clickEvent + "]")
                + (hoverEvent == null ? "" : "  (hover: " + hoverEvent + ")");
    }
}
