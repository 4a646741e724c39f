package de.ixrolor.baselib.logic.objects;

/**
 * One image of a POI category (an entry of "imageTransfers"). The name and revision give the
 * image's file and cache name, the link the URL to load it from when no drawable of that name
 * exists. The type tells where the image is shown.
 */
public class PoiImageTransfer {

	/**
	 * Where an image is shown: on the map, in the POI filter, or in history and favourite rows.
	 * The server sends the constant's name.
	 */
	public enum ImageType {
		POIMAP,
		POIFILTER,
		POIHISTORYFAVORITE
	}

	private ImageType imageType;
	private String name;
	private int revision;
	private String link;

	public ImageType getImageType() {
		return imageType;
	}

	public void setImageType(ImageType imageType) {
		this.imageType = imageType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getRevision() {
		return revision;
	}

	public void setRevision(int revision) {
		this.revision = revision;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
