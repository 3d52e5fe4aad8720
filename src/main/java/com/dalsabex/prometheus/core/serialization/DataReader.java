/*
 * Parses JSON arrays of body regions and of cards into maps keyed by ordinal, using the streaming
 * android.util.JsonReader. Card parsing descends in order: readCards calls readCard for each
 * object, readCard calls readPin for each entry of "pinsOnCard", and readPin calls readMuscle for
 * a nested "muscleInfo" object. Pins, pin titles and muscles are collected into instance maps as a
 * side effect of that descent, and they build up across repeated readCards calls. Callers read the
 * results through the getters once parsing is done.
 */
package com.dalsabex.prometheus.core.serialization;

import android.annotation.SuppressLint;
import android.util.JsonReader;

import com.dalsabex.prometheus.core.model.BodyRegion;
import com.dalsabex.prometheus.core.model.Card;
import com.dalsabex.prometheus.core.model.CardState;
import com.dalsabex.prometheus.core.model.MuscleInfo;
import com.dalsabex.prometheus.core.model.Pin;
import com.dalsabex.prometheus.core.model.PinTitle;
import com.dalsabex.prometheus.core.model.PinTypeFlag;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressLint({"UseSparseArrays", "NewApi"})
public class DataReader {
	@SuppressLint("UseSparseArrays")
	private Map<Integer, BodyRegion> bodyRegions = new HashMap<Integer, BodyRegion>();
	// In this and the following maps, the first object read with a given ordinal is kept and later
	// ones are ignored. Objects without an ordinal are never added.
	private final Map<Integer, Card> cards = new HashMap<Integer, Card>();
	private final Map<Integer, Pin> pins = new HashMap<Integer, Pin>();
	// Pin titles are shared by pins, which refer to them by ordinal. readPin merges repeated
	// titles into the first stored instance.
	private final Map<Integer, PinTitle> pinTitles = new HashMap<Integer, PinTitle>();
	private final Map<Integer, MuscleInfo> muscles = new HashMap<Integer, MuscleInfo>();
	// Shared by all read methods, so readCard, readPin and readMuscle only work on the stream the
	// last readCards or readBodyRegions opened.
	private JsonReader reader;

	/**
	 * Body region (color) objects
	 * @return map of body regions by ordinal
	 */
	
	public Map<Integer, BodyRegion> getBodyRegions(){
		// Each getter returns the live map that later reads keep filling, so callers see further
		// additions.
		return bodyRegions;
	}
	
	public Map<Integer, Card> getCards() {
		return cards;
	}
	
	public Map<Integer, MuscleInfo> getMuscles() {
		return muscles;
	}
	
	public Map<Integer, PinTitle> getPinTitles() {
		return pinTitles;
	}
	
	public Map<Integer, Pin> getPins() {
		return pins;
	}

	public void readBodyRegions(InputStream in) throws IOException {
		// The new map replaces bodyRegions only after the whole array has parsed, so a failure keeps
		// the previous regions. A repeated ordinal keeps the later entry.
		Map<Integer, BodyRegion> retval = new HashMap<Integer, BodyRegion>();
		// Closing this JsonReader in the finally block also closes the InputStreamReader and the
		// caller's stream.
		reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
		try {
			reader.beginArray();
			while (reader.hasNext()) {
				BodyRegion bodyRegion = new BodyRegion();
				reader.beginObject();
				while (reader.hasNext()) {
					String name = reader.nextName();
					if (name.equals("colorR")) {
						bodyRegion.colorR = reader.nextInt();
					}else if(name.equals("colorG")) {
						bodyRegion.colorG = reader.nextInt();
					}else if(name.equals("colorB")) {
						bodyRegion.colorB = reader.nextInt();
					}else if(name.equals("ordinal")) {
						bodyRegion.ordinal = reader.nextInt();
					}else if (name.equals("title")) {
						bodyRegion.title = reader.nextString();
					} else {
						// Unknown keys are skipped so that extra fields in the JSON do not stop
						// the parse.
						reader.skipValue();
					}
				}
				reader.endObject();
				retval.put(bodyRegion.ordinal, bodyRegion);
			}
			reader.endArray();
			bodyRegions = retval;
		} finally {
			if(reader != null) {
			try {
				reader.close();
			} catch (IOException e) {
				// A failure on close is only printed. An exception thrown while parsing still
				// propagates.
				e.printStackTrace();
			}
			}
		}
	}

	public void readCards(InputStream in) throws IOException {
		reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
		try {
			reader.beginArray();
			while (reader.hasNext()) {
				Card card = readCard();
				// Pins nested in a card have already been added to the pins map by readCard, even
				// when the card itself is dropped here.
				if (card.ordinal != null && !cards.containsKey(card.ordinal)) {
					cards.put(card.ordinal, card);
				}
			}
			reader.endArray();
		} finally {
			if(reader != null) {
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			}
		}
	}

