/*
 * Holds the fixed prize slots of a spinning wheel in a static map filled once at class load. Each
 * slot gives an item list id, an image region, a quantity and a percent value.
 */
package com.core.model.dto;

import java.util.HashMap;

public class WheelDto {
	/**
	 * Keys run from 1 to 8, and each key is the slot's id plus one.
	 */
	public static HashMap<Integer, WheelDto> wheelMap = new HashMap<>();
	/** id start from 0 */
	public int id;
	public int itemId;//item list id
	public String region;
	public int quantity;
	/**
	 * The eight values sum to 10000, so 1200 is 12 percent of the total.
	 */
	public int percent;

	public static WheelDto of(int id, int itemId, String region, int quantity, int percent) {
		WheelDto dto = new WheelDto();
		dto.id = id;
		dto.itemId = itemId;
		dto.region = region;
		dto.quantity = quantity;
		dto.percent = percent;
		return dto;
	}

	static {
		wheelMap.put(1, of(0, 0, "spin_item_7", 300, 1200));
		wheelMap.put(2, of(1, 3, "spin_item_1", 1, 900));
		wheelMap.put(3, of(2, 0, "spin_item_5", 50, 1500));
		wheelMap.put(4, of(3, 1, "spin_item_2", 1, 1500));
		wheelMap.put(5, of(4, 0, "spin_item_6", 200, 1400));
		wheelMap.put(6, of(5, 4, "spin_item_3", 3, 1200));
		wheelMap.put(7, of(6, 0, "spin_item_8", 400, 1200));
		wheelMap.put(8, of(7, 2, "spin_item_4", 1, 1100));
		
	}
}
