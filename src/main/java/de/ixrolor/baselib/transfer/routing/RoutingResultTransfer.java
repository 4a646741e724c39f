/*
 * Wraps the list of routing results making up a route; null until set.
 */
package de.ixrolor.baselib.transfer.routing;

import java.util.List;

public class RoutingResultTransfer {

		private List<RoutingResult> route;

		public List<RoutingResult> getRoute() {
			return route;
		}

		public void setRoute(List<RoutingResult> route) {
			this.route = route;
		}

}
