package net.calmeren.sjdonation.common.platforms;

import net.calmeren.sjdonation.common.messages.SimpleMessage;

/**
 * A login step that failed in a way the player is told about: the message and its arguments.
 */
public class LoginException extends Exception {
    private final SimpleMessage simpleMessage;
    private final Object[] args;

    public LoginException(SimpleMessage simpleMessage, Object... args) {
        super(simpleMessage.name() + (args.length > 0 ? ": " + args[0] : ""));
        this.simpleMessage = simpleMessage;
        this.args = args;
    }

    /** The service refused the credentials, code or token. */
    public static LoginException refused() {
        return new LoginException(SimpleMessage.INVALID_LOGIN_INFO);
    }

    /** Another failure, with the reason shown to the player. */
    public static LoginException failed(String reason) {
        return new LoginException(SimpleMessage.FAIL_TO_LOGIN, reason);
    }

    /** The channel is not broadcasting, so there is no chat to join. */
    public static LoginException notBroadcasting() {
        return new LoginException(SimpleMessage.IS_NOT_BROADCAST);
    }

    public String format(PlatformType platformType) {
        return simpleMessage.get(platformType, args);
    }

    public SimpleMessage getSimpleMessage() {
        return simpleMessage;
    }
}
