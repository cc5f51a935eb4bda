package com.calteto.syrifen_kernel.ui.adapters.userlist;

/**
 * Type of the station list's search filter; UserListSectionedAdapter.filterSections does the
 * filtering (by station school).
 */
public class UserListFilter {
}
