/*
 * Supplies the dialog's prebuilt page views to the ViewPager, reusing one view for every position
 * that maps to the same ad, so the pages wrap around endlessly.
 */
package com.zalbevo.video;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

final class AdPagerAdapter extends PagerAdapter {
	final InterstitialDialog dialog;
	
	AdPagerAdapter(InterstitialDialog interstitialDialog) {
		this.dialog = interstitialDialog;
	}
	
	@Override
	public final int getCount() {
		// With more than one page the count is Integer.MAX_VALUE so swiping never reaches an end;
		// a single page stays single, and a null list gives zero.
		return this.dialog.pageViews == null ? 0 : this.dialog.pageViews.size() > 1 ? Integer.MAX_VALUE : this.dialog.pageViews.size();
	}
	
	@Override
	public final boolean isViewFromObject(View view, Object object) {
		 return view == object;
	}
	    
	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		int index = position % this.dialog.ads.size();
	    View itemView = this.dialog.pageViews.get(index);

	    // The view for this index may still sit in another pager slot, and a view can have only
	    // one parent, so it is detached before being added here.
	    ViewGroup parent = (ViewGroup)itemView.getParent();
	    if (parent != null) {
	      parent.removeView(itemView);
	    }
	    container.addView(itemView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	    return itemView;
	}
	
	/**
	 * Nothing is removed here; the next instantiateItem for that view detaches it from its old
	 * parent.
	 */
	@Override
	public final void destroyItem(ViewGroup container, int position, Object object) {}
}
