/*
 * Feeds a pager with one support Fragment per position. instantiateItem and destroyItem only queue
 * attach, add or detach steps on one shared transaction, which finishUpdate commits and runs, so
 * the pager must call finishUpdate after each batch of item calls. Each Fragment is tagged from
 * the container id and its position, so a page that comes back finds its detached Fragment instead
 * of asking getItem again. setPrimaryItem moves menu visibility and the user-visible hint to the
 * current page.
 */
package android.support.v13.app;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * A pager adapter whose pages are support Fragments, one per position, kept in the
 * FragmentManager once made: a page that leaves the pager is detached, not destroyed.
 */
public abstract class FragmentPagerAdapter extends PagerAdapter {
	private final FragmentManager mFragmentManager;
	/**
	 * Shared by every item call of one update; null between updates, and begun by the first call
	 * that needs it.
	 */
	private FragmentTransaction mCurTransaction = null;
	private Fragment mCurrentPrimaryItem = null;

	public FragmentPagerAdapter(FragmentManager fm) {
		mFragmentManager = fm;
	}

	/**
	 * Returns the Fragment of a position.
	 */
	public abstract Fragment getItem(int position);

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (mCurTransaction == null)
			mCurTransaction = mFragmentManager.beginTransaction();

		String name = makeFragmentName(container.getId(), position);
		// A Fragment added earlier under this tag is still held by the manager, so it is
		// reattached rather than built again.
		Fragment fragment = mFragmentManager.findFragmentByTag(name);
		if (fragment != null) {
			mCurTransaction.attach(fragment);
		} else {
			fragment = getItem(position);
			mCurTransaction.add(container.getId(), fragment, name);
		}
		// Pages start with menu and hint off; setPrimaryItem turns them on for the current one
		// only.
		if (fragment != mCurrentPrimaryItem) {
			FragmentCompatICS.setMenuVisibility(fragment, false);
			FragmentCompatICSMR1.setUserVisibleHint(fragment, false);
		}
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (mCurTransaction == null)
			mCurTransaction = mFragmentManager.beginTransaction();
		mCurTransaction.detach((Fragment) object);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		Fragment fragment = (Fragment) object;
		if (fragment != mCurrentPrimaryItem) {
			if (mCurrentPrimaryItem != null) {
				FragmentCompatICS.setMenuVisibility(mCurrentPrimaryItem, false);
				FragmentCompatICSMR1.setUserVisibleHint(mCurrentPrimaryItem, false);
			}
			if (fragment != null) {
				FragmentCompatICS.setMenuVisibility(fragment, true);
				FragmentCompatICSMR1.setUserVisibleHint(fragment, true);
			}
			mCurrentPrimaryItem = fragment;
		}
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (mCurTransaction != null) {
			// Allowing state loss lets paging commit even after the activity has saved its state;
			// running the transaction at once gives each Fragment its view before isViewFromObject
			// compares it.
			mCurTransaction.commitAllowingStateLoss();
			mCurTransaction = null;
			mFragmentManager.executePendingTransactions();
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((Fragment) object).getView() == view;
	}

	/**
	 * The position of a page's Fragment, or of the page that holds a view, e.g. a tapped view.
	 */
	@Override
	public int getItemPosition(Object object) {
		for (int i = 0; i < getCount(); i++) {
			Fragment fragment = getItem(i);
			if (fragment == object)
				return i;
			if (object instanceof View && fragment.getView() != null) {
				for (Object v = object; v instanceof View; v = ((View) v).getParent()) {
					if (v == fragment.getView())
						return i;
				}
			}
		}
		return POSITION_UNCHANGED;
	}

	private static String makeFragmentName(int viewId, int position) {
		// E.g. container 5 and position 2 give android:switcher:5:2.
		return "android:switcher:" + viewId + ":" + position;
	}
}
