/*
 * Fixed-slot string map that grows by growSize when full. Lookups scan every slot linearly; put
 * always adds a new pair without checking for an existing key.
 */
package unnamed;

public final class KeyValueTable {
	public String[] keys;
	public String[] values;
	public int capacity;
	public int growSize;
	public int size;

	public KeyValueTable() {
		this(10);
	}

	public KeyValueTable(int initialSize) {
		this.growSize = 5;
		this.capacity = initialSize;
		this.keys = new String[this.capacity];
		this.values = new String[this.capacity];
	}

	/**
	 * A missing key and a key stored with a null value both return the empty string.
	 */
	public final String get(String name) {
		for (int i = 0; i < this.capacity; ++i) {
			if (this.keys[i] != null && this.keys[i].equals(name)) {
				if (this.values[i] == null)
					return "";
				return this.values[i];
			}
		}
		return "";
	}

	/**
	 * Reuses the first empty slot. When full, the new pair goes at the old capacity after growing:
	 * with the default 10, the 11th put writes index 10 and capacity becomes 15.
	 */
	public final void put(String name, String value) {
		int index = 0;
		if (this.size < this.capacity) {
			for (int i = 0; i < this.capacity; i++) {
				if (this.keys[i] == null) {
					index = i;
					break;
				}
			}

		} else {
			index = this.capacity;
			this.grow();
		}
		this.keys[index] = name;
		this.values[index] = value;
		++this.size;
	}

	private void grow() {
		this.keys = Utils.extendArray(this.keys, this.growSize);
		this.values = Utils.extendArray(this.values, this.growSize);
		this.capacity += this.growSize;
	}
}
