package com.brivito.traking;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.brivito.task.Util;
import com.brivito.traking.model.Action;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.StringWriter;
import java.util.ArrayList;

/**
 * suivie log usage user donnees vers serveur
 * 
 * 
 */
public class Tracker
{
	final String		TAG			= "Tracker";

	final int NB_ACTION_BEFORE_SAVE = 5;
	final int NB_ACTION_BEFORE_SEND = 15;
	
	ArrayList<Action>	actions		= new ArrayList<Action>();

	Context context;

	public static final String STORE_KEY = "TRACKER_ACTIONS";
	
	private Tracker(Context context)
	{
		this.context = context;
	}
	
	/**
	 * factory method to create a tracker
	 */
	public static Tracker newInstance(Context context)
	{
		return new Tracker(context);
	}
	
	/**
	 * recoir un action
	 */
	public synchronized void track(Action act)
	{
		actions.add(act);
		// With a threshold of 5, the buffer is written on the sixth action, so actions reach the
		// store in batches of 6.
		if(actions.size() > NB_ACTION_BEFORE_SAVE)
		{
			boolean saved = storeActions(false);
			if(saved)
			{
				actions.clear();
			}
		}
	}
	
	
	/**
	 * to call when activity ends to flush tracking action in store and send
	 * them
	 */
	public void flushTrack()
	{
		// This stores even an empty buffer and always starts LogService.
		storeActions(true);
	}

	/**
	 * serialize les actions dans le store si force send = true : lance le service d'envoi log
	 * Synchronized on this tracker, as LogService is when it clears the actions it sent.
	 * 
	 * @return true si les actions ont ete sauvees
	 */
	private synchronized boolean storeActions(boolean force)
	{
		// On any exception false is returned and the buffer is kept, so track tries again on the
		// next action.
		boolean stored = false;

		ObjectMapper mapper = Util.buildJsonMapper();
		mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
		StringWriter write = new StringWriter();

		try
		{
			ArrayList<Action> storedAction = new ArrayList<Action>();
			String storedActionsJson = com.brivito.preference.Util.getStrSharedPref(context, STORE_KEY);
			if(storedActionsJson != null)
			{
				storedAction = Util.buildJsonMapper().readValue(storedActionsJson, new TypeReference<ArrayList<Action>>(){});
				storedAction.addAll(actions);

			}
			else
			{
				// With nothing stored, storedAction is the same list as actions. The clear below
				// then empties it too, so the size test sees 0 and only force starts sending.
				storedAction = actions;
			}
			mapper.writeValue(write, storedAction);

			String actionsJson = write.getBuffer().toString();

			// Enfin on sauve la chaine json de log
			com.brivito.preference.Util.persistStrSharedPref(context, Tracker.STORE_KEY, actionsJson);

			// The buffer is cleared once persisted, so the clear in track has nothing left to
			// remove.
			actions.clear();
			stored = true;
			
			// The send starts once the stored list exceeds 15, e.g. after three batches of 6, that
			// is 18 actions. force always starts it.
			if(force || storedAction.size() > NB_ACTION_BEFORE_SEND)
			{
				// lance le service de d'envoi des log
				sendLogIntent();
			}

		}
		catch (Exception e)
		{
			Log.e(TAG, "Erreur serialisation des actions", e);
		}

		return stored;
	}

	/**
	 * envoyé l'intent pour tache async d'envoi des logs au serveur
	 */
	private void sendLogIntent()
	{
		// Crée un intent pour l'envoi des log
		Intent mServiceIntent = new Intent(context, LogService.class);

		// envoi l'intent à service(asyn) de Logs
		context.startService(mServiceIntent);
	}

	public Context getContext()
	{
		return context;
	}

	/**
	 * si envoie ok vider les actions persistées
	 */
	public void onSendOk()
	{
		// Same effect as LogService clearing the store after a 200.
		com.brivito.preference.Util.persistStrSharedPref(context, STORE_KEY, null);
		actions.clear();
	}

	/**
	 * si erreur d'envoie des logs
	 */
	public void onSenderror()
	{
		Log.e(TAG, "Erreur à l'envoi un garde les actions pour tentative ulterieurs");
	}


}
