package com.calteto.syrifen_kernel.model.apiResponseMessage;

// A page of chat messages; the app reads no field of it yet.
public class ApiResponseMessages {
}
