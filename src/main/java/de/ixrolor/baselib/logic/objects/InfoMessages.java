/*
 * Collects typed messages (INFO, WARNING or PROBLEM) together with an optional raw JSON array, and
 * answers whether any message of a given type is present. clone gives the copy its own list, but
 * it shares the message objects and the JSON array.
 */
package de.ixrolor.baselib.logic.objects;

import java.util.ArrayList;

import org.json.JSONArray;

public class InfoMessages implements Cloneable{
	private ArrayList<InfoMessage> infoMessages = new ArrayList<InfoMessage>();
	private JSONArray jsonArray;
	
	public ArrayList<InfoMessage> getInfoMessages() {
		return infoMessages;
	}

	public boolean hasProblem() {
		return hasType(MessageType.PROBLEM);
	}
	
	public boolean hasWarning() {
		return hasType(MessageType.WARNING);
	}
	
	public boolean hasInfo() {
		return hasType(MessageType.INFO);
	}
	
	/**
	 * Scans the list in order and stops at the first message of the type; an empty list, or
	 * messages with a null type, give false.
	 */
	private boolean hasType(MessageType type) {
		for (InfoMessage infoMessage : infoMessages)
			if (infoMessage.getType() == type) {
				return true;
			}
		
		return false;
	}

	public JSONArray getJsonArray() {
		return jsonArray;
	}

	public void setJsonArray(JSONArray jsonArray) {
		this.jsonArray = jsonArray;
	}
	
	@Override
	public InfoMessages clone(){
		InfoMessages m = new InfoMessages();
		// Copies the list container only, so adding to the clone's list leaves the original alone,
		// but InfoMessage objects are shared.
		m.infoMessages = (ArrayList<InfoMessages.InfoMessage>) infoMessages.clone();
		m.jsonArray = jsonArray;
		return m;
	}


	public static enum MessageType {
		INFO, WARNING, PROBLEM
	}
	
	public static class InfoMessage {
		private MessageType type;

		private String message;

		public MessageType getType() {
			return type;
		}

		public void setType(MessageType type) {
			this.type = type;
		}

		/**
		 * Compares against the enum constant with ==, so a message with a null type answers false
		 * to all three checks.
		 */
		public boolean isProblem() {
			return getType() == MessageType.PROBLEM;
		}

		public boolean isWarning() {
			return getType() == MessageType.WARNING;
		}

		public boolean isInfo() {
			return getType() == MessageType.INFO;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}
	}



}
