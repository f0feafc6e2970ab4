// Stand-in for the YouTube Android Player API's YouTubeInitializationResult (not served on Maven
// Central): the answers the app compares with.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS,
    SERVICE_MISSING
}
