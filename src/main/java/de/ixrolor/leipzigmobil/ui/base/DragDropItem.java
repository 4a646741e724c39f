/*
 * Mutable descriptor of one drag-and-drop slot: its TYPE, an index and the home-screen favorite it
 * carries. The constructor sets nothing, so index starts at 0 and favorite and type start at null.
 */
package de.ixrolor.leipzigmobil.ui.base;

import de.ixrolor.leipzigmobil.objects.HomeScreenFavorite;

public class DragDropItem {
	
	public enum TYPE {
		CONNECTIONPOINT,
		HOMESCREENFAVORITE,
		TRASH,
		MANAGEFAVORITES;
	}

	private int index;
	private HomeScreenFavorite favorite;
	private TYPE type;

	public DragDropItem() {
	}
	
	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public HomeScreenFavorite getFavorite() {
		return favorite;
	}

	public void setFavorite(HomeScreenFavorite favorite) {
		this.favorite = favorite;
	}

	public TYPE getType() {
		return type;
	}

	public void setType(TYPE type) {
		this.type = type;
	}

}
