/*
 * Holds one product variation with its stock count; setName derives color and size from the
 * variation name, and a later setColor or setSize overrides them.
 */
package com.seldezo.androidstudiotemplate.model;

import com.quanovo.libv2.util.Log;

public class Variation {
	private String id;
	private String name;
	private String color;
	private int stock_quantity;
	private String size;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name =  name.replaceAll("variation.", "");
		Log.d("TEST", this.name);

		// Serves as a regex replacement in the next step, where \$ yields a literal $, and as a
		// pattern afterwards, so both refer to the text $$DOT$$.
		String prefix = "\\$\\$DOT\\$\\$";

		// escaped dots are replaced by a placeholder so that they survive the split
		String escapedName = this.name.replaceAll("\\\\." , prefix);
		Log.d("TEST", escapedName);

		// Splits at the first unescaped dot only: "variation.red\.dark.M" gives color "red.dark"
		// and size "M", and "red.M.L" gives "red" and "M.L".
		String[] colorAndSize = escapedName.split("\\." , 2);
		Log.d("TEST", "work2:" + ( colorAndSize != null )  + " " + colorAndSize.length);
		// Without an unescaped dot, color and size keep whatever values they held before.
		if (colorAndSize != null && colorAndSize.length == 2) {
			this.color = colorAndSize[0].replaceAll(prefix, ".");
			this.size = colorAndSize[1].replaceAll(prefix, ".");
		}
	}

	public int getStock_quantity() {
		return stock_quantity;
	}

	public void setStock_quantity(int stock_quantity) {
		this.stock_quantity = stock_quantity;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	private static final String DOT = ".";
	private static final String DOT_TEMP = "\\$\\$DOT\\$\\$";
}
