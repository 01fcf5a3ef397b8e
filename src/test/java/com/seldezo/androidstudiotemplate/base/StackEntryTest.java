/*
 * Builds TopActivity directly with Robolectric and drives its sub-screen stack through
 * addSubFragment, popSubFragment and popAllSubFragments. Each check reads back the class of the
 * fragment in R.id.content. The main looper is idled after every step, because fragment
 * transactions are committed on it. setUp first points AppConfig at the test backend and registers
 * Picasso's provider, then starts the activity.
 */
package com.seldezo.androidstudiotemplate.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.seldezo.androidstudiotemplate.AppConfig;
import com.seldezo.androidstudiotemplate.R;
import com.seldezo.androidstudiotemplate.TopActivity;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/**
 * The sub-screen stack of TopActivity: each pushed entry is shown and knows its position, back
 * shows the previous entry, and popping all returns to the tab's screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StackEntryTest {

    private TopActivity mActivity;

    @Before
    public void setUp() {
        AppConfig.setBaseURL(Backend.shared().url());
        // PicassoProvider gives Picasso its context; without it, Picasso.get() fails in screens
        // that load images.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.seldezo.androidstudiotemplate.com.squareup.picasso");
        mActivity = Robolectric.buildActivity(TopActivity.class).setup().get();
        idle();
    }

    @Test
    public void pushPopAndPopAll() {
        // The tab's own screen, kept to compare against once all entries are popped.
        String tab = shown();
        mActivity.addSubFragment(new StackEntry("LicensesFragment", null));
        idle();
        mActivity.addSubFragment(new StackEntry("BrandListFragment", new Bundle()));
        idle();
        assertEquals("BrandListFragment", shown());
        // The second entry reports position 1, so positions count from 0, and the activity wrote
        // the value into the empty Bundle that was passed in.
        assertEquals(1, mActivity.getStackEntry(1).params.getInt("params_stack_position"));

        mActivity.popSubFragment();
        idle();
        assertEquals("LicensesFragment", shown());

        mActivity.addSubFragment(new StackEntry("BrandListFragment", null));
        idle();
        // The stack holds Licenses and Brand here, and popAll removes both at once.
        mActivity.popAllSubFragments();
        idle();
        assertEquals(tab, shown());
    }

    private String shown() {
        // The simple class name of whatever fragment fills the content container.
        return mActivity.getSupportFragmentManager().findFragmentById(R.id.content).getClass().getSimpleName();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
