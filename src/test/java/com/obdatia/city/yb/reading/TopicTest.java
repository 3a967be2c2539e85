/*
 * Tests a topic screen: the topic title and description, one child of ll_main per section, each
 * with a label and its own article ListView, and a row of section-name labels. The first test
 * reaches topic 1 through search; the second opens topic 2 directly with the string extras "0"
 * (id) and "1" (title) that SpecialNewsActivity reads.
 */
package com.obdatia.city.yb.reading;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obdatia.city.yb.R;
import com.obdatia.city.yb.activity.NewsDetailActivity;
import com.obdatia.city.yb.activity.SpecialNewsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * A topic opened from a list: its sections, each with its articles, and their names as labels.
 */
public class TopicTest extends ReadingTestCase {

	@Test
	public void aTopicListsItsSectionsAndTheirArticles() {
		final SpecialNewsActivity topic = open(SpecialNewsActivity.class, tapFirstFound("城市建设专题", SpecialNewsActivity.class));
		final LinearLayout sections = (LinearLayout) topic.findViewById(R.id.ll_main);
		waitFor(new Condition() {
			public boolean holds() {
				// Sections are added only once the topic's answer arrives.
				return sections.getChildCount() > 0;
			}
		});
		assertEquals("宜宾城市建设专题上线", ((TextView) topic.findViewById(R.id.gTitle)).getText().toString());
		assertEquals("城市规划、交通建设一网打尽", ((TextView) topic.findViewById(R.id.special_title)).getText().toString());
		assertEquals(2, sections.getChildCount());
		// A section's label shows its one-based position, the section count, and its name.
		assertEquals("2/2   交通建设", ((TextView) sections.getChildAt(1).findViewById(R.id.tv_label)).getText().toString());
		// Child 1 of ll_label1 is the second section's name label, and it must be visible.
		TextView label = (TextView) ((LinearLayout) topic.findViewById(R.id.ll_label1)).getChildAt(1);
		assertEquals("交通建设", label.getText().toString());
		assertEquals(View.VISIBLE, label.getVisibility());

		ListView articles = (ListView) sections.getChildAt(1).findViewById(R.id.news_list);
		assertEquals(4, articles.getAdapter().getCount());
		// the first and the last article of the section open
		articles.performItemClick(articles.getAdapter().getView(0, null, articles), 0, 0);
		assertEquals(4L, nextStarted(NewsDetailActivity.class).getLongExtra("newsid", 0));
		articles.performItemClick(articles.getAdapter().getView(3, null, articles), 3, 3);
		assertEquals(34L, nextStarted(NewsDetailActivity.class).getLongExtra("newsid", 0));
	}

	@Test
	public void aTopicInASectionOpensThatTopic() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpecialNewsActivity.class);
		// The id goes in as a String; the topic opened below is checked with a String id too.
		intent.putExtra("0", "2");
		intent.putExtra("1", "长江文化节专题");
		SpecialNewsActivity topic = open(SpecialNewsActivity.class, intent);
		final LinearLayout sections = (LinearLayout) topic.findViewById(R.id.ll_main);
		waitFor(new Condition() {
			public boolean holds() {
				// Topic 2 has five sections, so index 4 is the last one.
				return sections.getChildCount() == 5;
			}
		});
		// the last section's second item is the city building topic
		ListView items = (ListView) sections.getChildAt(4).findViewById(R.id.news_list);
		items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1);
		Intent opened = nextStarted(SpecialNewsActivity.class);
		// A topic listed inside a section opens SpecialNewsActivity again with that topic's id and
		// title as the same extras.
		assertEquals("1", opened.getSerializableExtra("0"));
		assertEquals("宜宾城市建设专题上线", opened.getSerializableExtra("1"));
	}
}
