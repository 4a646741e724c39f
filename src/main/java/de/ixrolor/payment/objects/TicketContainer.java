/*
 * Holds a parsed list of tickets together with the current month, two month-expense strings and a
 * more-tickets flag, read from a JSON array whose first element is an object carrying a "tickets"
 * array and those fields. The static factories parse either a supplied array or the string cached
 * in the app preferences, and return null when parsing fails. The static preference helpers edit
 * that cached text as a JSON object with a "tickets" array. init(JSONArray) delegates to
 * init(JSONObject), which runs initTickets first and sets the month fields only after every ticket
 * has parsed.
 */
package de.ixrolor.payment.objects;

import de.ixrolor.logic.IxroLorBaseApp;
import de.ixrolor.logic.TicketJSONParser;
import de.tormetra.tafdroid.JSONUtil;
import de.tormetra.tafdroid.Log;
import de.tormetra.tafdroid.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketContainer {
	
	/**
	 * Stays null until initTickets, setTickets or addTicket assigns a list, so getTickets can
	 * return null on a fresh instance.
	 */
	private ArrayList<Ticket> tickets = null;
	private String currentMonth = "";
	private String currentMonthExpenses = null;
	private String anonymousCurrentMonthExpenses = null;
	private boolean moreTicketsAvailable = false;
	
	public static final String PAYMENT_KEY_TICKETS = "tickets";
	public static final String PAYMENT_KEY_CURRENT_MONTH = "currentMonth";
	public static final String PAYMENT_KEY_CURRENT_MONTH_EXPENSES = "currentMonthExpenses";
	public static final String PAYMENT_KEY_ANONYMOUS_CURRENT_MONTH_EXPENSES = "anonymousCurrentMonthExpenses";
	public static final String PAYMENT_KEY_MORE_TICKETS_AVAILABLE = "moreTicketsAvailable";

	/**
	 * Returns null rather than a half-filled container when init fails, so callers must null-check
	 * the result.
	 */
	public static TicketContainer getTickets(JSONArray jsonArray) {
		TicketContainer ticketContainer = new TicketContainer();
		if(!ticketContainer.init(jsonArray)) {
			ticketContainer = null;
		}
		return ticketContainer;
	}
	
	public static TicketContainer getTicketsFromPreferences(IxroLorBaseApp app) {
		String jsonStr = app.getPrefUtility().getMyTicketsString();
		JSONArray jsonArray = JSONUtil.stringToJSONArray(jsonStr);
		// A stored string that does not convert to an array yields null at once instead of a
		// container.
		return jsonArray == null ? null : getTickets(jsonArray);
	}
	
	/*
	 * Add the JSON representation of the given ticket to the TicketContainer, which is stored in the preferences
	 */
	public static void addTicketToPreferences(IxroLorBaseApp app, Ticket ticket) {
		// instead of using an appropriate JSON Parser, the given string is
		// directly added to the TicketContainer
		String allTickets = app.getPrefUtility().getMyTicketsString();
		String ticketJsonString = ticket.getJsonDescription();
		// The insertion point is just after the opening bracket of the tickets array, so the new
		// ticket always becomes the first element.
		String searchStr = "\"" + PAYMENT_KEY_TICKETS + "\":[";
		String newTickets;
		// With nothing stored, a minimal object is built with an empty tickets array and empty
		// month fields, so the search string below is present.
		if(allTickets == null || allTickets.length() <= 0) {
			allTickets = "{" + searchStr + "]" + ", \"" + PAYMENT_KEY_CURRENT_MONTH_EXPENSES + "\":\"\", \"" + PAYMENT_KEY_CURRENT_MONTH + "\":\"\"}"; 
		} 
		
		// pos is the index just past the opening bracket; for {"tickets":[]...} firstPart ends
		// with "[" and lastPart begins with "]".
		int pos = allTickets.indexOf(searchStr) + searchStr.length();
		String firstPart = allTickets.substring(0, pos);
		String lastPart = allTickets.substring(pos);


		// An empty array takes the ticket alone; a non-empty one needs a comma before the old
		// first element, so [A] becomes [NEW,A].
		if(lastPart.startsWith("]")) {
			newTickets = firstPart + ticketJsonString + lastPart;
		} else {
			newTickets = firstPart + ticketJsonString + "," + lastPart;
		}
		app.getPrefUtility().writeMyTicketsString(newTickets);

	}
	
	/**
	 * Delete all Anonymous Tickets from cached user tickets
	 */
	public static void removeStoredUserTickets(IxroLorBaseApp app) {
		String jsonStr = app.getPrefUtility().getMyTicketsString();
		try {
			// The whole stored string is parsed as one object; any JSON error here is printed and
			// leaves the stored text unchanged.
			JSONObject jsonContainer = new JSONObject(jsonStr);
			JSONArray jsonTickets = jsonContainer.getJSONArray(PAYMENT_KEY_TICKETS);
			JSONArray newJsonTickets = new JSONArray(); 
			for(int i=0; i < jsonTickets.length(); i++) {
				JSONObject jsonTicket = jsonTickets.getJSONObject(i);
				try {
					// Each ticket is parsed only to test isAnonymous; the original JSON object,
					// not a re-serialised ticket, is what gets kept.
					Ticket ticket= TicketJSONParser.createTicket(jsonTicket);
					if(!ticket.isAnonymous()) newJsonTickets.put(jsonTicket);
					
				} catch (Exception e) {
					// A ticket that fails to parse is never put into the new array, so it is
					// dropped when the list is rewritten.
					Log.e("Ticket", "Failed to create ticket from JSON object", e);
				}
			}
			// Only the tickets key is replaced, so the other keys of the stored object survive the
			// rewrite.
			jsonContainer.put(PAYMENT_KEY_TICKETS, newJsonTickets);
			jsonStr = jsonContainer.toString();
			app.getPrefUtility().writeMyTicketsString(jsonStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public boolean init(JSONObject jsonObject) {
		boolean ok = false;
		try {
			// optJSONArray gives null for a missing tickets key, which initTickets treats as an
			// empty list.
			JSONArray jsonTickets = jsonObject.optJSONArray(PAYMENT_KEY_TICKETS);
			
			if(initTickets(jsonTickets)) {
				
				// getString throws when currentMonth is missing; the exception is logged and init
				// returns false, although initTickets has already replaced the ticket list.
				String currentMonth = jsonObject.getString(PAYMENT_KEY_CURRENT_MONTH);
				// The other fields are optional: optString gives an empty string and optBoolean
				// gives false when the key is absent.
				String currentMonthExpenses = jsonObject.optString(PAYMENT_KEY_CURRENT_MONTH_EXPENSES);
				String anonymousCurrentMonthExpenses = jsonObject.optString(PAYMENT_KEY_ANONYMOUS_CURRENT_MONTH_EXPENSES);
				boolean moreTickets = jsonObject.optBoolean(PAYMENT_KEY_MORE_TICKETS_AVAILABLE);
				setCurrentMonth(currentMonth);
				setCurrentMonthExpenses(currentMonthExpenses);
				setAnonymousCurrentMonthExpenses(anonymousCurrentMonthExpenses);
				setMoreTicketsAvailable(moreTickets);
				ok = true;
			}
		}catch (Exception e) {
			LogUtil.log("TicketContainer", "JSON-Exception", e);
		}
		return ok;
	}
	
	public boolean init(JSONArray jsonArray) {
		boolean ok = false;
		try {
			// Only the first element is read; an empty array throws JSONException and a null array
			// throws NullPointerException, and both are logged and reported as false.
			JSONObject jsonObject = jsonArray.getJSONObject(0);
			ok = init(jsonObject);
		}catch (JSONException e) {
			LogUtil.log("TicketContainer", "JSON-Exception", e);
		} catch(NullPointerException e) {
			LogUtil.log("TicketContainer", "JSON-Exception", e);
		}
		return ok;
	}
	
	public boolean initTickets(JSONArray jsonTickets) {
		boolean ok = false;
		// Tickets are collected into a fresh list that is assigned only after all of them parse,
		// so a failure partway leaves the previous list in place.
		ArrayList<Ticket> tickets = new ArrayList<Ticket>();
		try {
			
			if(jsonTickets != null) {
				int cnt = jsonTickets.length();
				for (int i = 0; i < cnt; i++) {
					JSONObject jsonTicket = jsonTickets.getJSONObject(i);

					Ticket ticket = TicketJSONParser.createTicket(jsonTicket);
					tickets.add(ticket);

				}
			}
			this.tickets = tickets;
			ok = true;
		} catch (Exception e) {
			LogUtil.log("TicketContainer", "JSON-Exception", e);
		}
		return ok;
	}
	
	public String getCurrentMonth() {
		return currentMonth; 
	}
	
	public void setCurrentMonth(String currentMoth) {
		this.currentMonth = currentMoth;
	}
	
	
	public String getCurrentMonthExpenses() {
		return currentMonthExpenses;
	}

	public void setCurrentMonthExpenses(String currentMonthExpenses) {
		this.currentMonthExpenses = currentMonthExpenses;
	}

	public String getAnonymousCurrentMonthExpenses() {
		return anonymousCurrentMonthExpenses;
	}

	public void setAnonymousCurrentMonthExpenses(
			String anonymousCurrentMonthExpenses) {
		this.anonymousCurrentMonthExpenses = anonymousCurrentMonthExpenses;
	}

	public ArrayList<Ticket> getTickets() {
		return tickets;
	}
	
	/**
	 * Creates the list on first use so a ticket can be added before any init call.
	 */
	public void addTicket(Ticket ticket) {
		if(tickets == null) {
			tickets = new ArrayList<Ticket>();
		}
		tickets.add(ticket);
	}
	
	public void setTickets(ArrayList<Ticket> tickets) {
		this.tickets = tickets;
	}

	public boolean isMoreTicketsAvailable() {
		return moreTicketsAvailable;
	}

	public void setMoreTicketsAvailable(boolean moreTicketsAvailable) {
		this.moreTicketsAvailable = moreTicketsAvailable;
	}
	
	
	
}
