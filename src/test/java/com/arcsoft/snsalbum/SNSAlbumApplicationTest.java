/*
 * Checks the app's selection of photos for the creator: a whole SceneCluster is selected, the
 * selection is grouped by time taken, and the changed flag drops after grouping and comes back
 * with edits, but not with restoring a copy taken after grouping.
 */
package com.arcsoft.snsalbum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.arcsoft.snsalbum.common.Config;
import com.arcsoft.snsalbum.creator.base.ImageInfo;
import com.arcsoft.snsalbum.creator.base.SceneCluster;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The application that the manifest names: the creator's photo selection.
 */
@RunWith(RobolectricTestRunner.class)
public class SNSAlbumApplicationTest {

	@Test
	public void selectedPhotosAreGroupedByEvent() {
		SNSAlbumApplication app = (SNSAlbumApplication) RuntimeEnvironment.getApplication();
		// Set before grouping; burst is taken 2 seconds after a and falls into a's group, while
		// later is an hour on.
		Config.Instance().setIgnoreBurstShootPhoto(true);
		ImageInfo a = photo(1, 0), burst = photo(2, 2000), later = photo(3, 3600000);
		SceneCluster event = new SceneCluster();
		event.addItem(later);
		event.addItem(a);
		event.addItem(burst);

		// the event screen selects a whole event, then empties its own copy
		app.selectPhotos(event);
		// The count stays 3, so the app keeps its own copy of the cluster's items.
		event.clearAll();
		assertEquals(3, app.selectedPhotosCount());
		assertTrue(app.isSelectedPhotosChanged());

		app.groupSelectedPhotos();
		List<List<ImageInfo>> groups = app.getSelectedGroups();
		assertEquals(2, groups.size());
		assertEquals(2, groups.get(0).size());
		assertTrue(groups.get(0).contains(a) && groups.get(0).contains(burst));
		assertEquals(later, groups.get(1).get(0));
		assertFalse(app.isSelectedPhotosChanged());

		// unselecting changes the selection; a cancelled edit puts the snapshot back unchanged
		SceneCluster snapshot = app.cloneSelectedCluster();
		app.unSelectPhoto(later);
		assertFalse(app.isPhotoSelected(later));
		assertTrue(app.isSelectedPhotosChanged());
		app.clearSelectedPhotos();
		// Restoring the snapshot after clearing gives back the selection that was grouped, so the
		// changed flag stays false and the groups remain.
		app.selectPhotos(snapshot);
		assertFalse(app.isSelectedPhotosChanged());
		assertFalse(app.isSelectedGroupsEmpty());
	}

	private static ImageInfo photo(int id, long offset) {
		ImageInfo info = new ImageInfo();
		info.id = id;
		info.filename = "/photos/" + id + ".jpg";
		// Offsets are in ms from a common base, and dateInMs matches dateTaken.
		info.dateTaken = 1000000 + offset;
		info.dateInMs = info.dateTaken;
		return info;
	}
}
