/*
 * Callback that receives the id of a newly chosen primary station.
 */
package com.calteto.syrifen_kernel.utils;

/**
 * Told when the user picks another primary station from the favourites list.
 */
public interface PrimaryStationUpdater {
    void updatePrimaryStation(String primaryStationId);
}
