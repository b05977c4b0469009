/*
 * Opens the map of complex STATION in DefaultMapActivity after downloading group GROUP from a
 * locally started Backend, then checks the complex drawer's information page and the retry from an
 * error page. Setup waits until the container's complex information model is loaded, so both tests
 * start with the information already on screen.
 */
package com.naver.sally.view;

import static com.naver.sally.Steps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.naver.sally.activity.DefaultMapActivity;
import com.naver.sally.data.ChunkDataManager;
import com.naver.sally.model.ErrorModel;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.Backend;
import device.GLRecorder;
import jp.linecorp.LINEMAPS.dev.R;

/** The map screen of a complex as DefaultMapActivity builds it, with its data from the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GLRecorder.ShadowSurface.class)
public class MapContainerViewTest {
	/**
	 * STATION's id begins with GROUP's digits; setup downloads GROUP and opens STATION.
	 */
	private static final String GROUP = "392001001001";
	private static final String STATION = "392001001001001";

	private MapContainerView fContainer;

	@Before
	public void openMapOfTheStation() throws Exception {
		Backend.start(new File("."));
		ChunkDataManager data = ChunkDataManager.getInstance();
		// Done before the activity is built, and the activity is given only the complex id in its
		// "complexId" extra.
		data.downloadGroupData(data.getMetadata(), GROUP, null);
		// Robolectric's setup() drives the activity through create, start, postCreate, resume and
		// visible, so its views exist when get() returns.
		DefaultMapActivity map = Robolectric.buildActivity(DefaultMapActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DefaultMapActivity.class).putExtra("complexId", STATION)).setup().get();
		// Relies on the MapContainerView being the first child of the content frame; any other
		// layout root makes this cast throw.
		fContainer = (MapContainerView) ((ViewGroup) map.findViewById(android.R.id.content)).getChildAt(0);
		// The group and the complex's information load on other threads.
		until(() -> fContainer.getCurrentComplexInfoModel() != null);
	}

	@Test
	public void complexInformationOpensTheDrawerOnItsPage() {
		// The loaded information opens the complex layer with the Info tab selected, and the title
		// comes from the complex's downloaded data.
		assertTrue(fContainer.isComplexLayerOpen());
		assertTrue(fContainer.findViewById(R.id.Button_map_container_TabInfo).isSelected());
		TextView title = (TextView) fContainer.findViewById(R.id.TextView_ComplexView_display_title);
		assertTrue(title.isShown());
		assertEquals("Sakura Station", title.getText().toString());
	}

	@Test
	public void errorPageRetriesTheComplexInformation() {
		// An ErrorModel for the map's recent zone replaces the information, which clears the
		// current model, as the next assertion checks.
		fContainer.setInfoData(new ErrorModel(), fContainer.getMapView().getModel().getRecentZone(), STATION);
		assertNull(fContainer.getCurrentComplexInfoModel());

		// The assertions right after the click do not wait, so the retry is expected to reload the
		// information on this thread.
		fContainer.findViewById(R.id.retry).performClick();

		assertEquals(STATION, fContainer.getCurrentComplexInfoModel().complex_id);
		// A ComplexView back as the page's first child shows that the error page was replaced.
		assertTrue(((ViewGroup) fContainer.findViewById(R.id.FrameLayout_map_container_ComplexPage)).getChildAt(0) instanceof ComplexView);
	}
}
