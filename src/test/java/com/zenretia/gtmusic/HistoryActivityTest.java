package com.zenretia.gtmusic;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenretia.gtmusic.data.HistoryContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {
	@Test
	public void listsTheHistoryRows() {
		ContentValues row = new ContentValues();
		row.put("song", "稻香");
		row.put("artist", "周杰伦");
		row.put("album", "魔杰座");
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		resolver.delete(HistoryContract.CONTENT_URI, null, null);
		resolver.insert(HistoryContract.CONTENT_URI, row);

		HistoryActivity activity = Robolectric.setupActivity(HistoryActivity.class);
		ShadowLooper.idleMainLooper();
		ListView list = activity.getListView();
		assertEquals(1, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("稻香", ((TextView) first.findViewById(R.id.Song)).getText().toString());
		assertEquals("周杰伦", ((TextView) first.findViewById(R.id.Artist)).getText().toString());
		assertEquals("魔杰座", ((TextView) first.findViewById(R.id.Album)).getText().toString());
		assertEquals("History", ((TextView) activity.findViewById(R.id.ViewTitle)).getText().toString());
	}
}
