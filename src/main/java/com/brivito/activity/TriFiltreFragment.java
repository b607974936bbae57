/*
 * Presents a sort-and-filter screen for a search, made of selectable views in four groups: three
 * sort choices, five price levels, an "open today" toggle and five outing types. When the view is
 * built, the current choices are read from user preferences through UConfig. Every click writes
 * the new choice straight back, and clicking the choice that is already selected stores null
 * instead. The host activity, cast to IFragmentListener in onAttach, receives back navigation and
 * the search request, which carries the SearchParam taken from the arguments in onCreate. onResume
 * calls onArrive, which resets the action bar, refreshes the menu and logs a view event.
 */
package com.brivito.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.brivito.ApplicationCx;
import com.brivito.R;
import com.brivito.data.FragmentScreen;
import com.brivito.data.SearchParam;
import com.brivito.preference.KeyPref;
import com.brivito.preference.UConfig;
import com.brivito.traking.DefAction;
import com.brivito.traking.model.Action;

public class TriFiltreFragment extends Fragment implements IFragCollaborator {

	final String TAG = "TriFiltreFragment";
	/**
	 * Set in onAttach; every menu, back, search and up call goes through it, so those calls assume
	 * the fragment is attached to an activity.
	 */
	IFragmentListener activitySwitcher;
	/**
	 * Passed to searchRefresh as received; this class never writes into it, and the choices made
	 * on this screen go only to preferences.
	 */
	SearchParam searchParam;
	/**
	 * Root inflated in onCreateView; initTriFiltre looks up every control under it, so it must be
	 * assigned before that call.
	 */
	View triFiltreView;

	/**
	 * onCreateView n'est appelé que si le fragement devient visible à l'user
	 * */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getArguments is null when the fragment was created without setArguments; in that case a
		// new SearchParam is built, so the field is set on both paths.
		final Bundle bundle = this.getArguments();
		if (bundle != null) {
			// Entrée normale
			searchParam = (SearchParam) bundle.get("search_param");

		} else {
			// pas d'arguments : parametres de recherche vides
			searchParam = new SearchParam();
		}

		// Without this the framework does not call onCreateOptionsMenu or onOptionsItemSelected
		// for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		triFiltreView = inflater.inflate(R.layout.fragment_trifiltre, container, false);

		// Runs on every view creation, so selection state is re-read from preferences and the
		// listeners are bound to the new views each time.
		initTriFiltre();

