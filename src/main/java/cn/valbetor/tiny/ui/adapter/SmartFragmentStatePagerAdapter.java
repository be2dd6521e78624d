/*
 * Adds nothing to the legacy FragmentStatePagerAdapter; subclasses supply getItem and getCount,
 * and the fragment manager goes straight to the base class.
 */
package cn.valbetor.tiny.ui.adapter;

import android.app.FragmentManager;

import androidx.legacy.app.FragmentStatePagerAdapter;

/**
 * Pager adapter over framework fragments: pages are built by getItem and their state is saved
 * when a page is destroyed, as the legacy FragmentStatePagerAdapter does.
 */
public abstract class SmartFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

	public SmartFragmentStatePagerAdapter(FragmentManager fragmentManager) {
		super(fragmentManager);
	}
}
