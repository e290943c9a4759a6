package com.talrivio.consumer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.talrivio.consumer.model.SearchLocation;
import com.talrivio.jsonclassnames.FavouriteItem;
import com.talrivio.stubserver.StubServer;
import com.talrivio.utils.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Job 3: the drop search, as the tracking screen opens it, against the stand-in server's place APIs. */
@RunWith(RobolectricTestRunner.class)
public class SearchLocationActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        AppConfig.mapsApiUrl = server.getUrl();
        AppConfig.mapsUrl = server.getUrl();
        AppConfig.primaryUrl = server.getUrl();
        // The city, its service area and its cached popular places, as the start-up config leaves them.
        RuntimeEnvironment.getApplication().getSharedPreferences("TFSCustomerApp", 0).edit()
                .putString("CITY", "Nandipur")
                .putString("POLYGON", "[{\"city\":\"Nandipur\",\"polygon\":[{\"latitude\":19.21,\"longitude\":74.66},"
                        + "{\"latitude\":19.2,\"longitude\":74.79},{\"latitude\":19.13,\"longitude\":74.83},"
                        + "{\"latitude\":19.02,\"longitude\":74.81},{\"latitude\":18.98,\"longitude\":74.72},"
                        + "{\"latitude\":19.0,\"longitude\":74.6},{\"latitude\":19.08,\"longitude\":74.56},"
                        + "{\"latitude\":19.17,\"longitude\":74.58}]}]")
                .putString("city_favourite", "[[\"Nandipur\",\"Central Bus Stand\",19.095,74.719,\"bus\"]]")
                .commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void typedPlaceIsPickedAndReturnedAsDropLocation() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchLocationActivity.class);
        intent.putExtra("PICKUP_LOCATION", new SearchLocation(19.1, 74.7));
        ActivityController<SearchLocationActivity> controller = Robolectric.buildActivity(SearchLocationActivity.class, intent).setup();
        SearchLocationActivity activity = controller.get();
        ListView results = (ListView) activity.findViewById(R.id.lv_search_location);

        ((EditText) activity.findViewById(R.id.et_search)).setText("Shivaji Chowk");
        int row = waitForRow(results, "Shivaji Chowk");
        results.performItemClick(null, row, 0);
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        FavouriteItem drop = shadowOf(activity).getResultIntent().getParcelableExtra("DROP_LOCATION");
        assertEquals(19.105, drop.getLatitude(), 1e-6);
        assertEquals(74.705, drop.getLongitude(), 1e-6);
    }

    /** Waits for the autocomplete answer and gives the position of the first row starting with the text. */
    private static int waitForRow(ListView list, String text) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ListAdapter adapter = list.getAdapter();
            for (int row = 0; adapter != null && row < adapter.getCount(); row++) {
                FavouriteItem item = (FavouriteItem) adapter.getItem(row);
                if (item.title != null && item.title.startsWith(text) && item.list_item_type == -1) {
                    return row;
                }
            }
            Thread.sleep(25);
        }
        throw new AssertionError("no search result starting with " + text);
    }
}
