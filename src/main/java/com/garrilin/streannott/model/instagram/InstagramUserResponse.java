/*
 * Wrapper for a user lookup answer: the top level holds one Data object carrying id, username,
 * full name and picture. Data has getters only, with no setters or constructor arguments.
 */
package com.garrilin.streannott.model.instagram;

import java.io.Serializable;

/**
 * Answer of the Instagram user call: the user's data.
 */
public class InstagramUserResponse implements Serializable {
    private Data data;

    public InstagramUserResponse() {
    }

    /**
     * The Instagram user.
     */
    public static class Data implements Serializable {
        private String id;
        private String username;
        /**
         * Snake-case names are kept in fields and getters alike, for example getFull_name.
         */
        private String full_name;
        private String profile_picture;

        public String getId() {
            return id;
        }

        public String getUsername() {
            return username;
        }

        public String getFull_name() {
            return full_name;
        }

        public String getProfile_picture() {
            return profile_picture;
        }
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }
}