		return triFiltreView;
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		try {
			// Fails fast when the host does not implement the interface, rethrowing with a message
			// that names the activity.
			activitySwitcher = (IFragmentListener) activity;
		} catch (final ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement IfragmentSwitcher");
		}

	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		// The menu is inflated only when the activity agrees; the super call runs in either case.
		if (activitySwitcher.shouldHandleMenu(this)) {
			inflater.inflate(R.menu.menu_trifiltre, menu);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// The action bar up button, enabled by upAble(true) in onArrive, goes back through the
		// activity rather than being handled here.
		case android.R.id.home:
			activitySwitcher.back();
			break;
		case R.id.menu_tri_search:
			launchSearch();
			break;
		default:
			break;
		}
		// Every item is reported as handled, including ids not listed above, so the menu dispatch
		// does not continue past this fragment.
		return true;
	}

	private void updateTriFiltreMenuIcon() {
	}

	@Override
	public void onResume() {
		super.onResume();
		// onArrive runs on every resume, so the title, up button, menu refresh and tracking event
		// repeat each time the screen comes to the front.
		onArrive();

	}

	private void launchSearch() {
		// Hands the SearchParam received at creation to the activity; both the menu search item
		// and the filter button end up here.
		activitySwitcher.searchRefresh(searchParam);
	}

	private void initTriFiltre() {

		final View triPertinenceV = triFiltreView.findViewById(R.id.tri_pertinence);
		final View triDistanceV = triFiltreView.findViewById(R.id.tri_distance);
		final View triNoteV = triFiltreView.findViewById(R.id.tri_note);

		// Stored sort key; null means no sort is chosen, and a value other than the three known
		// keys leaves all three views unselected.
		final String prefTri = UConfig.getUserInfo(getActivity(), KeyPref.KEY_USER_TRI_PAR);
		if (prefTri != null) {

			if ("PERTINENCE".equals(prefTri)) {
				triPertinenceV.setSelected(true);
			} else if ("DISTANCE".equals(prefTri)) {
				triDistanceV.setSelected(true);
			} else if ("NOTE".equals(prefTri)) {
				triNoteV.setSelected(true);
			}

		}

		// Each group's click handlers share one toggle rule: clicking the selected view clears it
		// and stores null; otherwise the view selects itself, deselects its siblings and stores
		// its key. Since restore selects at most one view, at most one per group stays selected.
		// Example: with DISTANCE stored, tapping the note view selects it, clears distance and
		// pertinence, and stores "NOTE".
		triPertinenceV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {

				if (triPertinenceV.isSelected()) {
					triPertinenceV.setSelected(false);
					UConfig.setUserInfo(getActivity(), KeyPref.KEY_USER_TRI_PAR, null);
					updateTriFiltreMenuIcon();
				} else {
					triPertinenceV.setSelected(true);
					UConfig.setUserInfo(getActivity(), KeyPref.KEY_USER_TRI_PAR, "PERTINENCE");
					triNoteV.setSelected(false);
					triDistanceV.setSelected(false);
					updateTriFiltreMenuIcon();
				}

			}
		});
		triDistanceV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				if (triDistanceV.isSelected()) {
					triDistanceV.setSelected(false);
					UConfig.setUserInfo(getActivity(), KeyPref.KEY_USER_TRI_PAR, null);
					updateTriFiltreMenuIcon();
				} else {
					triDistanceV.setSelected(true);
					triNoteV.setSelected(false);
					triPertinenceV.setSelected(false);
					UConfig.setUserInfo(getActivity(), KeyPref.KEY_USER_TRI_PAR, "DISTANCE");
					updateTriFiltreMenuIcon();
				}

			}
		});
		triNoteV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				if (triNoteV.isSelected()) {
					triNoteV.setSelected(false);
					UConfig.setUserInfo(getActivity(), KeyPref.KEY_USER_TRI_PAR, null);
					updateTriFiltreMenuIcon();
				} else {
					triNoteV.setSelected(true);
					triPertinenceV.setSelected(false);
					triDistanceV.setSelected(false);
					UConfig.setUserInfo(getActivity(), KeyPref.KEY_USER_TRI_PAR, "NOTE");
					updateTriFiltreMenuIcon();
				}

			}
		});

		final View filtrePrix0V = triFiltreView.findViewById(R.id.filtre_prix_0);
		final View filtrePrix1V = triFiltreView.findViewById(R.id.filtre_prix_1);
		final View filtrePrix2V = triFiltreView.findViewById(R.id.filtre_prix_2);
		final View filtrePrix3V = triFiltreView.findViewById(R.id.filtre_prix_3);
		final View filtrePrix4V = triFiltreView.findViewById(R.id.filtre_prix_4);

		// Price level is stored as a string from "0" to "4", and each value matches one of the
		// five views above.
		final String filtrePrix = UConfig.getUserInfo(getActivity(), KeyPref.KEY_USER_FILTRE_PRIX);
		if (filtrePrix != null) {

			if ("0".equals(filtrePrix)) {
				filtrePrix0V.setSelected(true);
			} else if ("1".equals(filtrePrix)) {
				filtrePrix1V.setSelected(true);
			} else if ("2".equals(filtrePrix)) {
				filtrePrix2V.setSelected(true);
			} else if ("3".equals(filtrePrix)) {
				filtrePrix3V.setSelected(true);
			} else if ("4".equals(filtrePrix)) {
				filtrePrix4V.setSelected(true);
			}
		}

		// Same exclusive toggle as the sort group, applied over five price views, so each handler
		// must clear the other four.
		filtrePrix0V.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {

				if (filtrePrix0V.isSelected()) {
					filtrePrix0V.setSelected(false);
					UConfig.setUserInfo(getActivity(), KeyPref.KEY_USER_FILTRE_PRIX, null);
					updateTriFiltreMenuIcon();
				} else {
					filtrePrix0V.setSelected(true);
					filtrePrix1V.setSelected(false);
					filtrePrix2V.setSelected(false);
					filtrePrix3V.setSelected(false);
					filtrePrix4V.setSelected(false);
					UConfig.setUserInfo(getActivity(), KeyPref.KEY_USER_FILTRE_PRIX, "0");
					updateTriFiltreMenuIcon();
				}
			}
		});
		filtrePrix1V.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {

				if (filtrePrix1V.isSelected()) {
					filtrePrix1V.setSelected(false);
					UConfig.setUserInfo(getActivity(), KeyPref.KEY_USER_FILTRE_PRIX, null);
					updateTriFiltreMenuIcon();
				} else {
					filtrePrix1V.setSelected(true);
					filtrePrix0V.setSelected(false);
					filtrePrix2V.setSelected(false);
					filtrePrix3V.setSelected(false);
					filtrePrix4V.setSelected(false);
					UConfig.setUserInfo(getActivity(), KeyPref.KEY_USER_FILTRE_PRIX, "1");
					updateTriFiltreMenuIcon();
				}

			}
		});
		filtrePrix2V.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {

				if (filtrePrix2V.isSelected()) {
					filtrePrix2V.setSelected(false);
					UConfig.setUserInfo(getActivity(), KeyPref.KEY_USER_FILTRE_PRIX, null);
					updateTriFiltreMenuIcon();
				} else {
					filtrePrix2V.setSelected(true);
					filtrePrix0V.setSelected(false);
					filtrePrix1V.setSelected(false);
					filtrePrix3V.setSelected(false);
					filtrePrix4V.setSelected(false);
					UConfig.setUserInfo(getActivity(), KeyPref.KEY_USER_FILTRE_PRIX, "2");
					updateTriFiltreMenuIcon();
				}

			}
		});
		filtrePrix3V.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {

				if (filtrePrix3V.isSelected()) {
					filtrePrix3V.setSelected(false);
					UConfig.setUserInfo(getActivity(), KeyPref.KEY_USER_FILTRE_PRIX, null);
					updateTriFiltreMenuIcon();
				} else {
					filtrePrix3V.setSelected(true);
					filtrePrix0V.setSelected(false);
					filtrePrix1V.setSelected(false);
					filtrePrix2V.setSelected(false);
					filtrePrix4V.setSelected(false);
					UConfig.setUserInfo(getActivity(), KeyPref.KEY_USER_FILTRE_PRIX, "3");
					updateTriFiltreMenuIcon();
				}

			}
		});
		filtrePrix4V.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {

				if (filtrePrix4V.isSelected()) {
					filtrePrix4V.setSelected(false);
					UConfig.setUserInfo(getActivity(), KeyPref.KEY_USER_FILTRE_PRIX, null);
					updateTriFiltreMenuIcon();
				} else {
					filtrePrix4V.setSelected(true);
					filtrePrix0V.setSelected(false);
					filtrePrix1V.setSelected(false);
					filtrePrix2V.setSelected(false);
					filtrePrix3V.setSelected(false);
					UConfig.setUserInfo(getActivity(), KeyPref.KEY_USER_FILTRE_PRIX, "4");
					updateTriFiltreMenuIcon();
				}

			}
		});

		final View filtreOuvertNowV = triFiltreView.findViewById(R.id.filtre_ouvert_now);
		// Any non-null stored value marks the toggle as on, not only the exact string written
		// below.
		final String filtreOpenToday = UConfig.getUserInfo(getActivity(), KeyPref.KEY_USER_FILTRE_OPEN_TODAY);
		if (filtreOpenToday != null) {
			filtreOuvertNowV.setSelected(true);
		}
		filtreOuvertNowV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				// A single toggle with no siblings, so only its own state and its stored value
				// change.
				if (filtreOuvertNowV.isSelected()) {
					filtreOuvertNowV.setSelected(false);
					UConfig.setUserInfo(getActivity(), KeyPref.KEY_USER_FILTRE_OPEN_TODAY, null);
					updateTriFiltreMenuIcon();
				} else {
					filtreOuvertNowV.setSelected(true);

					// "open:today" is the value stored for the on state; the off state stores
					// null.
					UConfig.setUserInfo(getActivity(), KeyPref.KEY_USER_FILTRE_OPEN_TODAY, "open:today");
					updateTriFiltreMenuIcon();
				}

			}
		});

		final View tri_affaireV = triFiltreView.findViewById(R.id.tri_affaire);
		final View tri_amiV = triFiltreView.findViewById(R.id.tri_ami);
		final View tri_romantiqueV = triFiltreView.findViewById(R.id.tri_romantique);
		final View tri_familleV = triFiltreView.findViewById(R.id.tri_famille);
		final View tri_soloV = triFiltreView.findViewById(R.id.tri_solo);

		// The type codes AFF, FRI, COU, FAM and SOL map in order to the five views above; any
		// other value leaves none of them selected.
		final String filtreType = UConfig.getUserInfo(getActivity(), KeyPref.KEY_USER_FILTRE_TYPE);
		if (filtreType != null) {

			if ("AFF".equals(filtreType)) {
				tri_affaireV.setSelected(true);
			} else if ("FRI".equals(filtreType)) {
				tri_amiV.setSelected(true);
			} else if ("COU".equals(filtreType)) {
				tri_romantiqueV.setSelected(true);
			} else if ("FAM".equals(filtreType)) {
				tri_familleV.setSelected(true);
			} else if ("SOL".equals(filtreType)) {
				tri_soloV.setSelected(true);
			}
		}

		// Same exclusive toggle over the five type views; each handler stores its own code and
		// clears the other four.
		tri_affaireV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {

				if (tri_affaireV.isSelected()) {
					tri_affaireV.setSelected(false);
					UConfig.setUserInfo(getActivity(), KeyPref.KEY_USER_FILTRE_TYPE, null);
					updateTriFiltreMenuIcon();
				} else {
					tri_affaireV.setSelected(true);
					tri_amiV.setSelected(false);
					tri_romantiqueV.setSelected(false);
					tri_familleV.setSelected(false);
					tri_soloV.setSelected(false);
					UConfig.setUserInfo(getActivity(), KeyPref.KEY_USER_FILTRE_TYPE, "AFF");
					updateTriFiltreMenuIcon();
				}

			}
		});
		tri_amiV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {

				if (tri_amiV.isSelected()) {
					tri_amiV.setSelected(false);
					UConfig.setUserInfo(getActivity(), KeyPref.KEY_USER_FILTRE_TYPE, null);
					updateTriFiltreMenuIcon();
				} else {
					tri_amiV.setSelected(true);
					tri_affaireV.setSelected(false);
					tri_romantiqueV.setSelected(false);
					tri_familleV.setSelected(false);
					tri_soloV.setSelected(false);
					UConfig.setUserInfo(getActivity(), KeyPref.KEY_USER_FILTRE_TYPE, "FRI");
					updateTriFiltreMenuIcon();
				}

			}
		});
		tri_romantiqueV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {

				if (tri_romantiqueV.isSelected()) {
					tri_romantiqueV.setSelected(false);
					UConfig.setUserInfo(getActivity(), KeyPref.KEY_USER_FILTRE_TYPE, null);
					updateTriFiltreMenuIcon();
				} else {
					tri_romantiqueV.setSelected(true);
					tri_affaireV.setSelected(false);
					tri_amiV.setSelected(false);
					tri_familleV.setSelected(false);
					tri_soloV.setSelected(false);
					UConfig.setUserInfo(getActivity(), KeyPref.KEY_USER_FILTRE_TYPE, "COU");
					updateTriFiltreMenuIcon();
				}

			}
		});
		tri_familleV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {

				if (tri_familleV.isSelected()) {
					tri_familleV.setSelected(false);
					UConfig.setUserInfo(getActivity(), KeyPref.KEY_USER_FILTRE_TYPE, null);
					updateTriFiltreMenuIcon();
				} else {
					tri_familleV.setSelected(true);
					tri_affaireV.setSelected(false);
					tri_amiV.setSelected(false);
					tri_romantiqueV.setSelected(false);
					tri_soloV.setSelected(false);
					UConfig.setUserInfo(getActivity(), KeyPref.KEY_USER_FILTRE_TYPE, "FAM");
					updateTriFiltreMenuIcon();
				}

			}
		});
		tri_soloV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {

				if (tri_soloV.isSelected()) {
					tri_soloV.setSelected(false);
					UConfig.setUserInfo(getActivity(), KeyPref.KEY_USER_FILTRE_TYPE, null);
					updateTriFiltreMenuIcon();
				} else {
					tri_soloV.setSelected(true);
					tri_affaireV.setSelected(false);
					tri_amiV.setSelected(false);
					tri_romantiqueV.setSelected(false);
					tri_familleV.setSelected(false);
					UConfig.setUserInfo(getActivity(), KeyPref.KEY_USER_FILTRE_TYPE, "SOL");
					updateTriFiltreMenuIcon();
				}
			}
		});

		// A second entry to launchSearch next to the menu search item; the button does no other
		// work.
		final View btFilter = triFiltreView.findViewById(R.id.do_filtrer_bt);
		btFilter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View view) {
				launchSearch();
			}
		});
	}

	@Override
	public CMessage onBackPressedEvent() {
		return null;
	}

	@Override
	public CMessage onArrive() {
		// Forces onCreateOptionsMenu to run again, so shouldHandleMenu is asked afresh each time
		// this screen becomes current.
		getActivity().invalidateOptionsMenu();
		// Hides any custom action bar view and shows the fixed title in its place.
		getActivity().getActionBar().setDisplayShowCustomEnabled(false);
		getActivity().getActionBar().setDisplayShowTitleEnabled(true);
		getActivity().getActionBar().setTitle("Tri / Filtre");
		// Turns on the up affordance that onOptionsItemSelected handles as android.R.id.home.
		activitySwitcher.upAble(true);

		// gestion du tracking
		final Action trackAc = new Action(DefAction.type.viewDisplayed.name(), DefAction.value.searchFiltersView.name());
		((ApplicationCx) getActivity().getApplication()).getTraker().track(trackAc);

		return null;
	}

	@Override
	public FragmentScreen getScreenName() {
		// Identifies this fragment to the activity as the sort and filter screen.
		return FragmentScreen.SEARCH_TRIFILTRE;
	}

}
