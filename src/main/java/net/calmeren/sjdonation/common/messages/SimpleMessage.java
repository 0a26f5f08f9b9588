/*
 * Holds the player-facing chat messages and prefixes each with a tag naming the platform.
 */
package net.calmeren.sjdonation.common.messages;

import net.calmeren.sjdonation.common.platforms.PlatformType;

public enum SimpleMessage {

    CANNOT_LOGIN("§c현재 로그인 할 수 없습니다."),
    INVALID_LOGIN_INFO("§c잘못된 로그인 정보입니다."),
    ERROR_WHILE_LOGIN("§c로그인중 알 수 없는 오류가 발생했습니다."),
    CLICK_TO_LOGIN("§e클릭하여 로그인하세요."),
    CLICK_TO_REDIRECT("§e클릭하여 로그인창으로 이동합니다."),
    ALREADY_LOGIN("§c이미 로그인이 되어있습니다."),
    LOGIN_SUCCESS("§a로그인에 성공했습니다!"),
    ALREADY_LOGOUT("§c이미 로그아웃이 되어있습니다."),
    LOGOUT_SUCCESS("§e로그아웃을 완료했습니다."),
    FAIL_TO_LOGIN("§c로그인에 실패했습니다. 오류: %s"),
    PORT_ALREADY_BIND("§c%s 포트를 이미 사용중입니다. 이 포트를 사용하는 프로그램을 먼저 종료해주세요."),
    IS_NOT_BROADCAST("§c방송중이지 않아 로그인에 실패했습니다."),
    PORT_KILL_SUCCESS("§b포트를 성공적으로 종료했습니다. 만약 제대로 종료되지 않았다면 다른 플랫폼에서도 종료해주세요."),
    TOKEN_INFO_DELETED("§b로그아웃과 로그인 정보 제거를 성공적으로 마쳤습니다."),
    ;
    /**
     * Its %s takes the platform's colour code followed by the platform's string form, as getPrefix
     * builds it.
     */
    private final String prefix = "§8[ §fSJ-Donation§7(§r%s§7) §8] §f:: §r";
    private final String message;

    SimpleMessage(String message) {
        this.message = message;
    }

    /**
     * Returns the message unformatted, so the %s in FAIL_TO_LOGIN or PORT_ALREADY_BIND stays
     * literal. A call with only a platform resolves to this overload rather than the varargs one.
     */
    public String get(PlatformType platformType) {
        return getPrefix(platformType) + message;
    }

    /**
     * Fills the message's %s from args; String.format throws if there are fewer args than
     * placeholders.
     */
    public String get(PlatformType platformType, Object... args) {
        return getPrefix(platformType) + String.format(message, args);
    }

    public String getPrefix(PlatformType platformType) {
        return String.format(prefix, platformType.getColor() + platformType);
    }

    /**
     * Implementations must override send, because the default throws RuntimeException.
     */
    public interface MessageSender<T> {
        default void send(T player, SimpleMessage message) {
            throw new RuntimeException("not implemented!");
        }
    }
}
