package com.briredex.android.youtubeapi;

/**
 * Static container class for holding a reference to your YouTube Developer Key.
 */
public class DeveloperKey {

    /**
     * Please replace this with a valid YouTube API key.
     */
    public static final String DEVELOPER_KEY = "YOUR_DEVELOPER_KEY";
}
