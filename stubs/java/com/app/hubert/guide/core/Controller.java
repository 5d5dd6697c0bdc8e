/*
 * Stand-in for the unserved NewbieGuide SDK: shows a built guide page by page. show() does
 * nothing if the label was shown before (unless alwaysShow) or if there is no activity; else it
 * records the label, adds the first page over the screen at once, and moves to the next page when
 * the page is dismissed (a tap anywhere if everywhere-cancelable, or on one of its dismiss ids).
 */
package com.app.hubert.guide.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.model.GuidePage;

import java.util.ArrayList;
import java.util.List;

public class Controller {

    private final Activity activity;
    private final String label;
    private final View anchor;
    private final boolean alwaysShow;
    private final List<GuidePage> pages;
    private int current = -1;
    private GuideLayout currentLayout;

    Controller(Builder builder) {
        this.activity = builder.activity;
        // A missing label becomes "" here; the real NewbieGuide throws IllegalArgumentException
        // when no label is set.
        this.label = builder.label == null ? "" : builder.label;
        this.anchor = builder.anchor;
        this.alwaysShow = builder.alwaysShow;
        this.pages = new ArrayList<>(builder.pages);
    }

    public void show() {
        if (activity == null || pages.isEmpty() || currentLayout != null) {
            return;
        }
        SharedPreferences prefs =
                activity.getSharedPreferences(NewbieGuide.PREFS_NAME, Context.MODE_PRIVATE);
        if (!alwaysShow && prefs.getBoolean(label, false)) {
            return;
        }
        ViewGroup parent = container();
        if (parent == null) {
            return;
        }
        prefs.edit().putBoolean(label, true).apply();
        showPage(parent, 0);
    }

    /** Removes the guide from the screen. */
    public void remove() {
        if (currentLayout != null) {
            ViewParent parent = currentLayout.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(currentLayout);
            }
            currentLayout = null;
        }
        current = -1;
    }

    /** Shows the next page, or removes the guide after the last one. */
    void next() {
        int next = current + 1;
        ViewGroup parent = currentLayout == null ? null : (ViewGroup) currentLayout.getParent();
        remove();
        if (parent != null && next < pages.size()) {
            showPage(parent, next);
        }
    }

    private void showPage(ViewGroup parent, int index) {
        current = index;
        currentLayout = new GuideLayout(activity, this, pages.get(index));
        parent.addView(currentLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        currentLayout.inflatePage();
    }

    private ViewGroup container() {
        if (anchor instanceof FrameLayout || anchor instanceof RelativeLayout) {
            return (ViewGroup) anchor;
        }
        View content = activity.findViewById(android.R.id.content);
        if (content instanceof ViewGroup) {
            return (ViewGroup) content;
        }
        View decor = activity.getWindow() == null ? null : activity.getWindow().getDecorView();
        return decor instanceof ViewGroup ? (ViewGroup) decor : null;
    }
}
