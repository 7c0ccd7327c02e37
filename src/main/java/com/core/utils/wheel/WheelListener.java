package com.core.utils.wheel;

public interface WheelListener {
    /** A texture the wheel needs is missing; resourceId names it. */
    void onError(String resourceId);

    /** The spin has stopped on this item. */
    void onResult(WheelItem item);
}
