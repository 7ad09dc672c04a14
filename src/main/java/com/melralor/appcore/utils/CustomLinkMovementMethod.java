/*
 * Keeps one shared instance for every TextView, while the activity it starts links from is held
 * weakly and replaced on each getInstance call, so the latest caller's activity is the one used.
 * Only a finger release over a link, with that activity still alive and not finishing, is handled
 * here; anything else goes to the default link handling.
 */
package com.melralor.appcore.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import com.melralor.appcore.R;

/**
 * Opens the links of a TextView from the given activity, and tells the user when no app can open
 * them instead of failing.
 */
public class CustomLinkMovementMethod extends LinkMovementMethod {

	private static CustomLinkMovementMethod linkMovementMethod = new CustomLinkMovementMethod();
	/**
	 * Starts empty, so touches before the first getInstance call fall through to the default
	 * handling.
	 */
	private static WeakReference<Activity> activityReference = new WeakReference<>(null);

	public static CustomLinkMovementMethod getInstance(Activity currentActivity) {
		activityReference = new WeakReference<>(currentActivity);
		return linkMovementMethod;
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		Activity activity = activityReference.get();
		if (event.getAction() == MotionEvent.ACTION_UP && activity != null && !activity.isFinishing()) {
			// Turns the touch into layout coordinates by removing padding and adding scroll; a
			// touch at x 50 with left padding 10 and scroll 0 gives 40.
			int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
			int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
			Layout layout = widget.getLayout();
			if (layout != null) {
				int line = layout.getLineForVertical(y);
				int offset = layout.getOffsetForHorizontal(line, x);
				// A zero-width range at the offset finds the spans covering that character; when
				// several match, only the first is opened.
				URLSpan[] links = buffer.getSpans(offset, offset, URLSpan.class);
				if (links.length != 0) {
					try {
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(links[0].getURL())));
					} catch (ActivityNotFoundException e) {
						Toast.makeText(activity, activity.getString(R.string.defaultError), Toast.LENGTH_SHORT).show();
					}
					// The event is consumed even when no app could open the link, so the default
					// handler does not act on it again.
					return true;
				}
			}
		}
		return super.onTouchEvent(widget, buffer, event);
	}
}
