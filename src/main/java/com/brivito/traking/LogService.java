/*
 * Uploads the tracker's stored actions in the background. Each intent triggers sendActions, which
 * reads the JSON action list saved by Tracker, wraps it with the device id, posts it and, only on
 * HTTP 200, removes the sent actions from storage. Any other outcome, including no connection or
 * an exception, leaves the stored list for a later attempt.
 */
package com.brivito.traking;

import android.accounts.NetworkErrorException;
import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.brivito.ApplicationCx;
import com.brivito.preference.UConfig;
import com.brivito.preference.Util;
import com.brivito.traking.model.Action;
import com.brivito.ws.BrivitoRestCient;
import com.brivito.ws.SimpleHttpResult;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.util.ArrayList;

/**
 * Intent service d'envoi des actions du tracker
 * 
 *
 */
public class LogService extends IntentService
{
	static final String TAG = "LogService";

	public LogService(String name)
	{
		super(name);
	}

	public LogService()
	{
		super("LogService");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		Log.i(TAG, "Enter LogService onHandleIntent - to send log to serveur");
		sendActions();
	}


	/**
	 * deserialize et recupe des actions du storeg si existe et les envoi au serveur
	 */
	public void sendActions()
	{
		try
		{
			ArrayList<Action> actions = new ArrayList<Action>();
			String storedActionsJson = Util.getStrSharedPref(this, Tracker.STORE_KEY);
			// When nothing is stored, nothing is sent.
			if(storedActionsJson != null)
			{
				actions = com.brivito.task.Util.buildJsonMapper().readValue(storedActionsJson, new TypeReference<ArrayList<Action>>(){});


				com.brivito.traking.model.Log log = new com.brivito.traking.model.Log();
				
				log.setDevice_id(UConfig.get(this).getDeviceId(this));
				log.setActions(actions);

				ObjectMapper mapper = com.brivito.task.Util.buildJsonMapper();
				// Null fields are left out of the uploaded JSON.
				mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
				StringWriter write = new StringWriter();
				mapper.writeValue(write, log);

				String logJson = write.getBuffer().toString();
				
				// test reseau
				boolean isOnline = com.brivito.task.Util.isMobileOnline(this);
				// Checked after serialization; going offline throws here and the catch leaves the
				// stored actions in place.
				if (isOnline == false)
				{
					throw new NetworkErrorException("Pas de connexion internet");
				}
				
				// The returned code decides whether storage is cleared.
				SimpleHttpResult result = BrivitoRestCient.log(this, logJson);
				if(result.getCode()==HttpURLConnection.HTTP_OK)
				{
					// envoi ok : vider les actions persistées. The tracker may have appended
					// actions while these were sent: those stay stored for the next send.
					synchronized (((ApplicationCx) getApplication()).getTraker())
					{
						ArrayList<Action> stored = mapper.readValue(Util.getStrSharedPref(this, Tracker.STORE_KEY), new TypeReference<ArrayList<Action>>(){});
						// The sent actions are taken to be the first entries of the list, since
						// Tracker.storeActions appends new ones at the end; e.g. 20 sent and 23
						// now stored keeps the last 3, while 20 of 20 stores null, emptying the
						// list.
						String left = stored.size() > actions.size() ? mapper.writeValueAsString(stored.subList(actions.size(), stored.size())) : null;
						Util.persistStrSharedPref(this, Tracker.STORE_KEY, left);
					}
				}
				else
				{
					Log.e(TAG,"Erreur à l'envoi un garde les actions pour tentative ulterieurs");
				}
			}	
		}
		catch(Exception e)
		{
			Log.e(TAG,"Erreur à l'envoi des logs au serveur", e);
		}
	}

}
