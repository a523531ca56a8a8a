package com.zenterio.harpie.interfaces;

/**
 * Receives the result of NetworkCall.getPlacesList, once the places are saved.
 */
public interface PlacesListView {
    void onPlacesSavedSuccess();
    void onPlacesSavedFailure(int code, String message);
}
