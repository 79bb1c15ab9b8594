package com.pelnotra.callback;

import com.pelnotra.model.Album2;

import java.util.ArrayList;

public interface GenreListCallback {
    void onSuccess(String status, ArrayList<Album2> albums);

    void onFailure();
}
