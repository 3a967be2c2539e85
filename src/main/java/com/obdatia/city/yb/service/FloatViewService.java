/*
 * Shows a draggable button in an overlay window for as long as the service lives, and opens
 * BrokeActivity when the button is tapped. onCreate builds the window and adds it, and onDestroy
 * removes it. In between, the touch listener and the click listener share the window's layout
 * params and the dragged state. The touch listener moves the window by rewriting wmParams. Its
 * return value decides whether a release still counts as a click. Bound clients reach the instance
 * through MsgBinder to hide or show the window.
 */
package com.obdatia.city.yb.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.obdatia.city.yb.R;
import com.obdatia.city.yb.activity.BrokeActivity;

public class FloatViewService extends Service {
		 
	    private WindowManager mWindowManager;  
	    private WindowManager.LayoutParams wmParams;    
	    private LinearLayout mFloatLayout;                                        
	    private ImageButton mFloatView;  

	    private final IBinder binder = new MsgBinder();
	    /**
	     * Clients that bind get this binder from onBind and call getService to reach this
	     * instance, for example to call hideTipView or showTipView.
	     */
	    public class MsgBinder extends Binder{
	        public FloatViewService getService(){
	            return FloatViewService.this;
	        }
	    }
	    public void onCreate() {
	        super.onCreate();
	        createFloatView();
	    }
	    private void createFloatView()  {
	        wmParams = new WindowManager.LayoutParams();
	        mWindowManager = (WindowManager)getApplication().getSystemService(Context.WINDOW_SERVICE);
	        // TYPE_SYSTEM_ALERT puts the layout in a window of its own above the app's activities,
	        // which is why the service's WindowManager hosts it rather than an activity.
	        wmParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
	        wmParams.format = PixelFormat.RGBA_8888;   
	        // FLAG_NOT_FOCUSABLE keeps the overlay from taking key focus, so key events still go
	        // to the window behind it.
	        wmParams.flags =  LayoutParams.FLAG_NOT_FOCUSABLE;
	        // With TOP|LEFT gravity, x and y are pixel offsets from the top-left corner, so the
	        // button starts at the left edge, 560 px down.
	        wmParams.gravity = Gravity.TOP|Gravity.LEFT;
	        wmParams.x = 0;
	        wmParams.y = 560;

	        wmParams.width = LayoutParams.WRAP_CONTENT;
	        wmParams.height = LayoutParams.WRAP_CONTENT;

	        LayoutInflater inflater = LayoutInflater.from(getApplication());
	        mFloatLayout = (LinearLayout) inflater.inflate(R.layout.alert_window_menu, null);	       
	        mWindowManager.addView(mFloatLayout, wmParams);
	        mFloatView = (ImageButton)mFloatLayout.findViewById(R.id.alert_window_imagebtn);
	        // Measuring with UNSPECIFIED specs fills in the measured sizes of the button, which
	        // the drag code reads to centre it.
	        mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0,
	                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
	                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

	        mFloatView.setOnTouchListener(new OnTouchListener() {
	        	// These values live as long as the listener and carry over between the events of
	        	// one gesture; ACTION_DOWN resets them.
	        	boolean dragged = false;
	        	float downX, downY;
	        	
	        	@SuppressLint("ClickableViewAccessibility")
	        	@Override
	        	public boolean onTouch(View v, MotionEvent event) {
	        		

	        		switch(event.getAction()) 
	        		{
	        		case MotionEvent.ACTION_DOWN:
	        			 mFloatView.setBackgroundResource(R.drawable.circle_cyan);
	        			 dragged = false;
	        			 downX = event.getRawX();
	        			 downY = event.getRawY();
	        			break;
	        		case MotionEvent.ACTION_MOVE:
	        			// a move within the touch slop is part of a tap, not a drag
	        			int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
	        			// The slop test applies only before a drag starts; once dragged is true,
	        			// even tiny moves keep following the finger.
	        			if (!dragged && Math.abs(event.getRawX() - downX) < slop && Math.abs(event.getRawY() - downY) < slop) {
	        				break;
	        			}
	        			dragged = true;
		        		// This centres the button under the finger and lifts it a further 75 px:
		        		// rawX 300, rawY 800 and a 100×100 button give x 250 and y 675.
		        		wmParams.x = (int) event.getRawX() - mFloatView.getMeasuredWidth()/2 ;
		        		wmParams.y = (int) event.getRawY() - mFloatView.getMeasuredHeight()/2 -75;
	        			mWindowManager.updateViewLayout(mFloatLayout, wmParams);
	        			break;

	        		case MotionEvent.ACTION_UP:
	        				 mFloatView.setBackgroundResource(R.drawable.circle_red);
	        			break;
	        		default:
	        			return false;
	        		}
	        		// a drag consumes the release so it does not count as a click
	        		return dragged;
	        	}
	        	});
	        
	        mFloatView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(FloatViewService.this, BrokeActivity.class);
					// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
					// Service context rather than from an activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			});
	    }
	    
	    
	    public void onDestroy() {
	        super.onDestroy();
	        // The layout is removed only if it was created, so onDestroy does nothing to the
	        // window manager when createFloatView never got that far.
	        if(mFloatLayout != null)
					    {
					        mWindowManager.removeView(mFloatLayout);
					    }


	    }

	    /**
	     * GONE hides the button but keeps the window attached; showTipView makes it VISIBLE again,
	     * and both do nothing before the layout exists.
	     */
	    public void hideTipView() {
	        if(mFloatLayout != null) {
	            mFloatLayout.setVisibility(View.GONE);
	        }
	    }

	    public void showTipView() {
	        if(mFloatLayout != null) {
	            mFloatLayout.setVisibility(View.VISIBLE);
	        }
	    }
	    
	    @Override
	    public IBinder onBind(Intent intent) {

	        return binder;
	    }

	}
