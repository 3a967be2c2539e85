/*
 * Opens a picture set found by search in HxGalleryActivity and checks that the position counter
 * and caption follow the selected picture.
 */
package com.obdatia.city.yb.reading;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.obdatia.city.yb.HxGallery;
import com.obdatia.city.yb.R;
import com.obdatia.city.yb.activity.HxGalleryActivity;

import org.junit.Test;

/**
 * A picture set opened from a list, paged one picture at a time.
 */
public class PictureSetTest extends ReadingTestCase {

	@Test
	public void aPictureSetShowsEachPictureWithItsPositionAndCaption() {
		final HxGalleryActivity pictures = open(HxGalleryActivity.class, tapFirstFound("合江门", HxGalleryActivity.class));
		final TextView position = (TextView) pictures.findViewById(R.id.current_pos);
		TextView caption = (TextView) pictures.findViewById(R.id.show_description);
		// The counter is one-based out of the set's four pictures.
		assertEquals("1/4", position.getText().toString());
		assertEquals("组图：合江门的清晨 1", caption.getText().toString());

		((HxGallery) pictures.findViewById(R.id.hxgallery)).setSelection(2);
		waitFor(new Condition() {
			public boolean holds() {
				return "3/4".equals(position.getText().toString());
			}
		});
		assertEquals("组图：合江门的清晨 3", caption.getText().toString());
	}
}
