/*
 * Shows the signed-in user's profile screen. It displays the pseudo, location and avatar, plus
 * four counters: published, in-moderation and rejected reviews, and favorites. All of these values
 * are read from stored user preferences through UConfig. onAttach must bind the host activity as
 * IFragmentListener before onCreateView, because the clicks, the logout and the refresh check all
 * call through it. onCreateView fills the view from preferences; checkUpdateUserInfo then either
 * starts a UserGetTask whose HTTP 200 result re-reads the preferences into the same view, or
 * re-reads them directly.
 */
package com.brivito.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brivito.R;
import com.brivito.data.DataUtils;
import com.brivito.data.FragmentScreen;
import com.brivito.data.ReviewStatus;
import com.brivito.preference.KeyPref;
import com.brivito.preference.UConfig;
import com.brivito.task.LogoutTask;
import com.brivito.task.UserGetTask;
import com.brivito.uitask.DownloadImageTask;
import com.brivito.uitask.UITask;
import com.brivito.views.CircularImageView;

import java.net.HttpURLConnection;

public class ProfileConnectedFragment extends Fragment implements
		IFragCollaborator {

	/**
	 * Host activity, set in onAttach; stays null until then, so no listener or task callback may
	 * run before attachment.
	 */
	IFragmentListener activitySwitcher;

	final String TAG = "ProfileConnectedFragment";

	/**
	 * Root inflated in onCreateView; setRefreshValuesFromUserPref finds every widget through it,
	 * so it must not be called before inflation.
	 */
	View view;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_profile_connected, container,
				false);

		// Fills the screen from stored values at once, so it is not blank while a network refresh
		// may still be running.
		setRefreshValuesFromUserPref();

		Button logoutBt = (Button) view.findViewById(R.id.user_logout);
		logoutBt.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				doLogout();
			}
		});
		Button ecrireAvis = (Button) view.findViewById(R.id.user_ecrire_avis);
		ecrireAvis.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				activitySwitcher.goToSearchFromMenu();
			}
		});
		// Runs after the listeners are wired; when no refresh is due it fills the view a second
		// time from the same preferences.
		checkUpdateUserInfo();
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement the interface fails here with a message naming the
			// activity, instead of failing later on first use.
			activitySwitcher = (IFragmentListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement IfragmentSwitcher");
		}
	}

	private void doLogout() {
		// updateUi ignores both code and contenu, so onLogout reaches the activity whatever the
		// server answered.
		UITask uiTask = new UITask(this) {
			@Override
			public void updateUi(int code, String contenu) {
				activitySwitcher.onLogout();
			}

		};
		LogoutTask task = new LogoutTask(uiTask);
		task.execute();

	}

	/**
	 * Each counter block follows the same rule. The stored string is parsed with
	 * DataUtils.toInteger; null, unparsable or non-positive values show "0", make the container
	 * non-clickable and hide its "go" arrow. For example, a stored "3" shows "3", makes the row
	 * clickable and reveals the arrow.
	 */
	public void setRefreshValuesFromUserPref() {
		TextView pseudoV = (TextView) view.findViewById(R.id.user_pseudo);
		String userName = UConfig.getUserInfo(getActivity(),
				KeyPref.KEY_USER_PSEUDO);
		pseudoV.setText(userName);

		TextView lieuV = (TextView) view.findViewById(R.id.user_lieu_indic);
		String lieu = UConfig.getUserInfo(getActivity(), KeyPref.KEY_USER_LIEU);
		// A missing location clears the text rather than leaving a value shown earlier.
		if (lieu != null) {
			lieuV.setText(lieu);
		} else {
			lieuV.setText("");
		}

		String avatUri = UConfig.getUserInfo(getActivity(),
				KeyPref.KEY_USER_AVATAR);

		// The avatar is downloaded asynchronously only when a URI is stored; otherwise the
		// layout's default picture stays.
		if (avatUri != null) {
			CircularImageView imgView = (CircularImageView) view
					.findViewById(R.id.profile_default_picture_id);
			new DownloadImageTask(imgView).execute(avatUri);
		}

		View ctn = view.findViewById(R.id.user_avis_publies_ctn);
		TextView nbPubliesV = (TextView) view
				.findViewById(R.id.user_avis_publies_nb);
		String nbPubS = UConfig.getUserInfo(getActivity(),
				KeyPref.KEY_USER_NB_AVIS);
		Integer nb = DataUtils.toInteger(nbPubS);
		if (nb != null && nb > 0) {
			nbPubliesV.setText(nbPubS);
			ctn.setClickable(true);
			ctn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					showReviews(ReviewStatus.O);
				}
			});
			view.findViewById(R.id.user_avis_publies_go).setVisibility(
					View.VISIBLE);
		} else {
			nbPubliesV.setText("0");
			ctn.setClickable(false);
			view.findViewById(R.id.user_avis_publies_go).setVisibility(
					View.GONE);
		}

		ctn = view.findViewById(R.id.user_avis_moderations_ctn);
		TextView nbEncoursV = (TextView) view
				.findViewById(R.id.user_avis_moderations_nb);
		String nbEncoursS = UConfig.getUserInfo(getActivity(),
				KeyPref.KEY_USER_NB_MODERATION);
		nb = DataUtils.toInteger(nbEncoursS);
		if (nb != null && nb > 0) {
			nbEncoursV.setText(nbEncoursS);
			ctn.setClickable(true);
			ctn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					showReviews(ReviewStatus.N);
				}
			});
			view.findViewById(R.id.user_avis_moderations_go).setVisibility(
					View.VISIBLE);
		} else {
			nbEncoursV.setText("0");
			ctn.setClickable(false);
			view.findViewById(R.id.user_avis_moderations_go).setVisibility(
					View.GONE);
		}

		ctn = view.findViewById(R.id.user_avis_refuse_ctn);
		TextView nbRefusV = (TextView) view
				.findViewById(R.id.user_avis_refuse_nb);
		String nbRefusS = UConfig.getUserInfo(getActivity(),
				KeyPref.KEY_USER_NB_REFUSE);
		nb = DataUtils.toInteger(nbRefusS);
		if (nb != null && nb > 0) {
			nbRefusV.setText(nbRefusS);
			ctn.setClickable(true);
			ctn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					showReviews(ReviewStatus.R);
				}
			});
			view.findViewById(R.id.user_avis_refuse_go).setVisibility(
					View.VISIBLE);
		} else {
			nbRefusV.setText("0");
			ctn.setClickable(false);
			view.findViewById(R.id.user_avis_refuse_go).setVisibility(
					View.GONE);
		}

		ctn = view.findViewById(R.id.user_favoris_ctn);
		TextView nbFavorisV = (TextView) view
				.findViewById(R.id.user_favoris_nb);
		String nbFavorisS = UConfig.getUserInfo(getActivity(),
				KeyPref.KEY_USER_NB_FAVORIS);
		nb = DataUtils.toInteger(nbFavorisS);
		if (nb != null && nb > 0) {
			nbFavorisV.setText(nbFavorisS);
			ctn.setClickable(true);
			ctn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					showFavoris();
				}
			});
			view.findViewById(R.id.user_favoris_go).setVisibility(View.VISIBLE);
		} else {
			nbFavorisV.setText("0");
			ctn.setClickable(false);
			view.findViewById(R.id.user_favoris_go).setVisibility(View.GONE);
		}

	}

	/**
	 * Translates the status letters into the strings passed to showUserReviews: N becomes
	 * in_review, O becomes published and R becomes rejected. Any other status does nothing.
	 */
	private void showReviews(ReviewStatus status) {
		switch (status) {
		case N:
			activitySwitcher.showUserReviews("in_review");
			break;
		case O:
			activitySwitcher.showUserReviews("published");
			break;
		case R:
			activitySwitcher.showUserReviews("rejected");
			break;

		default:
			break;
		}

	}

	private void showFavoris() {
		activitySwitcher.showUserFavorites();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reapplies this screen's action bar setup each time the fragment returns to the
		// foreground.
		onArrive();
	}

	private void checkUpdateUserInfo() {
		if (activitySwitcher.shouldRefreshUserInfos()) {
			Log.i(TAG, "checkUpdateUserInfo");
			// The timestamp is recorded before the request is sent, so it is updated even if the
			// request later fails.
			activitySwitcher.updateUserInfoRefreshTimestamp();
			UITask uiTask = buildUITask();
			UserGetTask task = new UserGetTask(uiTask);
			task.execute();
		} else {
			Log.i(TAG, "should not checkUpdateUserInfo");
			setRefreshValuesFromUserPref();
		}
	}

	private UITask buildUITask() {
		UITask uiTask = new UITask(this) {
			@Override
			public void updateUi(final int code, final String contenu) {
				// Only HTTP_OK re-reads preferences and notifies the activity; any other code
				// leaves the displayed values unchanged.
				switch (code) {
				case HttpURLConnection.HTTP_OK:
					setRefreshValuesFromUserPref();
					activitySwitcher.onUserInfoRefresh();
					break;

				default:
					break;
				}
			}
		};
		return uiTask;
	}

	@Override
	public CMessage onBackPressedEvent() {
		return null;
	}

	@Override
	public CMessage onArrive() {
		// Hides any custom action bar view, shows the "Profil" title and asks the host to disable
		// up navigation.
		getActivity().getActionBar().setDisplayShowCustomEnabled(false);
		getActivity().getActionBar().setDisplayShowTitleEnabled(true);
		getActivity().getActionBar().setTitle("Profil");
		activitySwitcher.upAble(false);
		return null;
	}

	@Override
	public FragmentScreen getScreenName() {
		return FragmentScreen.PROFILE_CONNECTED;
	}

}
