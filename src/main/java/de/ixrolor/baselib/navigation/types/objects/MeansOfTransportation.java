package de.ixrolor.baselib.navigation.types.objects;

/**
 * Transportation types supported by IxroLor.
 */
public enum MeansOfTransportation {


	/**
	 * Unknown type of transportation.
	 */
	NotSpecified("00FFFF"),//aqua

	/**
	 * Foot.
	 */
	Foot("444444"),

	/**
	 * Bike.
	 */
	Bike("444444"),

	/**
	 * Bus.
	 */
	Bus("FF0000"),//red

	/**
	 * S-Bahn. (Local German urban Train)
	 */
	S("00FF00"),//lime

	/**
	 * Train.
	 */
	Train("00FF00"),//lime

	/**
	 * Tram.
	 */
	Tram("0000FF"),//blue

	/**
	 * Metro.
	 */
	Metro("156A88"),//water

	/**
	 * Cable car.
	 */
	CableCar("00FFFF"),//aqua

	/**
	 * Ferry.
	 */
	Ferry("00FFFF"),//aqua

	/**
	 * Taxi.
	 */
	Taxi("F9F952"),

	/**
	 * Car.
	 */
	Car("00FFFF");//aqua

	/**
	 * The label to use for foot transportation type when converting to string.
	 */
	private static String footLabel = "Foot";

	/**
	 * The color code identifying the instance.
	 */
	private String color;

	/**
	 * Creates a new MeansOfTransportation instance with the passed color code.
	 * Do not create any new instances with this method.
	 *
	 * @param color the color code
	 */
	private MeansOfTransportation(String color){
		// Six hex digits without a leading '#'. Several types share a color, so a color does not
		// identify a type.
		this.color = color;
	}

	/**
	 * Sets the foot label to be used when converting the transportation type to string.
	 *
	 * @param footLabel the label to use for foot transportation type when converting to string.
	 */
	public static void setFootLabel(String footLabel){
		// The label is static and shared, so it changes how every Foot prints from then on.
		MeansOfTransportation.footLabel = footLabel;
	}

	/**
	 * Returns the foot label for Foot, the constant name otherwise.
	 */
	@Override
	public String toString(){
		// Only Foot uses the configurable label. Once the label is changed, valueOf on Foot's
		// string no longer works, while the other constants still round-trip.
		return this.equals(Foot) ? footLabel : super.toString();
	}

	/**
	 * Obtain the color code of the transportation type.
	 *
	 * @return returns the color code.
	 */
	public String getColor(){ return this.color; }
}
