/*
 * Jackson deserializer that reads an opening-time object as a tree and builds Opening_times from
 * its hour_begin and hour_end text and its days as raw JSON.
 */
package com.brivito.util;

import com.brivito.model.Opening_times;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.List;

@SuppressWarnings("serial")
public class Opening_timeDeserializer extends JsonDeserializer<Opening_times> {

	@Override
	public Opening_times deserialize(JsonParser jp, DeserializationContext ctxt)
			throws IOException, JsonProcessingException {
		JsonNode node = jp.getCodec().readTree(jp);
		// Both hour fields are required, because get yields null for an absent key and asText is
		// called on it directly.
		String hour_begin= node.get("hour_begin").asText();
		String  hour_end= node.get("hour_end").asText();
		String days = null;

		// Matches are taken from any depth of the object. Only the last one survives the loop, and
		// days stays null when none exist.
		List<JsonNode> daysNode = node.findValues("days");

		if (daysNode != null)
			for (JsonNode n : daysNode) {
				days = n.toString();
			}

		return new Opening_times(days , hour_begin, hour_end );
	}

}
