/*
 * Binds a form key and label to an LCDUI Item and pushes a string value into that Item according
 * to its type. Choice options map an index string to a label, and setValue selects options by
 * matching the value against those labels.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class FormFieldBinding
{

	/**
	 * optionValue must be a decimal index string, because setValue parses it with
	 * Integer.parseInt. A repeated optionValue replaces the earlier label.
	 */
	public final void addChoice(String optionValue, String optionLabel)
	{
		if(choices == null)
			choices = new Hashtable();
		choices.put(optionValue, optionLabel);
	}

	public final void setValue(String _val)
	{
		value = _val;
		// The value is stored even when no item is bound yet; nothing is displayed in that case.
		if(item == null)
			return;
		if(item instanceof TextField)
		{
			((TextField)item).setString(value == null ? "" : value);
		} else
		if(item instanceof ChoiceGroup)
		{
			ChoiceGroup group = (ChoiceGroup)item;
			if(_val != null)
			{
				if(choices != null)
				{
					// Every option whose label equals the value is selected; for example,
					// {"0"→"Yes","1"→"No"} with "No" selects index 1. If no label matches, the
					// selection is left unchanged.
					for(Enumeration e = choices.keys(); e.hasMoreElements();)
					{
						String pos = (String)e.nextElement();
						if(_val.equals(choices.get(pos)))
							group.setSelectedIndex(Integer.parseInt(pos), true);
					}

				}
			} else
			{
				// A null value clears every selection in the group.
				for(int i = 0; i < group.size(); i++)
					group.setSelectedIndex(i, false);

			}
		} else
		if(item instanceof DateField)
			((DateField)item).setDate(_val == null ? null : StringUtils.parseDate(_val));
		else
		if(item instanceof StringItem)
			((StringItem)item).setText(_val);
	}

	public String key;
	public String label;
	public Item item;
	private Hashtable choices;
	private String value;

	public FormFieldBinding(String _key, String _label)
	{
		key = _key;
		label = _label;
	}
}
