package com.calteto.syrifen_kernel.model;

// Reply to a request for a new activation code; the app reads only the HTTP status.
public class RegenerateTokenResponse {
}
