package com.zalbevo.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * A row of dots, one per page, the current page's dot filled white and the others grey.
 */
final class ViewPagerIndicator extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int radius;
	private int pageCount;
	int currentPage;

	ViewPagerIndicator(Context context) {
		super(context);
		this.radius = DeviceUtils.dipToPx(context, 3.0F);
	}

	final void setPageCount(int pageCount) {
		this.pageCount = pageCount;
		requestLayout();
		invalidate();
	}

	/**
	 * The pager's position runs far past the page count in the endless loop, so it is taken modulo
	 * the count, e.g. position 7 of 3 pages is page 1.
	 */
	final void setCurrentPage(int pagerPosition) {
		this.currentPage = this.pageCount > 0 ? pagerPosition % this.pageCount : 0;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(this.pageCount * this.radius * 4, this.radius * 2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int i = 0; i < this.pageCount; i++) {
			this.paint.setColor(i == this.currentPage ? 0xFFFFFFFF : 0xFF888888);
			canvas.drawCircle(this.radius * (4 * i + 2), this.radius, this.radius, this.paint);
		}
	}
}
