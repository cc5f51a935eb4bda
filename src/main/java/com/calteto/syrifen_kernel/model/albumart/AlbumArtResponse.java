package com.calteto.syrifen_kernel.model.albumart;

// Reply of the album-art lookup; the app reads no field of it yet.
public class AlbumArtResponse {
}
