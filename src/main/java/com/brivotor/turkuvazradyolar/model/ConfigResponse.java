/*
 * Gson model for a config response. The top level holds only a data object, whose fields carry the
 * station version, app update parameters, consent settings, Firebase switches, a frequency page
 * address and Gemius settings. Gson fills the private fields by their @SerializedName keys. A key
 * missing from the JSON leaves a String or object field null and a boolean false, and getData
 * returns null when there is no data key.
 */
package com.brivotor.turkuvazradyolar.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.brivotor.turkuvazradyolar.model.Gemius.Gemius;

public class ConfigResponse {

    @SerializedName("data")
    private ConfigResponseData data;

    public ConfigResponseData getData() {
        return data;
    }


    public class ConfigResponseData {
        @SerializedName("StationVersion")
        private String StationVersion;
        @SerializedName("AppParameters")
        private AppParameters AppParameters;
        @SerializedName("gdpr")
        private GDPRObject gdpr;

        @SerializedName("FirebaseSave")
        private boolean FirebaseSave;
        /**
         * Same key name as the Preferences flag that UtilHelper.sendEventName reads; this class
         * only holds the parsed value.
         */
        @SerializedName("FirebaseSaveEvents")
        private boolean FirebaseSaveEvents;
        @SerializedName("frekanslarUrl")
        private String frekanslarUrl;
        @SerializedName("gemius")
        @Expose
        private Gemius gemius;

        /**
         * Has getters and no setters, so its values come from parsing.
         */
        public class GDPRObject {

            @SerializedName("active")
            private boolean active;
            @SerializedName("title")
            private String title;
            @SerializedName("url")
            private String url;
            @SerializedName("version")
            private String version;
            /**
             * config is kept as a plain string, so any structure inside it is left to the caller
             * to parse.
             */
            @SerializedName("config")
            private String config;

            public boolean isActive() {
                return active;
            }

            public String getTitle() {
                return title;
            }

            public String getUrl() {
                return url;
            }

            public String getVersion() {
                return version;
            }

            public String getConfig() {
                return config;
            }
        }

        /**
         * Unlike GDPRObject, this class has setters, so code holding it can change the parsed
         * values.
         */
        public class AppParameters {

            @SerializedName("AppID")
            private String AppID;
            /**
             * Version is a String, so comparing it with the installed version is up to the caller.
             */
            @SerializedName("Version")
            private String Version;
            @SerializedName("ForceUpdate")
            private boolean ForceUpdate;

            public String getAppID() {
                return AppID;
            }

            public void setAppID(String AppID) {
                this.AppID = AppID;
            }

            public String getVersion() {
                return Version;
            }

            public void setVersion(String Version) {
                this.Version = Version;
            }

            public boolean getForceUpdate() {
                return ForceUpdate;
            }

            public void setForceUpdate(boolean ForceUpdate) {
                this.ForceUpdate = ForceUpdate;
            }

        }

        public String getStationVersion() {
            return StationVersion;
        }

        public void setStationVersion(String StationVersion) {
            this.StationVersion = StationVersion;
        }

        public AppParameters getAppParameters() {
            return AppParameters;
        }

        public void setAppParameters(AppParameters AppParameters) {
            this.AppParameters = AppParameters;
        }

        public GDPRObject getGdpr() {
            return gdpr;
        }

        public boolean isFirebaseSave() {
            return FirebaseSave;
        }

        public void setFirebaseSave(boolean firebaseSave) {
            FirebaseSave = firebaseSave;
        }

        public boolean isFirebaseSaveEvents() {
            return FirebaseSaveEvents;
        }

        public void setFirebaseSaveEvents(boolean firebaseSaveEvents) {
            FirebaseSaveEvents = firebaseSaveEvents;
        }

        public String getFrekanslarUrl() {
            return frekanslarUrl;
        }

        public void setFrekanslarUrl(String frekanslarUrl) {
            this.frekanslarUrl = frekanslarUrl;
        }

        public Gemius getGemius() {
            return gemius;
        }
    }
}
