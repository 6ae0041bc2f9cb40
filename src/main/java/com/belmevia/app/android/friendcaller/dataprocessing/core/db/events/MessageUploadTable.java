/*
 * Message event table named "messages_upload". Unlike its parent, it reports true from
 * getRecreateOnStart.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.db.events;

public class MessageUploadTable extends MessageTable {

    public static String NAME = "messages_upload";

    public MessageUploadTable() {
        super(NAME);
    }

    @Override
    public boolean getRecreateOnStart() {
        return true;
    }
}
