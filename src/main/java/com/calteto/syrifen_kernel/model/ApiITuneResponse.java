package com.calteto.syrifen_kernel.model;

// Reply of the track search; the app reads no field of it yet.
public class ApiITuneResponse {
}
