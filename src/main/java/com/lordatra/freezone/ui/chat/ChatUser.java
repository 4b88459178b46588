/*
 * Holds a chat participant's initials, display name, user ID and whether that participant is the
 * local user. The four-argument constructor sets these once and the getters read them; the
 * no-argument constructor leaves the strings null and the flag false.
 */
package com.lordatra.freezone.ui.chat;

public final class ChatUser
{
    private String initials;
    private boolean isOwn;
    private String name;
    private String userId;

    public ChatUser(){
    }

    public ChatUser(String initials, String name,String userId, boolean isOwn) {

        this.initials = initials;
        this.name = name;
        this.isOwn = isOwn;
        this.userId = userId;
    }

    public final boolean isOwn() {
        return this.isOwn;
    }

    public final String getName() {
        return this.name;
    }

    public final String getInitials() {
        return this.initials;
    }

    public final String getUserId() {
        return userId;
    }
}
