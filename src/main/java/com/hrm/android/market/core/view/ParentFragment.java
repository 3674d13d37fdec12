/*
 * Gives every screen no-op hooks that ManagerActivity calls as screens are moved, plus defaults
 * for title and removal that subclasses override.
 */
package com.hrm.android.market.core.view;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Base of the store's screen fragments. ManagerActivity keeps them in its back stack and tells
 * each one when it comes to the front again (with the arguments it was asked for) and when
 * another screen covers it.
 */
public class ParentFragment extends Fragment {

    /**
     * The screen is shown again, already created; args are the arguments of this request (may be
     * null).
     */
    public void onBringToFront(Bundle args) {
    }

    /**
     * Another screen is shown over this one.
     */
    public void onBringToBack() {
    }

    /**
     * Title for the toolbar while this screen is in front; null keeps the current title.
     */
    public String getTitle() {
        return null;
    }

    /**
     * True for a screen that is dropped, not kept in the back stack, once another screen is
     * shown over it.
     */
    public boolean removableFromManagerActivity() {
        // The default keeps the screen hidden in the stack so that back can return to it.
        return false;
    }

    public ManagerActivity getManagerActivity() {
        // Returns null when the fragment is not attached, and throws a ClassCastException if its
        // activity is not a ManagerActivity.
        return (ManagerActivity) getActivity();
    }
}
