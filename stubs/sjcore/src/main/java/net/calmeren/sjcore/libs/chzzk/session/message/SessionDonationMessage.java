// Stand-in for the CHZZK library that SJ-Core ships (not served): only the donation type the sources use.
package net.calmeren.sjcore.libs.chzzk.session.message;

public class SessionDonationMessage {
    /** The donation types the CHZZK API sends. */
    public enum DonationType {
        CHAT,
        VIDEO
    }
}
