package de.ixrolor.baselib.logic.objects.search;

/**
 * A contact from the phone's address book with its (first) postal address, offered in the
 * location search. Picking one searches for its address.
 */
public class SearchContact implements ISearchResult {

	private String contactName;
	/**
	 * The formatted postal address, possibly spread over several lines.
	 */
	private String address;

	/**
	 * The contact's name followed by its address on one line, e.g. "Anna Muster, Markt 1, 04109
	 * Leipzig". Either part is left out when empty.
	 */
	@Override
	public String getName() {
		String oneLineAddress = address == null ? "" : address.trim().replaceAll("\\s*\\n\\s*", ", ");
		if (contactName == null || contactName.trim().isEmpty()) {
			return oneLineAddress;
		}
		if (oneLineAddress.isEmpty()) {
			return contactName;
		}
		return contactName + ", " + oneLineAddress;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * Equal when name and address are equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof SearchContact) {
			SearchContact other = (SearchContact) o;
			return (contactName == null ? other.contactName == null : contactName.equals(other.contactName))
					&& (address == null ? other.address == null : address.equals(other.address));
		}
		return false;
	}

	@Override
	public int hashCode() {
		int result = contactName != null ? contactName.hashCode() : 0;
		return 31 * result + (address != null ? address.hashCode() : 0);
	}
}
