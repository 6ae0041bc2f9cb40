/*
 * Kinds of cursor filter, each with a group number. TextualFriends is in group 1 and every other
 * kind is in group 0.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.db.core;

public enum CursorFilterType {

    AllFriendsNoGroups(0), GroupMembers(0), Groups(0), OnlineFriends(0), Recent(0), TextualFriends(1);

    private int _filterGroup;

    CursorFilterType(int cursorFilterGroup) {
        _filterGroup = cursorFilterGroup;
    }

    public int filterGroup() {
        return _filterGroup;
    }
}
