package com.garrilin.streannott.model.youtube;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of the YouTube Data API (playlistItems / videos): the items with their snippets.
 */
public class YoutubeReponse implements Serializable {
    private String nextPageToken;
    private List<Items> items;

    public String getNextPageToken() {
        return nextPageToken;
    }

    public List<Items> getItems() {
        return items;
    }

    /**
     * One video or playlist item.
     */
    public static class Items implements Serializable {
        private String id;
        private Snippet snippet;

        public String getId() {
            return id;
        }

        public Snippet getSnippet() {
            return snippet;
        }
    }

    /**
     * Title, description, thumbnails and, for a playlist item, the video it points to.
     */
    public static class Snippet implements Serializable {
        private String title;
        private String description;
        private Thumbnails thumbnails;
        private ResourceId resourceId;

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public Thumbnails getThumbnails() {
            return thumbnails;
        }

        public ResourceId getResourceId() {
            return resourceId;
        }
    }

    /**
     * The thumbnails in their sizes.
     */
    public static class Thumbnails implements Serializable {
        private Thumbnail medium;
        private Thumbnail high;

        public Thumbnail getMedium() {
            return medium;
        }

        public Thumbnail getHigh() {
            return high;
        }
    }

    /**
     * One thumbnail image.
     */
    public static class Thumbnail implements Serializable {
        private String url;
        private int width;
        private int height;

        public String getUrl() {
            return url;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    /**
     * The video a playlist item points to.
     */
    public static class ResourceId implements Serializable {
        private String kind;
        private String videoId;

        public String getKind() {
            return kind;
        }

        public String getVideoId() {
            return videoId;
        }
    }
}
