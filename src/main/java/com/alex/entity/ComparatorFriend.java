/*
 * Orders FriendItem objects by their groupName, so friend lists can be sorted into groups.
 */
package com.alex.entity;

import com.alex.friend.FriendItem;

import java.util.Comparator;

public class ComparatorFriend implements Comparator {
    @Override
    public int compare(Object lhs, Object rhs) {
        FriendItem f1 = (FriendItem) lhs;
        FriendItem f2 = (FriendItem)(rhs);
        // Uses case-sensitive String ordering; both groupName values must be non-null, and an
        // argument that is not a FriendItem causes ClassCastException.
        return f1.groupName.compareTo(f2.groupName);
    }
}
