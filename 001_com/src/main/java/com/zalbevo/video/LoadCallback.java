package com.zalbevo.video;

interface LoadCallback {
    void onSuccess();

    void onFailure(String reason);
}
