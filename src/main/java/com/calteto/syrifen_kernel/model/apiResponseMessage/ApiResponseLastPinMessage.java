package com.calteto.syrifen_kernel.model.apiResponseMessage;

// The last pinned (DJ) post; the app reads no field of it yet.
public class ApiResponseLastPinMessage {
}
