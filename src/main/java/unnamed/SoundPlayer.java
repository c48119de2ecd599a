/*
 * Holds a media Player as a Component that neither ticks nor paints, listening for its events.
 */
package unnamed;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class SoundPlayer extends Component 
implements PlayerListener
{
	
	private Player player;
	
	
	@Override
	public void tick(){}

	@Override
	public void paint(int x, int y) 
	{
		
	}

	@Override
	public Object copy() 
	{
		return null;
	}
	
	public final void stopPlayer()
	{
		try {
			if(this.player != null)
			{
				this.player.stop();
			}
		} catch (MediaException e) 
		{
			e.printStackTrace();
		}
	}
	
	public final void release()
	{
		if(player != null)
		{
			this.player.close();
		}
	}
	
	public final void playerUpdate(Player player, String strEvent, Object data) 
	{
        if (strEvent.equals(PlayerListener.STARTED)) 
        {
            player.getMediaTime();
        } 
        else if (strEvent.equals(PlayerListener.DURATION_UPDATED)) 
        {
            player.getDuration();
        } else if (strEvent.equals(PlayerListener.END_OF_MEDIA)) 
        {
            // Nulling the field after closing makes later stopPlayer and release calls skip the
            // player.
            this.player.close();
            this.player = null;
        }
    }
	
}
