/*
 * Shows the fan board screen. onCreate sets the layout and title, attaches a FanBoardAdapter to
 * the list with dividers removed, and then sends message 101 to the handler. sendMessageWhat wraps
 * any code in a new Message for that handler. Each time the screen resumes, onResume stores 0
 * under key 1 in the shared ConfigCache values.
 */
package mobi.quarador.music.standard;

import android.os.Bundle;
import android.os.Message;
import android.widget.ListView;

import quarador.android.a810dishapatani.R;

import mobi.quarador.music.standard.util.adapter.FanBoardAdapter;
import mobi.quarador.music.standard.util.cache.ConfigCache;

public class FanBoardActivity
  extends BaseHeaderActivity
{
  FanBoardActivity activity = null;
  FanBoardAdapter adapter;
  /**
   * Built with the field initializers before onCreate runs, so the message sent from onCreate
   * already has a receiver.
   */
  private final FanBoardHandler handler = new FanBoardHandler(this);
  
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.fanboard_main);
    setPageTitle(R.string.menu_fanboard);
    activity = this;
    ListView listView = (ListView)findViewById(R.id.user_scroe_listView);
    listView.setDivider(null);
    adapter = new FanBoardAdapter(this);
    listView.setAdapter(adapter);
    sendMessageWhat(101);
  }
  
  public final void sendMessageWhat(int what)
  {
    Message message = new Message();
    message.what = what;
    handler.sendMessage(message);
  }
  
  public void onResume()
  {
    super.onResume();
    ConfigCache.getInstance().values.put(1, Integer.valueOf(0));
  }
}
