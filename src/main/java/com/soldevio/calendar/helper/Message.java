/*
 * Holds one message's id, title, text and new flag, set once in the constructor and read through
 * getters.
 */
package com.soldevio.calendar.helper;

public class Message {

    /**
     * Known message ids; the constructor accepts any int, so nothing ties id to these values.
     */
    public static final int ID_APP_RATE = 1;
    public static final int ID_FACEBOOK_FOLLOW = 2;
    public static final int ID_SLEEP_MODE = 3;
    public static final int ID_REMOVE_ADS_MODE = 4;

    private int id;
    private String title;
    private String message;
    private boolean isNew;

    public Message(int id, String title, String message, boolean isNew) {
        this.id = id;
        this.title = title;
        this.message = message;
        this.isNew = isNew;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public boolean getIsNew() {
        return isNew;
    }
}
