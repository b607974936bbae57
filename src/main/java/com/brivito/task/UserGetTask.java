/*
 * Fetches the current user's profile from the server, copies selected fields into the app's user
 * settings, then reports to the UI task. doInBackground checks connectivity and starts the request
 * with a response handler built once in the constructor; that handler stores the HTTP code and
 * body, then calls back handleResult or handleErrorResult. handleResult writes the parsed values
 * before posting updateUi to the activity's UI thread, so the screen reads settings that are
 * already updated. Every failure, including no connection, ends in updateUi with the handler's
 * last code and a fixed error message.
 */
package com.brivito.task;

import android.accounts.NetworkErrorException;
import android.os.AsyncTask;
import android.util.Log;

import com.brivito.data.ReviewStatus;
import com.brivito.preference.KeyPref;
import com.brivito.preference.UConfig;
import com.brivito.uitask.UITask;
import com.brivito.ws.BrivitoRestCient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * class de traitement asynchrone pour recupe des info de user stores dans le referenciel
 * 
 * 
 */
public class UserGetTask extends AsyncTask<Void, Void, Void> implements HandlerTask
{
	final String	TAG	= "UserGetTask";

	/**
	 * UITask corresspondant
	 */
	UITask				uiTask;

	// bean de reponse http de l'api avec le server
	UserGetResponseHandler	resHandler;

	public UserGetTask(UITask uitaskP)
	{
		super();
		this.uiTask = uitaskP;
		// Built here rather than in doInBackground so handleErrorResult can always read a code;
		// before any response it is -1, so an offline device reports updateUi(-1, "Une erreur
		// s'est produite").
		this.resHandler = new UserGetResponseHandler(this);
	}

	@Override
	protected Void doInBackground(Void... params)
	{
		try
		{
			// With no activity, nothing is sent and no callback reaches the UI task.
			if (uiTask.getActivity() != null)
			{
				boolean isOnline = Util.isMobileOnline(uiTask.getActivity());
				if (isOnline == false)
				{
					throw new NetworkErrorException("Pas de connexion internet");
				}

				// The outcome reaches the UI through resHandler's callbacks, not through this
				// method's return value.
				BrivitoRestCient.userInfo(uiTask.getActivity(), resHandler);
			}
		}
		catch (final Exception e)
		{
			Log.e(TAG, "Pb de connexion internet", e);
			// Covers the offline case and any exception raised while starting the request.
			handleErrorResult();
		}
		return null;
	}

