package me.nortato.venue.common;

/**
 * The app's mode and the venue server address of each mode. The address serves the dashboard home
 * page and, under api/, the venue API.
 */
public class Data {

    public enum AppMode {
        DEV("http://localhost:8081/"),
        PRODUCTION("http://localhost:8080/");

        public final String address;

        AppMode(String address) {
            this.address = address;
        }
    }

    /**
     * MainActivity sets this on each resume from the dev_mode setting.
     */
    public static AppMode _APP_MODE = AppMode.PRODUCTION;
}
