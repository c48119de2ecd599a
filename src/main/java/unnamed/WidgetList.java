/*
 * Vertical list of Menu rows with one focused selection and eased scrolling. addItem focuses the
 * first row added and recomputes a thumb size from the list height over the rows' total height.
 * tick eases scrollPos toward scrollTarget, handles select and navigation keys, then ticks every
 * row. Moving the selection calls adjustScroll to bring the new row into view. paint draws visible
 * rows shifted up by scrollPos and clipped to the list bounds.
 */
package unnamed;

import java.util.Vector;

public final class WidgetList extends Component
{

	public Vector items;
	public Menu selected;
	private int thumbSize;
	public int scrollPos;
	public int scrollTarget;

	public WidgetList()
	{
		this.items = new Vector();
	}

	public final Object copy()
	{
		return copyTo(new WidgetList());
	}

	public final Object copyTo(Object other)
	{
		WidgetList list = (WidgetList) other;
		list.thumbSize = this.thumbSize;
		final int count = items.size();
		list.items.ensureCapacity(count);
		for (int i = 0; i < count; i++)
		{
			list.items.addElement(((Menu) this.items.elementAt(i)).copy());
		}
		// The copy selects and focuses the row at the same index among its own copied rows.
		final int index = this.items.indexOf(selected);
		if (index >= 0)
		{
			list.selected = (Menu) list.items.elementAt(index);
			list.selected.focus();
		}
		return super.copyTo(other);
	}

	public final void addItem(Menu menu)
	{
		items.addElement(menu);
		if (1 == items.size())
		{
			selected = menu;
			selected.focus();
		}
		// Thumb size is height squared over total row height; for example, a 100-pixel list with
		// 400 pixels of rows gives 25.
		thumbSize = (height * height) / totalHeight();
	}

	private int totalHeight()
	{
		int total = 0;
		final int count = items.size();
		for (int i = 0; i < count; i++)
		{
			total += ((Menu) items.elementAt(i)).height;
		}
		return total;
	}

	private void selectNext()
	{
		int index = this.items.indexOf(selected);
		((Component) this.items.elementAt(index)).unfocus();
		// Steps forward with wrap-around, skipping rows that are not selectable or not visible. It
		// stops at the first row that is both, which may be the starting row.
		do
		{
			index = (index == this.items.size() - 1) ? 0 : (index + 1);
		} while (!((Menu) this.items.elementAt(index)).selectable
				|| !((Menu) this.items.elementAt(index)).visibleFlag);
		((Component) this.items.elementAt(index)).focus();
		selected = (Menu) this.items.elementAt(index);
		adjustScroll();
	}

	private void selectPrevious()
	{
		int index = items.indexOf(selected);
		((Component) items.elementAt(index)).unfocus();
		do
		{
			index = (index == 0) ? (items.size() - 1) : (index - 1);
		} while (!((Menu) items.elementAt(index)).selectable
				|| !((Menu) items.elementAt(index)).visibleFlag);
		((Component) items.elementAt(index)).focus();
		selected = (Menu) items.elementAt(index);
		adjustScroll();
	}

	public final void tick()
	{
		if (scrollPos > scrollTarget)
		{
			// Each tick moves a third of the remaining distance plus one pixel, so it never
			// overshoots. For example, going from 0 to 30 passes through 11, 18, 23, 26, 28, 29
			// and 30.
			scrollPos -= 1 + ((scrollPos - scrollTarget) / 3);
		}
		else if (scrollPos < scrollTarget)
		{
			scrollPos += 1 + ((scrollTarget - scrollPos) / 3);
		}
		if (items.size() == 0)
		{
			return;
		}
		switch (GameCanvas.keyAction)
		{
		case -20:
			if (selected != null)
			{
				selected.toggle();
			}
			break;
		case -6:
			selectNext();
			break;
		case -1:
			selectPrevious();
			break;
		}
		for (int i = 0, count = items.size(); i < count; i++)
		{
			((Menu) items.elementAt(i)).tick();
		}
	}

	/**
	 * top is the sum of the heights of the rows above the selection. The target scrolls up to show
	 * the row's top, or down just enough to show its bottom. For example, with 40-pixel rows, a
	 * 100-pixel list and row 3 selected, top is 120, bottom is 160 and the target becomes 60.
	 */
	private void adjustScroll()
	{
		final int index = items.indexOf(selected);
		int top = 0;
		for (int i = 0; i < index; i++)
		{
			top += ((Menu) items.elementAt(i)).height;
		}
		final int bottom = top + ((Menu) items.elementAt(index)).height;
		if (top < scrollTarget)
		{
			scrollTarget = top;
			return;
		}
		if (bottom > scrollTarget + height)
		{
			scrollTarget = bottom - height;
		}
	}

	public final void paint(int offsetX, int offsetY)
	{
		super.paint(offsetX, offsetY);
		int drawY = offsetY - scrollPos;
		for (int i = 0, count = items.size(); i < count; i++)
		{
			GameCanvas.graphics.setClip(x + offsetX, y + offsetY, width, height);
			final Menu menu;
			if ((menu = (Menu) items.elementAt(i)).visibleFlag)
			{
				// Only rows that overlap the list's vertical span are painted. A row with
				// advancesY false does not push later rows down.
				if ((y + menu.y + menu.height + drawY) >= offsetY
						&& (y + menu.y + drawY) <= (offsetY + height))
					menu.paint(x + offsetX, y + drawY);
				if (menu.advancesY)
				{
					drawY += menu.height;
				}
			}
		}
	}
}
