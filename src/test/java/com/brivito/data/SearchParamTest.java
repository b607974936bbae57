/*
 * Checks how SearchParam turns what the user picked or typed, plus the sort and filters stored
 * through UConfig, into the what, keyword, where and sort arguments. The first test stores a price
 * filter, an open-today filter and a sort, and expects them to be appended after a picked value.
 * The second turns autocomplete off so both fields count as typed text. It then shows that the
 * current-location label gives a place only once a zone search with a box is set. The last test
 * checks the age buckets for review dates.
 */
package com.brivito.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.brivito.preference.KeyPref;
import com.brivito.preference.UConfig;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The search arguments built from what the user typed and the stored sort and filters. */
@RunWith(RobolectricTestRunner.class)
public class SearchParamTest {

	Context context = RuntimeEnvironment.getApplication();

	@Test
	public void pickedWhatKeepsItsValueAndStoredFiltersFollowIt() {
		UConfig.setUserInfo(context, KeyPref.KEY_USER_FILTRE_PRIX, "2");
		UConfig.setUserInfo(context, KeyPref.KEY_USER_FILTRE_OPEN_TODAY, "open:today");
		UConfig.setUserInfo(context, KeyPref.KEY_USER_TRI_PAR, TriMainPref.NOTE);
		SearchParam param = new SearchParam("theme:RES", "Restaurant", "city:69123", "Lyon");
		param.setContext(context);

		// The picked value comes first, then the terms taken from the stored filters, all joined
		// by commas.
		assertEquals("theme:RES,tree:the.RES-fac.PRI-fac.PR2,open:today", param.getQuoiForSearch());
		// A picked value gives no keyword at all.
		assertNull(param.getKeywordForSearch());
		assertEquals("city:69123", param.getOuForSearch());
		assertEquals("rating_review|DESC", param.getSortForSearch());
	}

	@Test
	public void typedTextBecomesKeywordsAndZoneWinsOverPlace() {
		SearchParam param = new SearchParam(null, "pizza", null, "Croix-Rousse");
		param.setContext(context);
		// With autocomplete off, both fields are treated as free text rather than as picked
		// values.
		param.setQuoiAutocomplete(false);
		param.setOuAutocomplete(false);

		// With no picked value and no stored filter or sort, the what and sort arguments come back
		// as empty strings, not null. The typed text becomes the keyword.
		assertEquals("", param.getQuoiForSearch());
		assertEquals("pizza", param.getKeywordForSearch());
		assertEquals("keyword:Croix-Rousse", param.getOuForSearch());
		assertEquals("", param.getSortForSearch());

		// The current-location label alone gives a null place. A zone search with coordinates set
		// gives a geo box, with the four values in the order they were passed.
		param.setOuLabel(param.LIEU_ACTUEL);
		assertNull(param.getOuForSearch());
		param.setSearchInZone(true);
		param.setGeoCoord(45.8, 4.8, 45.7, 4.9);
		assertEquals("geo_box:45.8|4.8|45.7|4.9", param.getOuForSearch());
	}

	@Test
	public void reviewAgeFallsInItsBucket() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// One day in milliseconds is 86,400,000. The long suffix keeps 400 * day at 34,560,000,000
		// from overflowing int.
		long day = 24 * 60 * 60 * 1000L;
		// Now falls in the week bucket, 40 days back in the one-month bucket and 400 days back in
		// the one-year bucket.
		assertEquals("Cette semaine", ReviewDateAgo.getDateAgo(format.format(new Date())));
		assertEquals("Il y a 1 mois", ReviewDateAgo.getDateAgo(format.format(new Date(System.currentTimeMillis() - 40 * day))));
		assertEquals("Il y a 1 an", ReviewDateAgo.getDateAgo(format.format(new Date(System.currentTimeMillis() - 400 * day))));
	}
}
