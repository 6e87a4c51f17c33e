/*
 * Declares an empty final class in the user model package, with no members.
 */
package com.qualadex.android.model.user;

public final class UserPlaceholderThree {
}