	/**
	 * retour succee de la connexion server
	 */
	@Override
	public void handleResult()
	{
		try
		{
			final int code = resHandler.getCodeResponse();
			// Parsing failures are caught inside parseInfoAndUpdate, so the UI is still updated
			// with the raw body even when nothing could be stored.
			parseInfoAndUpdate(resHandler.getContentResponse());
			uiTask.getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					uiTask.updateUi(code, resHandler.getContentResponse());
				}
			});

		}
		catch (Exception ej)
		{
			Log.e(TAG, "err handleResult", ej);
		}
	}

	/**
	 * parse de l'interuption de user et maj des info user dans le referenciel
	 * @param contentResponseArg
	 */
	private void parseInfoAndUpdate(String contentResponseArg) 
	{
		try
		{
			// A missing "user" object or a malformed body throws JSONException, which stops
			// parsing; settings written before the failure keep their new values.
			JSONObject jso = new JSONObject(contentResponseArg);
			JSONObject userJs = jso.getJSONObject("user");
			String resStr = null;

			// A field that is absent or JSON null leaves the previously stored value unchanged.
			if(!userJs.isNull("username"))
			{
				resStr = userJs.getString("username");
				UConfig.setUserInfo(uiTask.getActivity(), KeyPref.KEY_USER_PSEUDO, resStr);
			}
			if(!userJs.isNull("city_name"))
			{
				resStr = userJs.getString("city_name");
				UConfig.setUserInfo(uiTask.getActivity(), KeyPref.KEY_USER_LIEU, resStr);
			}
			if(!userJs.isNull("small_picture"))
			{
				resStr = userJs.getString("small_picture");
				UConfig.setUserInfo(uiTask.getActivity(), KeyPref.KEY_USER_AVATAR, resStr);
			}
			if(!userJs.isNull("reviews"))
			{
				// REVIEW_STATUT
				JSONArray reviewsJSonArray = userJs.getJSONArray("reviews");
				// The three counters are reset to 0 first so a status the server omits reads as
				// zero, e.g. reviews [{"status_code":"O","nb_reviews":3}] stores 3 in
				// KEY_USER_NB_AVIS and 0 in KEY_USER_NB_MODERATION and KEY_USER_NB_REFUSE.
				UConfig.setUserInfo(uiTask.getActivity(), KeyPref.KEY_USER_NB_MODERATION, Integer.toString(0));
				UConfig.setUserInfo(uiTask.getActivity(), KeyPref.KEY_USER_NB_AVIS, Integer.toString(0));
				UConfig.setUserInfo(uiTask.getActivity(), KeyPref.KEY_USER_NB_REFUSE, Integer.toString(0));
				
				for(int i=0;i<reviewsJSonArray.length();i++)
				{
					JSONObject reviewJSon= reviewsJSonArray.getJSONObject(i);
					// Entries without a status code are skipped, but one with a status and no
					// nb_reviews throws and ends parsing; if a status appears twice, the later
					// count wins.
					if(!reviewJSon.isNull("status_code"))
					{
						String statusCode = reviewJSon.getString("status_code");
						int nb= reviewJSon.getInt("nb_reviews");
						if(ReviewStatus.N.name().equals(statusCode))
						{
							UConfig.setUserInfo(uiTask.getActivity(), KeyPref.KEY_USER_NB_MODERATION, Integer.toString(nb));
						}
						else if(ReviewStatus.O.name().equals(statusCode))
						{
							UConfig.setUserInfo(uiTask.getActivity(), KeyPref.KEY_USER_NB_AVIS, Integer.toString(nb));
						}
						else if(ReviewStatus.R.name().equals(statusCode))
						{
							UConfig.setUserInfo(uiTask.getActivity(), KeyPref.KEY_USER_NB_REFUSE, Integer.toString(nb));
						}
						
					}
				}
			}
			if(!userJs.isNull("lists"))
			{
				// REVIEW_STATUT
				JSONArray listsJSonArray = userJs.getJSONArray("lists");
				UConfig.setUserInfo(uiTask.getActivity(), KeyPref.KEY_USER_NB_FAVORIS, Integer.toString(0));
				
				for(int i=0;i<listsJSonArray.length();i++)
				{
					JSONObject listJSon= listsJSonArray.getJSONObject(i);
					// Unlike reviews, a list entry without status_code throws here; only the FAV
					// entry's count is kept and other statuses are ignored.
					String statusCode = listJSon.getString("status_code");
					int nb= listJSon.getInt("nb_items");
					if(ReviewStatus.FAV.name().equals(statusCode))
					{
						UConfig.setUserInfo(uiTask.getActivity(), KeyPref.KEY_USER_NB_FAVORIS, Integer.toString(nb));
					}
				}
			}	
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		return;
	}


	/**
	 * retour erreur de la connexion server
	 */
	@Override
	public void handleErrorResult()
	{
		try
		{
			uiTask.getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// Reads the code stored by onFailure, or -1 when no response arrived.
					uiTask.updateUi(resHandler.getCodeResponse(), "Une erreur s'est produite");
				}
			});
		}
		catch (Throwable t)
		{
			Log.e(TAG, "err handleErrorResult", t);
		}
	}

	/**
	 * bean used to handle httpReponse
	 * 
	 * 
	 */
	private class UserGetResponseHandler extends AsyncHttpResponseHandler
	{
		String			contentResponse;
		HandlerTask	handlerTask;
		int				codeResponse;

		public UserGetResponseHandler(HandlerTask task)
		{
			super();
			this.handlerTask = task;
			// -1 marks that no HTTP response has been received yet.
			codeResponse = -1;
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
		{
			String str = "";
			if (responseBody != null) 
			{
				// Decoded with the platform default charset; a missing body becomes an empty
				// string, which parseInfoAndUpdate cannot parse.
				str = new String(responseBody);
			}
			Log.e("UserGetResponseHandler", "ERROR : code = " + statusCode, error);

			setCodeResponse(statusCode);
			setContentResponse(str);
			handlerTask.handleErrorResult();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
		{
			String str = "";
			if (responseBody != null) 
			{
				str = new String(responseBody);
			}
			setCodeResponse(statusCode);
			setContentResponse(str);
			handlerTask.handleResult();
		}

		public int getCodeResponse()
		{
			return codeResponse;
		}

		public void setCodeResponse(int codeResponse)
		{
			this.codeResponse = codeResponse;
		}

		public String getContentResponse()
		{
			return contentResponse;
		}

		public void setContentResponse(String contentResponse)
		{
			this.contentResponse = contentResponse;
		}

	}
}
