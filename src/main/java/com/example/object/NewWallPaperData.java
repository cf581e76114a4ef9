/*
 * Serializable, so an ArrayList of these can be put in an Intent extra, as the tests do. large
 * plays no part in equals or hashCode, so two entries with different large URLs still count as
 * one.
 */
package com.example.object;

import java.io.Serializable;

/**
 * One wallpaper: its image path and its full-size image URL. Entries are equal when their image
 * paths are, so a probe holding only the image path finds a stored entry.
 */
public class NewWallPaperData implements Serializable {
	private String	imagpath;
	private String	large;

	public String getImagpath () {
		return imagpath;
	}

	public void setImagpath ( String imagpath ) {
		this.imagpath = imagpath;
	}

	public String getLarge () {
		return large;
	}

	public void setLarge ( String large ) {
		this.large = large;
	}

	@Override
	public boolean equals ( Object o ) {
		if (!(o instanceof NewWallPaperData))
			return false;
		String other = ((NewWallPaperData) o).imagpath;
		return imagpath == null ? other == null : imagpath.equals(other);
	}

	@Override
	public int hashCode () {
		// Agrees with equals: a null path hashes to 0, just as two null paths are equal.
		return imagpath == null ? 0 : imagpath.hashCode();
	}
}
