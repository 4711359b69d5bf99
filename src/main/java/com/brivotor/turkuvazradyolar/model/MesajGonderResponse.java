/*
 * A Gson model nesting data, then comment, then the response text; each level is null when its key
 * is missing, so readers must check every step.
 */
package com.brivotor.turkuvazradyolar.model;

import com.google.gson.annotations.SerializedName;

/**
 * The server's answer to a listener's message.
 */
public class MesajGonderResponse {

    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("comment")
        private Comment comment;

        public Comment getComment() {
            return comment;
        }
    }

    public static class Comment {
        @SerializedName("response")
        private String response;

        public String getResponse() {
            return response;
        }
    }
}
