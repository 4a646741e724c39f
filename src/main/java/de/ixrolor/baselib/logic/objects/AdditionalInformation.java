package de.ixrolor.baselib.logic.objects;

/**
 * Base of the additional information a POI's search result carries (its
 * "additionalInformationTransfer"): the bike, car, taxi and mobility point variants extend it.
 * Common to all is a short text for the user, such as the number of available bikes.
 */
public class AdditionalInformation {

	/**
	 * Null until set; the parsers store "" when the server sent no text.
	 */
	private String additionalInformation;

	public String getAdditionalInformation() {
		return additionalInformation;
	}

	public void setAdditionalInformation(String additionalInformation) {
		this.additionalInformation = additionalInformation;
	}
}
