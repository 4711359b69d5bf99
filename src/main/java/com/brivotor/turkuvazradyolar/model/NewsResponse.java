/*
 * A Gson model of a news answer: a List array whose items carry an id, a title, a description and
 * two image paths, each a string left null when absent.
 */
package com.brivotor.turkuvazradyolar.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A station's news, newest first. The list is null when the station has none.
 */
public class NewsResponse {

    @SerializedName("List")
    private List<News> list;

    public List<News> getList() {
        return list;
    }

    public static class News {
        /**
         * Kept as a String; Gson also fills it from a JSON number, so callers never have to parse
         * it.
         */
        @SerializedName("Id")
        private String id;
        @SerializedName("Title")
        private String title;
        @SerializedName("Description")
        private String description;
        /** The detail image. */
        @SerializedName("Path")
        private String path;
        /** The list image. */
        @SerializedName("Path2")
        private String path2;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getPath() {
            return path;
        }

        public String getPath2() {
            return path2;
        }
    }
}
