/*
 * A vertical picker drawn by hand. onDraw paints the adapter's strings around currentItem, shifted
 * by scrollingOffset, with the centre row in black under a highlight drawable. A GestureDetector
 * feeds drags straight into doScroll and runs flings through a Scroller and flingRunnable.
 * doScroll turns pixel offset into whole-item steps through changeCurrentItem, which notifies
 * change listeners. justify then snaps to the nearest item and reports the end of scrolling. In
 * cyclic mode indices wrap modulo the item count; otherwise they stop at the ends.
 */
package com.tortemex.wst.component.pickview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.tortemex.wst.activity.R;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮选择控件: 显示适配器中的若干项, 中间一项为当前项, 可拖动或快速滑动选择.
 */
public class WheelView extends View {

	// 默认可见项数
	private static final int DEF_VISIBLE_ITEMS = 5;

	// 文字大小(sp)
	private static final int TEXT_SIZE = 18;

	private WheelAdapter adapter = null;

	// 当前项
	private int currentItem = 0;

	// 可见项数
	private int visibleItems = DEF_VISIBLE_ITEMS;

	// 是否循环
	private boolean isCyclic = false;

	// 每项高度(像素)
	private int itemHeight;

	// 拖动偏移量(像素), 正值表示内容向下移动
	private int scrollingOffset;

	/**
	 * True from the first scroll or fling of a gesture until the justify that ends it, so start
	 * and finish are each reported once.
	 */
	private boolean isScrollingPerformed;

	private Paint itemsPaint;

	private Paint valuePaint;

	private Drawable backgroundDrawable;

	private Drawable centerDrawable;

	private GestureDetector gestureDetector;

	private Scroller scroller;

	/**
	 * Last Scroller y read by flingRunnable; the per-frame delta is the difference from the new
	 * value.
	 */
	private int lastScrollY;

	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

	private List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

	public WheelView(Context context) {
		super(context);
		initData(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initData(context);
	}

	private void initData(Context context) {
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE,
				context.getResources().getDisplayMetrics());
		itemsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		itemsPaint.setTextSize(textSize);
		itemsPaint.setColor(Color.GRAY);
		itemsPaint.setTextAlign(Paint.Align.CENTER);
		valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		valuePaint.setTextSize(textSize);
		valuePaint.setColor(Color.BLACK);
		valuePaint.setTextAlign(Paint.Align.CENTER);
		// Each row is twice the text size and at least 1 px, so the divisions by itemHeight cannot
		// divide by zero.
		itemHeight = Math.max(1, (int) (textSize * 2));
		backgroundDrawable = context.getResources().getDrawable(R.drawable.wheel_bg);
		centerDrawable = context.getResources().getDrawable(R.drawable.wheel_val);
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);
		scroller = new Scroller(context);
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	/**
	 * 设置适配器. The current item is kept when the new adapter still has it, otherwise it becomes 0.
	 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// Example: with currentItem 7, a new adapter of 5 items resets it to 0, and no change
		// listener is told.
		if (adapter == null || currentItem >= adapter.getItemsCount()) {
			currentItem = 0;
		}
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public int getVisibleItems() {
		return visibleItems;
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public boolean isCyclic() {
		return isCyclic;
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 设置当前项, 项变化时通知OnWheelChangedListener.
	 */
	public void setCurrentItem(int index) {
		scrollingOffset = 0;
		changeCurrentItem(index);
		invalidate();
	}