	// This expects the shared reader to be positioned just before a card object. pinSet starts
	// empty, so a card without "pinsOnCard" ends up with an empty list.
	public Card readCard() throws IOException {
		Card card = new Card();
		card.pinSet = new ArrayList<Integer>();
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			if (name.equals("author")) {
				card.author = reader.nextString();
			} else if (name.equals("ordinal")) {
				card.ordinal = reader.nextInt();
			} else if (name.equals("uniquePinsPerCard")) {
				card.uniquePinsPerCard = reader.nextInt();
			} else if (name.equals("subtitle")) {
				card.subtitle = reader.nextString();
			} else if (name.equals("bodyRegion")) {
				card.bodyRegion = reader.nextInt();
			} else if (name.equals("title")) {
				card.title = reader.nextString();
			} else if (name.equals("textComment")) {
				card.textComment = reader.nextString();
			} else if (name.equals("textQuestion")) {
				card.textQuestion = reader.nextString();
			} else if (name.equals("textAnswer")) {
				card.textAnswer = reader.nextString();
			} else if (name.equals("textHint")) {
				card.textHint = reader.nextString();
			} else if (name.equals("pinsOnCard")) {
				reader.beginArray();
				while (reader.hasNext()) {
					Pin pin = readPin();
					// A pin whose ordinal was already read, on any card, is neither stored again
					// nor listed in this card's pinSet.
					if (pin.ordinal != null && !pins.containsKey(pin.ordinal)) {
						pins.put(pin.ordinal, pin);
						card.pinSet.add(pin.ordinal);
					}

				}
				reader.endArray();
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();
		return card;
	}

	// This expects the reader to be positioned at a muscle object. The JSON keys "ansatz",
	// "funktion" and "ursprung" fill fields with different names.
	public MuscleInfo readMuscle() throws IOException {
		// create the read model object
		MuscleInfo muscle = new MuscleInfo();
		// begin reading
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			if (name.equals("ordinal")) {
				muscle.ordinal = reader.nextInt();
			} else if (name.equals("innervation")) {
				muscle.innervation = reader.nextString();
			} else if (name.equals("ansatz")) {
				muscle.beginning = reader.nextString();
			} else if (name.equals("funktion")) {
				muscle.function = reader.nextString();
			} else if (name.equals("ursprung")) {
				muscle.origin = reader.nextString();
			} else if (name.equals("pinNumber")) {
				muscle.pinTitle = reader.nextInt();
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();
		// The muscle is returned even when it is not stored, so readPin can still link a title to
		// the ordinal of a muscle read earlier.
		if(muscle.ordinal != null && !muscles.containsKey(muscle.ordinal)) {
			muscles.put(muscle.ordinal, muscle);
		}
		return muscle;
	}

	// One JSON object fills both a Pin and a PinTitle. "pinTitle" sets the title ordinal and the
	// pin's reference to it, and "pinTitleStr" sets the title text.
	public Pin readPin() throws IOException {
		Pin pin = new Pin();
		PinTitle title = new PinTitle();
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			if (name.equals("pinType")) {
				pin.pinType = PinTypeFlag.fromValue(reader.nextInt());
			} else if (name.equals("ordinal")) {
				pin.ordinal = reader.nextInt();
			} else if (name.equals("x")) {
				pin.x = reader.nextDouble();
			} else if (name.equals("y")) {
				pin.y = reader.nextDouble();
			} else if (name.equals("card")) {
				pin.card = reader.nextInt();
			} else if (name.equals("pinTitleStr")) {
				title.title = reader.nextString();
			} else if (name.equals("pinTitle")) {
				title.ordinal = reader.nextInt();
				pin.pinTitle = title.ordinal;
			} else if (name.equals("muscleInfo")) {
				MuscleInfo muscle = readMuscle();
				title.muscleInfo = muscle.ordinal;
			} else if (name.equals("pinTitleType")) {
				reader.skipValue();
				// Whatever value the JSON gives for "pinTitleType" is discarded, and the type is
				// reset to UNSET.
				title.titleType = CardState.UNSET;
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();
		// reuse an already known title, filling in missing muscle info
		if(pinTitles.containsKey(title.ordinal)) {
			PinTitle buffer = pinTitles.get(title.ordinal);
			if(buffer.muscleInfo == null && title.muscleInfo != null){
				buffer.muscleInfo = title.muscleInfo;
			}
			title = buffer;
		}
		// The bitwise AND is zero when the title does not yet carry this pin's type bits. For
		// example, title bits 0x1 and pin bits 0x2 give 0, so the types are combined and the title
		// is stored. A new title is stored only when this check or the MUSCLE check below passes.
		int type = title.titleType.getValue() & pin.pinType.getValue();
		if(type == 0) {
			title.titleType = CardState.combine(title.titleType, pin.pinType);
			pinTitles.put(title.ordinal, title);
		}
		if(title.matchesTitleType(CardState.MUSCLE)) {
			pinTitles.put(title.ordinal, title);
		}
		pin.quizState = 0x3;
		return pin;
	}
}
