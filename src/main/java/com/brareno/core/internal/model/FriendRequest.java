package com.brareno.core.internal.model;

import com.brareno.core.model.BasicMember;

/**
 * A member who asked to become a friend.
 */
public class FriendRequest extends BasicMember {

	private static final long serialVersionUID = -4386040530147419640L;
}
