/*
 * Four argument-free callbacks, paired as entering and leaving fullscreen and as a page loading
 * and loaded.
 */
package yt.DeepHost.Dood_Stream_Player.library;

/**
 * What VideoClient and VideoChromeClient tell the component about the page and fullscreen.
 */
public interface VideoListener {
    void OnFullScreen();

    void OnExitFullScreen();

    void OnLoading();

    void OnLoaded();
}
