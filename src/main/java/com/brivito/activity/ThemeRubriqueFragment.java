/*
 * Builds a full-screen list of ThemeRubrique.listAll and hands the tapped entry to the hosting
 * activity, which runs the search. onAttach stores the activity as activitySwitcher, and the click
 * listener, the menu handler and onArrive all call through it, so onAttach must have run before
 * any of them. Each resume calls onArrive, which sets the action bar title, enables up navigation
 * and records a tracking action. The lineClicked flag, cleared again by a delayed task, stops
 * quick repeat taps from starting a second search.
 */
package com.brivito.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.brivito.ApplicationCx;
import com.brivito.R;
import com.brivito.adapter.ThemeRubriqueAdapter;
import com.brivito.data.FragmentScreen;
import com.brivito.data.ThemeRubrique;
import com.brivito.model.ZSimpleBean;
import com.brivito.traking.DefAction;
import com.brivito.traking.model.Action;

/**
 * "Plus de catégories": the list of all themes. A tap searches the theme around the user.
 */
public class ThemeRubriqueFragment extends Fragment implements IFragCollaborator {

	final String TAG = "ThemeRubriqueFragment";

	IFragmentListener activitySwitcher;

	View view;

	// to prevent double search
	boolean lineClicked = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Padding is 10 dp turned into pixels: at density 2.0 it is 20 px, and at 1.5 it is 15 px.
		float density = getResources().getDisplayMetrics().density;
		int pad = (int) (10 * density);

		// Opaque and clickable, so the screen underneath neither shows nor gets the touches.
		FrameLayout root = new FrameLayout(getActivity());
		root.setBackgroundColor(getResources().getColor(android.R.color.background_light));
		root.setClickable(true);

		ListView listV = new ListView(getActivity());
		// The rows have their own top/middle/bottom backgrounds, so no divider is drawn.
		listV.setDivider(null);
		listV.setDividerHeight(0);
		listV.setPadding(pad, pad, pad, pad);
		// Rows can scroll through the padded area instead of being cut off at its edge.
		listV.setClipToPadding(false);
		listV.setAdapter(new ThemeRubriqueAdapter(getActivity(), ThemeRubrique.listAll));
		listV.setOnItemClickListener(itemClickListener);
		root.addView(listV, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		view = root;
		return view;
	}

	private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// For 200 ms after a tap, further taps are ignored.
			if (position >= 0 && !lineClicked) {
				lineClicked = true;
				// The adapter's items must be ZSimpleBean, or this cast throws ClassCastException.
				ZSimpleBean bean = (ZSimpleBean) parent.getItemAtPosition(position);
				activitySwitcher.searchFromTheme(bean);

				// The Handler binds to the thread of the click, the UI thread, so the reset runs
				// on the same thread that reads lineClicked.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						lineClicked = false;
					}
				}, 200);
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement IFragmentListener fails here, at attach time, rather
			// than at its first use.
			activitySwitcher = (IFragmentListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement IfragmentSwitcher");
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up button is handled only when the host says this fragment owns the menu; otherwise
		// the item falls through to the default handling.
		if (activitySwitcher.shouldHandleMenu(this) && item.getItemId() == android.R.id.home) {
			activitySwitcher.back();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Title, up arrow and tracking are set again each time the fragment returns to the
		// foreground, not only the first time.
		onArrive();
	}

	@Override
	public CMessage onBackPressedEvent() {
		return null;
	}

	@Override
	public CMessage onArrive() {
		// Any custom action bar view is turned off so that the plain title shows.
		getActivity().getActionBar().setDisplayShowCustomEnabled(false);
		getActivity().getActionBar().setDisplayShowTitleEnabled(true);
		getActivity().getActionBar().setTitle(R.string.bt_plus_de_cat);
		activitySwitcher.upAble(true);

		// Action stamps the current time when it is built, so each resume logs a separate timed
		// event.
		Action trackAc = new Action(DefAction.type.viewDisplayed.name(), DefAction.value.categoriesView.name());
		((ApplicationCx) getActivity().getApplication()).getTraker().track(trackAc);
		return null;
	}

	@Override
	public FragmentScreen getScreenName() {
		return FragmentScreen.PROXIMIY_THEME;
	}
}
