package com.calteto.syrifen_kernel.utils;

public class Utils {
    // Which chat-related APIs the open screen has already loaded; reset when memory is trimmed.
    public static boolean isChatApiImplemented = false;
    public static boolean isEventsApiImplemented = false;
    public static boolean isPollListImplemented = false;
    public static boolean isContestImplemented = false;
    public static boolean isPinnedMessageImplemented = false;
}
