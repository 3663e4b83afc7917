package com.zenretia.gtmusic.data;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadsContractTest {
	@Test
	public void statusTextsComeFromTheAppStrings() {
		Resources r = RuntimeEnvironment.getApplication().getResources();
		assertEquals("Server error", DownloadsContract.getDownloadStatusString(r, 503));
		assertEquals("Bad request", DownloadsContract.getDownloadStatusString(r, 400));
		assertEquals("Canceled", DownloadsContract.getDownloadStatusString(r, 490));
		assertEquals("HTTP data error", DownloadsContract.getDownloadStatusString(r, 495));
		assertEquals("Fatal Error", DownloadsContract.getDownloadStatusString(r, 404));
	}
}
