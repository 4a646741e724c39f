package de.ixrolor.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;

import de.ixrolor.leipzigmobil.R;
import de.ixrolor.leipzigmobil.ui.LMConnectionDetailActivity;
import de.ixrolor.leipzigmobil.ui.MultiModalConnectionList;
import de.ixrolor.payment.ui.ProductListActivity;

public class ConnectionListTest extends JourneyTestBase {

	@Test
	public void theListShowsTheConnectionsComputedForTheInputAndATicketTapOpensTheTicketList() throws Exception {
		MultiModalConnectionList list = searchFromForm("Goerdeler", "Leipzig, Goerdelerring", "Karl-Liebknecht 100",
				"Karl-Liebknecht-Straße 100, Leipzig");
		waitUntil(() -> list.findViewById(R.id.duration_1) != null
				&& ((TextView) list.findViewById(R.id.duration_1)).getText().length() > 0);

		list.findViewById(R.id.connection_1).performClick();
		Intent detail = nextStarted(list);
		assertEquals(LMConnectionDetailActivity.class.getName(), detail.getComponent().getClassName());
		JSONObject connection = new JSONObject(detail.getStringExtra("connection"));
		assertEquals(((TextView) list.findViewById(R.id.duration_1)).getText().toString(), connection.getString("duration"));
		assertEquals("Leipzig, Goerdelerring", connection.getJSONObject("departureStation").getString("name"));
		assertEquals("Karl-Liebknecht-Straße 100, Leipzig", connection.getJSONObject("arrivalAddress").getString("name"));
		JSONObject walk = connection.getJSONArray("sections").getJSONObject(connection.getJSONArray("sections").length() - 1);
		assertEquals("WALK", walk.getString("sectionType"));
		assertEquals("Leipzig, Südplatz", walk.getJSONObject("departureStation").getString("name"));
		assertEquals(View.VISIBLE, ((TextView) list.findViewById(R.id.text_price_1)).getVisibility());

		list.findViewById(R.id.price_1).performClick();
		Intent tickets = nextStarted(list);
		assertEquals(ProductListActivity.class.getName(), tickets.getComponent().getClassName());
		assertEquals(connection.getString("ticketListLink"), tickets.getStringExtra("url"));
		assertTrue(tickets.getStringExtra("url").endsWith("ticketlist?zones=110"));
	}
}