	private void changeCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (isCyclic) {
				// Cyclic wrap: index -1 with 5 items gives ((-1 % 5) + 5) % 5 = 4. Without cyclic
				// mode an out-of-range index is ignored.
				index = ((index % count) + count) % count;
			} else {
				return;
			}
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			notifyChangingListeners(old, currentItem);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		changingListeners.remove(listener);
	}

	protected void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void removeScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.remove(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxLength = adapter == null ? 0 : adapter.getMaximumLength();
		// The width allows one text-size square per character of the longest item, with a minimum
		// of two. The height is itemHeight times visibleItems, so 72 px rows and 5 items give 360
		// px plus padding.
		int wantWidth = (int) (Math.max(maxLength, 2) * itemsPaint.getTextSize()) + getPaddingLeft() + getPaddingRight();
		int wantHeight = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(Math.max(wantWidth, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(wantHeight, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		backgroundDrawable.setBounds(0, 0, width, height);
		backgroundDrawable.draw(canvas);

		int centerY = height / 2;
		if (adapter != null && adapter.getItemsCount() > 0) {
			int count = adapter.getItemsCount();
			// One extra row is drawn beyond each visible edge so that rows entering during a drag
			// appear; 5 visible items draw i from -3 to 3.
			int half = visibleItems / 2 + 1;
			float textOffset = (itemsPaint.descent() + itemsPaint.ascent()) / 2;
			for (int i = -half; i <= half; i++) {
				int index = currentItem + i;
				if (isCyclic) {
					index = ((index % count) + count) % count;
				} else if (index < 0 || index >= count) {
					continue;
				}
				String text = adapter.getItem(index);
				if (text == null) {
					continue;
				}
				float y = centerY + i * itemHeight + scrollingOffset - textOffset;
				canvas.drawText(text, width / 2f, y, i == 0 ? valuePaint : itemsPaint);
			}
		}
		centerDrawable.setBounds(0, centerY - itemHeight / 2, width, centerY + itemHeight / 2);
		centerDrawable.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || !isEnabled()) {
			return true;
		}
		int action = event.getAction();
		// justify runs here only when the detector did not handle the up event and no fling is
		// running; a fling ends with its own justify.
		if (!gestureDetector.onTouchEvent(event)
				&& (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
			if (scroller.isFinished()) {
				justify();
			}
		}
		return true;
	}

	/**
	 * 按像素拖动, 跨过整项时改变当前项.
	 */
	private void doScroll(int delta) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0) {
			return;
		}
		scrollingOffset += delta;
		// Integer division truncates toward zero, so only whole items move the current item and
		// the remainder stays as offset.
		int steps = scrollingOffset / itemHeight;
		int pos = currentItem - steps;
		if (isCyclic) {
			pos = ((pos % count) + count) % count;
		} else if (pos < 0) {
			// Example: itemHeight 40, currentItem 1 and offset 90 give steps 2 and pos -1. This is
			// clamped to pos 0 with steps 1, and the offset becomes 50, then is capped to 20.
			steps = currentItem;
			pos = 0;
		} else if (pos >= count) {
			steps = currentItem - count + 1;
			pos = count - 1;
		}
		int offset = scrollingOffset;
		changeCurrentItem(pos);
		// Example away from the ends: itemHeight 40, currentItem 3 and offset 90 give steps 2, pos
		// 1, and 10 px left over.
		scrollingOffset = offset - steps * itemHeight;
		if (!isCyclic) {
			// 两端最多拖出半项
			if (pos == 0 && scrollingOffset > itemHeight / 2) {
				scrollingOffset = itemHeight / 2;
			} else if (pos == count - 1 && scrollingOffset < -itemHeight / 2) {
				scrollingOffset = -itemHeight / 2;
			}
		}
		invalidate();
	}

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	/**
	 * 停止后对齐到最近的一项.
	 */
	private void justify() {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count > 0) {
			// Example: with itemHeight 40, an offset of 25 is past half a row, so doScroll(15)
			// completes the step to the previous item; an offset of 15 would fall back to the
			// current item.
			if (scrollingOffset > itemHeight / 2 && (isCyclic || currentItem > 0)) {
				doScroll(itemHeight - scrollingOffset);
			} else if (scrollingOffset < -itemHeight / 2 && (isCyclic || currentItem < count - 1)) {
				doScroll(-itemHeight - scrollingOffset);
			}
		}
		scrollingOffset = 0;
		invalidate();
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
	}

	private final Runnable flingRunnable = new Runnable() {
		@Override
		public void run() {
			// computeScrollOffset advances the Scroller to the current time. delta is positive
			// when its y decreases, which moves the content down like a downward drag.
			boolean more = scroller.computeScrollOffset();
			int currY = scroller.getCurrY();
			int delta = lastScrollY - currY;
			lastScrollY = currY;
			if (delta != 0) {
				doScroll(delta);
			}
			if (more && !scroller.isFinished()) {
				post(this);
			} else {
				justify();
			}
		}
	};

	private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			if (!scroller.isFinished()) {
				scroller.forceFinished(true);
				removeCallbacks(flingRunnable);
			}
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			startScrolling();
			// distanceY is positive when the finger moves up, so it is negated to move the content
			// with the finger.
			doScroll((int) -distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			startScrolling();
			lastScrollY = 0;
			// The negated velocity makes the Scroller's y fall during a downward fling, matching
			// the delta sign in flingRunnable. The start is 0 because lastScrollY was just reset.
			scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -0x7FFFFFF, 0x7FFFFFF);
			removeCallbacks(flingRunnable);
			post(flingRunnable);
			return true;
		}
	};
}
