/*
 * Left then select on the main menu must end the MIDlet, clearing App_2.instance.
 */
package App;

import org.junit.Test;

public class ExitTest
{
    @Test
    public void exitEndsTheMidlet() throws Exception
    {
        Phone.boot();
        Phone.press(Phone.LEFT, Phone.SELECT);
        Phone.waitFor(() -> App_2.instance == null);
    }
}
