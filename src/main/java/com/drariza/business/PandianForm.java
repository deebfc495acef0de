package com.drariza.business;

/**
 * 盘点单: BuyForm for a stock-take bill (put-pandian-bill): each line's book stock and counted
 * quantity, tapped to type the counted quantity.
 */
public class PandianForm extends BuyForm {
	{
		title = "盘点单";
		code = "pandian-bill";
		pandian = true;
	}
}
