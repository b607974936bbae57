/*
 * Reads a place from JSON shaped as the server sends it, using the app's own Jackson mapper, and
 * checks the opening-day helpers built on that place. The first test maps a full place that also
 * carries an extra key, which the mapper has to accept without failing. It then traces the two
 * opening-time entries into per-day strings. The second test gives an empty opening-time list and
 * expects null or empty results.
 */
package com.brivito.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.brivito.data.DataUtils;
import com.brivito.task.Util;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A place as the server sends it, read by the app's own mapper and turned into opening days. */
@RunWith(RobolectricTestRunner.class)
public class PlaceMappingTest {

	/**
	 * The place sits inside a place wrapper. Its opening times give days 1 and 2 a midday range,
	 * and day 2 an evening range as well.
	 */
	static final String PLACE = "{\"place\":{\"place_id\":12,\"name\":\"Chez Marcel\",\"place_type_id\":\"RES\","
			+ "\"wgslat\":45.76,\"wgslon\":4.83,\"rating\":4.5,\"nb_reviews\":3,\"has_menu\":true,\"unknown_key\":1,"
			+ "\"opening_times\":[{\"days\":[1,2],\"hour_begin\":\"12:00\",\"hour_end\":\"14:00\"},"
			+ "{\"days\":[2],\"hour_begin\":\"19:00\",\"hour_end\":\"22:00\"}],"
			+ "\"closed_period\":[{\"label\":\"Août\",\"comment\":\"\",\"days\":[]}],"
			+ "\"additional_characteristics\":[{\"family_code\":\"SER\",\"family_label\":\"Services\","
			+ "\"characteristics\":[{\"code\":\"TER\",\"label\":\"Terrasse\"}]}]}}";

	@Test
	public void placeJsonMapsToOpeningDaysPeriodsAndCharacteristics() throws Exception {
		Place place = Util.buildJsonMapper().readValue(PLACE, OnePlaceResult.class).getPlace();

		assertEquals(12, place.getPlace_id().intValue());
		assertEquals(4.5f, place.getRating().floatValue(), 0f);
		// The JSON has no distance, and getDistanceTo gives -1 in that case.
		assertEquals(-1, place.getDistanceTo());
		assertEquals("Août", place.getClosed_period().get(0).getLabel());
		assertEquals("Terrasse", place.getAdditional_characteristics().get(0).getCharacteristics().get(0).getLabel());

		// Seven entries, indexed by day number from 0. Day 0 has no hours and gets an empty
		// string. Day 1 gets the midday range. Day 2 joins its two ranges with "et", in the order
		// they appear.
		ArrayList<String> days = DataUtils.getOpenDays(place);
		assertEquals(7, days.size());
		assertEquals("", days.get(0));
		assertEquals("12:00 - 14:00", days.get(1));
		assertEquals("12:00 - 14:00 et 19:00 - 22:00", days.get(2));
		// Only days that have hours are listed, each prefixed with its day name.
		assertEquals("[Lundi : 12:00 - 14:00, Mardi : 12:00 - 14:00 et 19:00 - 22:00]",
				DataUtils.getOpenDaysByDaysOpen(place).toString());
	}

	@Test
	public void placeWithoutOpeningTimesHasNoOpenDays() throws Exception {
		// The bare Place is read here, without the wrapper.
		Place place = Util.buildJsonMapper().readValue("{\"place_id\":3,\"opening_times\":[]}", Place.class);
		// An empty list gives null from both per-day helpers but an empty list from
		// getOpenDaysByDaysOpen, so callers meet both shapes.
		assertNull(DataUtils.getOpenDays(place));
		assertNull(DataUtils.getOpenToday(place));
		assertEquals(0, DataUtils.getOpenDaysByDaysOpen(place).size());
	}
}
