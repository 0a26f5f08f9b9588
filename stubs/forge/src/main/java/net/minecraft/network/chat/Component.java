// Stand-in for Minecraft 1.18.2/1.20.1's Component: a chat text; literal (m_237113_, 1.20.1).
package net.minecraft.network.chat;

public interface Component {
    String getString();

    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text);
    }
}
