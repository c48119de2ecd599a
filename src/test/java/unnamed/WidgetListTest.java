/*
 * Copying a WidgetList with no items must give an empty copy with no selection.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class WidgetListTest
{
    @Test
    public void aListWithNoItemsCopiesEmpty()
    {
        WidgetList copy = (WidgetList) new WidgetList().copy();
        assertEquals(0, copy.items.size());
        assertNull(copy.selected);
    }
}
