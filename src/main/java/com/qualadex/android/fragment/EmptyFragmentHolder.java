/*
 * Declares an empty final class with no fields, methods or constructors.
 */
package com.qualadex.android.fragment;

public final class EmptyFragmentHolder {
}
