package com.calteto.syrifen_kernel.ui.views;

import com.calteto.syrifen_kernel.model.apiResponseUsers.UsersMetadata;

import java.util.List;

import io.realm.RealmResults;

/**
 * A station list: fed first from the local database, then with the stations fetched from the API.
 */
public interface UserListView extends BaseView {

    void setDatabaseResults(RealmResults<UsersMetadata> results);

    void showResults(List<UsersMetadata> results);

    void removeDatabaseChangeListener();
}
