package net.calmeren.sjdonation.common.platforms.impl;

import net.calmeren.sjdonation.common.platforms.AbstractPlatform;
import net.calmeren.sjdonation.common.platforms.PlatformType;

public abstract class ChzzkPlatform<T> extends AbstractPlatform<T> {
    @Override
    public PlatformType getPlatformType() {
        return PlatformType.CHZZK;
    }
}
