/*
 * A package-visible static holder for the primary-station listener; it can't be instantiated and
 * keeps no other state.
 */
package com.calteto.syrifen_kernel.ui.adapters.userlist;

import com.calteto.syrifen_kernel.utils.PrimaryStationUpdater;

/**
 * Holds what the station list adapters share: the listener told when the user picks another
 * primary station (the adapter built last sets it).
 */
public class UserListAdapter {
    static PrimaryStationUpdater primaryStationUpdater;

    private UserListAdapter() {
    }
}
