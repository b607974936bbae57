/*
 * Jackson deserializer that reads a closed-period object as a tree and builds a Closed_period from
 * its label, its comment and its days kept as raw JSON text.
 */
package com.brivito.util;

import com.brivito.model.Closed_period;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.List;

@SuppressWarnings("serial")
public class Closed_PeriodDeserializer extends JsonDeserializer<Closed_period> {

	@Override
	public Closed_period deserialize(JsonParser jp, DeserializationContext ctxt)
			throws IOException, JsonProcessingException {
		JsonNode node = jp.getCodec().readTree(jp);
		// label and comment must be present, since get returns null for a missing field and asText
		// would then fail.
		String label= node.get("label").asText();
		String comment = node.get("comment").asText();
		String days = null;
		  
		// findValues searches the whole subtree. The loop keeps the last match, and with no days
		// field, days stays null.
		List<JsonNode> daysNode = node.findValues("days");
		
		if (daysNode != null)
		for (JsonNode n : daysNode) {
			// toString keeps the JSON form, so an array [1,2] becomes the text "[1,2]" rather than
			// separate values.
			days = n.toString();
		}
		
		return new Closed_period(comment , days, label );
	}

}
