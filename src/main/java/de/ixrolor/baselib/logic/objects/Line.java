/*
 * Describes a transit line by id, type, company, colour, icon, element id and resource id. It
 * builds a display label from the type and id, and it sorts lines by that label, numerically where
 * the label is a plain integer. equals and hashCode use only company, lineID and lineType, so two
 * lines that differ only in colour, icon or the ids count as equal.
 */
package de.ixrolor.baselib.logic.objects;

public class Line implements Comparable<Line>, Cloneable {
	

	String icon;
	String lineID;
	String hexcolor;
	String company;

	Long elementID;
	
	LineType lineType;

	String resourceID;

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getLineID() {
		return lineID;
	}

	public void setLineID(String lineID) {
		this.lineID = lineID;
	}

	public String getHexcolor() {
		return hexcolor;
	}

	public void setHexcolor(String hexcolor) {
		this.hexcolor = hexcolor;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public Long getElementID() {
		return elementID;
	}

	public void setElementID(Long elementID) {
		this.elementID = elementID;
	}

	public LineType getLineType() {
		return lineType;
	}

	public void setLineType(LineType lineType) {
		this.lineType = lineType;
	}

	public String getResourceID() {
		return resourceID;
	}

	public void setResourceID(String resourceID) {
		this.resourceID = resourceID;
	}

	/**
	 * S and U lines get their type letter prepended unless the id already contains it: id "1" of
	 * type S gives "S1", and "S1" stays "S1". RE lines show only "RE". A null lineType throws
	 * NullPointerException when switched on.
	 */
	public String getDisplayLabel() {
		switch (getLineType()) {
		case S:
			if (getLineID().contains("S")) {
				return getLineID();
			}
			return "S" + getLineID();
		case U:
			if (getLineID().contains("U")) {
				return getLineID();
			}
			return "U" + getLineID();
		case RE:
			return getLineType().name();
		case BUS:
		case STRB:
			return getLineID();
		case UNKNOWN:
			return getLineID();
		default:
			// Reached by no current LineType constant, since each one has its own case.
			return getLineType().toString();
		}
	}

	@Override
	public int compareTo(Line another) {
		int number1 = Integer.MAX_VALUE;
		int number2 = Integer.MAX_VALUE;
		// A label that does not parse keeps its marker value.
		try {
			number1 = Integer.parseInt(getDisplayLabel());
		} catch (Exception e) {

		}
		try {
			number2 = Integer.parseInt(another.getDisplayLabel());
		} catch (Exception e) {

		}

		// A line whose label is not an integer sorts before one with a numeric label. For example,
		// "S1" against "5" leaves number1 at the marker value and number2 at 5, which gives -1.
		// When both labels are non-numeric, the result falls back to comparing the lineID strings.
		if (number1 == Integer.MAX_VALUE || number2 == Integer.MAX_VALUE) {
			if (number1 != Integer.MAX_VALUE && number2 == Integer.MAX_VALUE) {
				return 1;
			} else if (number1 == Integer.MAX_VALUE && number2 != Integer.MAX_VALUE) {
				return -1;
			} else {
				return lineID.compareTo(another.lineID);
			}
		} else {
			// Both labels are numeric, so they compare as numbers: "9" sorts before "12", unlike
			// in string order.
			if (number1 > number2) {
				return 1;
			} else if (number1 == number2) {
				return 0;
			} else {
				return -1;
			}
		}
	}

	@Override
	public int hashCode() {
		// Hashes the same three fields that equals compares, so equal lines always get equal hash
		// codes.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((company == null) ? 0 : company.hashCode());
		result = prime * result + ((lineID == null) ? 0 : lineID.hashCode());
		result = prime * result + ((lineType == null) ? 0 : lineType.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Line other = (Line) obj;
		if (company == null) {
			if (other.company != null)
				return false;
		} else if (!company.equals(other.company))
			return false;
		if (lineID == null) {
			if (other.lineID != null)
				return false;
		} else if (!lineID.equals(other.lineID))
			return false;
		if (lineType == null) {
			if (other.lineType != null)
				return false;
		} else if (!lineType.equals(other.lineType))
			return false;
		return true;
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		// Builds a new Line and copies all seven fields as references; no field object is
		// duplicated.
		Line l = new Line();
		l.company = company;
		l.elementID = elementID;
		l.hexcolor= hexcolor;
		l.icon = icon;
		l.lineID = lineID;
		l.lineType = lineType;
		l.resourceID = resourceID;
		return l;
	}

}
