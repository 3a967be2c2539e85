package com.example.topnewgrid.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.example.topnewgrid.adapter.DragAdapter;

/**
 * Stand-in for the topnewgrid library's grid of the user's channels: a long press picks a channel
 * up, and as the finger moves over another place the channel is moved there (DragAdapter's
 * exchange), until the finger lifts. Like OtherGridView, it is as tall as all its rows.
 */
public class DragGrid extends OtherGridView {

	/** The place of the channel being dragged, -1 when none is. */
	private int dragPosition = -1;

	public DragGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The dragged channel is moved in place as the finger passes over other places; the
		// topnewgrid DragGrid instead floats an image of the item under the finger in a window.
		setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				dragPosition = position;
				// The page must not scroll away while the channel is dragged.
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragPosition == -1) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (position != INVALID_POSITION && position != dragPosition) {
				((DragAdapter) getAdapter()).exchange(dragPosition, position);
				dragPosition = position;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragPosition = -1;
			getParent().requestDisallowInterceptTouchEvent(false);
			break;
		default:
			break;
		}
		return true;
	}
}
