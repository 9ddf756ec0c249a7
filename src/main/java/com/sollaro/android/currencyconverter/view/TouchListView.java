package com.sollaro.android.currencyconverter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.sollaro.android.currencyconverter.R;

/**
 * A ListView whose rows are reordered by dragging: a press on a row's sort icon (tt_icon_sort)
 * starts the drag, the dragged row is dimmed, and the release over a row reports both positions to
 * the DropListener. Touches elsewhere work as in any ListView.
 */
public class TouchListView extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	private DropListener dropListener;
	private int dragFrom = INVALID_POSITION;
	private View dragView;

	public TouchListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener dropListener) {
		this.dropListener = dropListener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && dropListener != null) {
			int x = (int) ev.getX();
			int position = pointToPosition(x, (int) ev.getY());
			if (position != INVALID_POSITION) {
				View row = getChildAt(position - getFirstVisiblePosition());
				View sortIcon = row.findViewById(R.id.tt_icon_sort);
				// only the sort icon starts a drag; the rest of the row stays tappable
				if (sortIcon != null && x >= row.getLeft() + sortIcon.getLeft() && x < row.getLeft() + sortIcon.getRight()) {
					dragFrom = position;
					dragView = row;
					dragView.setAlpha(0.5f);
					return true;
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragFrom == INVALID_POSITION)
			return super.onTouchEvent(ev);

		int action = ev.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			int from = dragFrom;
			dragFrom = INVALID_POSITION;
			dragView.setAlpha(1f);
			int to = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (action == MotionEvent.ACTION_UP && to != INVALID_POSITION) {
				dropListener.drop(from, to);
			}
		}
		return true;
	}
}
