// Stand-in support for Minecraft's click and hover events (1.16.5 and 1.18.2/1.20.1): what the host shows for one.
package standin.forge;

public abstract class ShownEvent {
    private final String shown;

    protected ShownEvent(String shown) {
        this.shown = shown;
    }

    @Override
    public String toString() {
        return shown;
    }
}
