package net.calmeren.sjdonation.common;

import net.calmeren.sjcore.libs.slf4j.Logger;
import net.calmeren.sjcore.libs.slf4j.LoggerFactory;

public final class SJDonation {
    public static final String ID = "SJ-Donation";

    private static final Logger LOGGER = LoggerFactory.getLogger(ID);

    public static Logger getLogger() {
        return LOGGER;
    }
}
